/*
 * Binds a team search cursor to rows that show the team name and its competition name. newView
 * inflates the row layout, and bindView fills its two text views from fixed column indexes of the
 * contract's team search view.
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

/**
 * Lists teams in search results, showing the team name and its competition name per row.
 */
public class TeamSearchCursorAdapter extends CursorAdapter {

    public TeamSearchCursorAdapter(Context context, Cursor c) {
        // The false turns off automatic requery, so the cursor's owner must supply new data.
        super(context, c, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed so the layout parameters apply, but the row is not attached; the
        // list attaches it itself.
        return inflater.inflate(R.layout.globalsearch_row_view, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView teamName = (TextView) view.findViewById(R.id.textViewName);
        // The index constants must match the column order of the cursor's projection, or the wrong
        // fields are shown.
        teamName.setText(cursor.getString(SportingPulseContentContract.TeamSearchView.NAME_INDEX));

        TextView compName = (TextView) view.findViewById(R.id.textViewCompName);
        compName.setText(cursor.getString(SportingPulseContentContract.TeamSearchView.COMP_NAME_INDEX));
    }
}
