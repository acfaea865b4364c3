package com.torbezo.sportingpulse.data.webservice;

import android.content.Context;
import android.database.Cursor;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.lib.SearchCursorAdapter;

/**
 * Search adapter for a competition's team rows; the name is column 1 of the teams query.
 */
public class TeamResultsCursorAdapter extends SearchCursorAdapter {

    public TeamResultsCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public int getNameFieldIndex() {
        // A column index, so the cursor must follow the Teams column order.
        return SportingPulseContentContract.Teams.NAME_INDEX;
    }
}
