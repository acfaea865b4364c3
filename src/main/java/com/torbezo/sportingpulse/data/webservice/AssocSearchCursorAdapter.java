package com.torbezo.sportingpulse.data.webservice;

import android.content.Context;
import android.database.Cursor;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.lib.SearchCursorAdapter;

/**
 * Search adapter for association rows; the name is column 2 of the associations table.
 */
public class AssocSearchCursorAdapter extends SearchCursorAdapter {

    public AssocSearchCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public int getNameFieldIndex() {
        // A column index, so the cursor must follow the Associations column order.
        return SportingPulseContentContract.Associations.NAME_INDEX;
    }
}
