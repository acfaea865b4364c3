/*
 * Shows a competition's rounds through SimpleCursorAdapter's column-to-view mapping and colours
 * the current round differently. The current round's position is found by scanning each non-null
 * cursor given at construction or through swapCursor, and getCurrentRoundPosition exposes it.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;

public class RoundsCursorAdapter extends SimpleCursorAdapter {
    /**
     * Stays 0 when no row is flagged current, so the first row then gets the current colour. A
     * swapped cursor with no flagged row keeps the previous value.
     */
    private int mCurrentRoundPosition = 0;

    public RoundsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // A null cursor, whose rows come later through swapCursor, is scanned there.
        if (c != null) {
            checkForCurrentRound(c);
        }
    }

    private void checkForCurrentRound(Cursor cursor) {
        // The loop never stops early, so if several rows are flagged 1 the last one wins.
        if (cursor.moveToFirst()) {
            do {
                int isCurrent = cursor.getInt(SportingPulseContentContract.CompRoundsView.CURRENT_ROUND_INDEX);
                if (isCurrent == 1) {
                    mCurrentRoundPosition = cursor.getPosition();
                }
            }
            while(cursor.moveToNext());
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The base bind fills the mapped views; the layout must contain android.R.id.text1, which
        // is restyled below.
        super.bindView(view, context, cursor);

        TextView text = (TextView)view.findViewById(android.R.id.text1);

        Resources resources = context.getResources();
        // A pixel offset applied in raw pixels, so the dimension is not scaled a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelOffset(R.dimen.text_large));

        // Both branches set the colour, so a recycled row never keeps the current-round colour.
        if (cursor.getPosition() == mCurrentRoundPosition) {
            text.setTextColor(resources.getColor(R.color.header_text));
        }
        else {
            text.setTextColor(Color.BLACK);
        }



    }

    public int getCurrentRoundPosition() {
        return mCurrentRoundPosition;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        if (c != null) {
            checkForCurrentRound(c);
        }
        return super.swapCursor(c);
    }
}
