/*
 * Fills the navigation drawer's rows from a cursor over the sports table, showing each sport's
 * name and, when one is known, its icon. newView inflates a row and stores its child views in a
 * holder set as the view's tag. bindView reads that holder back and sets the text and icon from
 * the cursor's current row.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.lib.SportIconLookup;

public class SportsDrawerCursorAdapter extends CursorAdapter {

    private SportIconLookup mSportIconLookup;

    public SportsDrawerCursorAdapter(final Context context, final Cursor c) {
        // Passing false turns off auto-requery, so the adapter shows new sports data only when a
        // new cursor is given to it.
        super(context, c, false);

        mSportIconLookup = new SportIconLookup(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(
                R.layout.navigationdrawer_row_view, parent, false);

        // through the holder, cache views so we don't have to look them up for each bindView
        SportItemHolder holder = new SportItemHolder();
        holder.sportName = (TextView)view.findViewById(R.id.textViewSportName);
        holder.sportIcon = (ImageView)view.findViewById(R.id.imageViewSportsIcon);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        SportItemHolder holder = (SportItemHolder)view.getTag();

        // Columns are read by position, so the query projection must keep the sports table's
        // order.
        String sportName = cursor.getString(SportingPulseContentContract.Sports.NAME_INDEX);
        holder.sportName.setText(sportName);

        int sportId = cursor.getInt(SportingPulseContentContract.Sports.ID_INDEX);
        int iconResourceId = mSportIconLookup.lookupSportIconResId(sportId);
        // -1 from the lookup means this sport id has no icon. INVISIBLE keeps the icon's space, so
        // names stay aligned. Rows are recycled, so the other branch has to make the icon visible
        // again after an earlier bind hid it.
        if (iconResourceId == -1) {
            holder.sportIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.sportIcon.setVisibility(View.VISIBLE);
            holder.sportIcon.setImageResource(iconResourceId);
        }
    }

    /**
     * Set as the row view's tag; its fields are filled once in newView and read on every bindView.
     */
    private static class SportItemHolder {
        public TextView sportName;
        public ImageView sportIcon;
    }
}
