/*
 * Binds competition search rows into a two-line row view, showing the competition name and the
 * association name read by fixed column index.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;

public class CompSearchCursorAdapter extends CursorAdapter {

    public CompSearchCursorAdapter(Context context, Cursor c) {
        // With autoRequery false the adapter never requeries the cursor itself, so fresh results
        // must come from swapping in a new cursor.
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives the row the list's layout params
        // without adding it; the list adds it itself.
        View view = inflater.inflate(R.layout.globalsearch_row_view, viewGroup, false);
        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView compName = (TextView) view.findViewById(R.id.textViewName);
        // Columns are read by position, so queries feeding this adapter must keep the column order
        // of comp_search_view.
        compName.setText(cursor.getString(SportingPulseContentContract.CompSearchView.NAME_INDEX));

        TextView assocName = (TextView) view.findViewById(R.id.textViewCompName);
        assocName.setText(cursor.getString(SportingPulseContentContract.CompSearchView.ASSOC_NAME_INDEX));

    }
}
