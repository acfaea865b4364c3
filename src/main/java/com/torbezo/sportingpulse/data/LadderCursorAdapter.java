/*
 * Binds competition ladder rows to table rows and highlights the row whose team name equals a
 * chosen name. The adapter also keeps the list position of that team and returns it from
 * getTeamListPosition. That position is found by scanning the cursor at construction, when the
 * name changes, and whenever a new cursor is swapped in. The highlight in bindView compares the
 * bound name text and does not use the stored position.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;

public class LadderCursorAdapter extends CursorAdapter {
    /**
     * Null until setHighlightTeamName is called; equals against null is false, so no row
     * highlights or matches before then.
     */
    private String mTeamName = null;
    /**
     * -1 means the name is unset or no row has it.
     */
    private int mTeamIndex = -1;

    public LadderCursorAdapter(Context context, Cursor c) {
        super(context, c, false);
        // mTeamName is still null here, so no row can match; the scan still walks the whole
        // cursor.
        mTeamIndex = getIndexForTeam(c);
    }

    /**
     * Affects later binds, and the team's list position is found again in the current cursor.
     */
    public void setHighlightTeamName(String teamName){
        this.mTeamName = teamName;
        // Rows already on screen keep their colours until they are rebound; this call does not
        // notify the list.
        mTeamIndex = getIndexForTeam(getCursor());
    }

    /**
     * Position from the most recent scan, or -1.
     */
    public int getTeamListPosition() {
        return mTeamIndex;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ladder_row_view, viewGroup, false);
        LadderItemHolder ladderItemHolder = new LadderItemHolder();
        ladderItemHolder.position = (TextView)view.findViewById(R.id.textViewPosition);
        ladderItemHolder.teamName = (TextView)view.findViewById(R.id.textViewTeamName);
        ladderItemHolder.gamesPlayed = (TextView)view.findViewById(R.id.textViewPlayed);
        ladderItemHolder.gamesWon = (TextView)view.findViewById(R.id.textViewWins);
        ladderItemHolder.gamesLost = (TextView)view.findViewById(R.id.textViewLosses);
        ladderItemHolder.points = (TextView)view.findViewById(R.id.textViewPoints);
        ladderItemHolder.gamesDraws = (TextView)view.findViewById(R.id.textViewDraws);

        view.setTag(ladderItemHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LadderItemHolder ladderItemHolder = (LadderItemHolder)view.getTag();
        // Every column, including numeric ones, is read as a string for direct display.
        ladderItemHolder.position.setText(cursor.getString(SportingPulseContentContract.CompLadder.LADDER_POSITION_INDEX));
        ladderItemHolder.teamName.setText(cursor.getString(SportingPulseContentContract.CompLadder.TEAM_NAME_INDEX));
        ladderItemHolder.gamesPlayed.setText(cursor.getString(SportingPulseContentContract.CompLadder.PLAYED_INDEX));
        ladderItemHolder.gamesWon.setText(cursor.getString(SportingPulseContentContract.CompLadder.WINS_INDEX));
        ladderItemHolder.gamesLost.setText(cursor.getString(SportingPulseContentContract.CompLadder.LOSSES_INDEX));
        ladderItemHolder.gamesDraws.setText(cursor.getString(SportingPulseContentContract.CompLadder.DRAWN_INDEX));
        ladderItemHolder.points.setText(cursor.getString(SportingPulseContentContract.CompLadder.POINTS_INDEX));

        // Matching is on the text just bound, so two rows with the same name would both highlight.
        // Both branches set every colour and the background, so a recycled row never keeps an
        // earlier highlight.
        if(ladderItemHolder.teamName.getText().toString().equals(mTeamName)){
            ladderItemHolder.position.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.teamName.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.gamesPlayed.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.gamesWon.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.gamesLost.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.gamesDraws.setTextColor(context.getResources().getColor(R.color.header_text));
            ladderItemHolder.points.setTextColor(context.getResources().getColor(R.color.header_text));

            view.setBackgroundColor(context.getResources().getColor(R.color.header_background));
        }
        else {
            ladderItemHolder.position.setTextColor(Color.BLACK);
            ladderItemHolder.teamName.setTextColor(Color.BLACK);
            ladderItemHolder.gamesPlayed.setTextColor(Color.BLACK);
            ladderItemHolder.gamesWon.setTextColor(Color.BLACK);
            ladderItemHolder.gamesLost.setTextColor(Color.BLACK);
            ladderItemHolder.gamesDraws.setTextColor(Color.BLACK);
            ladderItemHolder.points.setTextColor(Color.BLACK);

            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Returns the first position whose team name equals mTeamName, or -1 for a null or empty
     * cursor or no match. It leaves the cursor moved, which bindView does not depend on because
     * CursorAdapter moves the cursor to each row before binding.
     */
    private int getIndexForTeam(Cursor cursor){
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String teamName = cursor.getString(SportingPulseContentContract.CompLadder.TEAM_NAME_INDEX);
                // teamName is the receiver, so a null team name would throw.
                if(teamName.equals(mTeamName)){
                    return cursor.getPosition();
                }
            }
            while(cursor.moveToNext());
        }
        return -1;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Computed before the base swap, which notifies the list, so the position is ready when it
        // redraws. The base returns the old cursor without closing it.
        mTeamIndex = getIndexForTeam(newCursor);
        return super.swapCursor(newCursor);
    }


    /**
     * Caches a row's text views so recycled rows skip findViewById.
     */
    private static class LadderItemHolder {
        TextView position;
        TextView teamName;
        TextView gamesPlayed;
        TextView gamesWon;
        TextView gamesLost;
        TextView points;
        TextView gamesDraws;
    }
}
