/*
 * Adapts competition rows to the shared search adapter base, whose only customisation here is
 * which cursor column holds the name.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.database.Cursor;

import com.torbezo.sportingpulse.lib.SearchCursorAdapter;

public class CompResultsCursorAdapter extends SearchCursorAdapter {

    public CompResultsCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public int getNameFieldIndex() {
        return SportingPulseContentContract.Competitions.NAME_INDEX;
    }
}
