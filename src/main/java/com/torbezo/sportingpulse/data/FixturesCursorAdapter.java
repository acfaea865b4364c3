/*
 * Binds rows of a competition fixtures cursor to fixture cards, bolding the side that belongs to
 * the team id given at construction. newView caches each card's child views in a holder set as the
 * view's tag, and bindView fills that holder for the current row. The adapter is the click
 * listener for both the card and its venue label. onClick uses the tag type to either launch venue
 * navigation or log an analytics event and open the fixture's details URL.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.lib.VenueLocationHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FixturesCursorAdapter extends CursorAdapter implements View.OnClickListener {
    private SimpleDateFormat mDateFormat;
    /**
     * Kept for onClick, which gets no context argument, to read analytics strings and start
     * activities.
     */
    private Context mContext;
    /**
     * Team whose side is bolded; a fixture it does not play in shows both sides in normal weight.
     */
    private int mTeamId;


    public FixturesCursorAdapter(Context context, Cursor c, int teamId) {
        // With autoRequery false the adapter never requeries the cursor; new rows must come from
        // swapping in a new cursor.
        super(context, c, false);
        mDateFormat = new SimpleDateFormat(context.getString(R.string.next_match_date_format));
        mTeamId = teamId;
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fixturecard_view, viewGroup, false);
        FixturesCardHolder cardHolder = new FixturesCardHolder();

        cardHolder.round = (TextView)view.findViewById(R.id.textViewRound);
        cardHolder.homeTeam = (TextView)view.findViewById(R.id.textViewHomeTeamName);
        cardHolder.homeTeamScore = (TextView)view.findViewById(R.id.textViewHomeTeamScore);
        cardHolder.awayTeam = (TextView)view.findViewById(R.id.textViewAwayTeamName);
        cardHolder.awayTeamScore = (TextView)view.findViewById(R.id.textViewAwayTeamScore);
        cardHolder.matchDate = (TextView)view.findViewById(R.id.textViewMatchDate);
        cardHolder.venueName = (TextView)view.findViewById(R.id.textViewVenueName);
        cardHolder.venueDivider = (FrameLayout)view.findViewById(R.id.frameLayoutDividerVenueLocation);
        // onClick treats a view whose tag is a FixturesCardHolder as a card tap, so this tag must
        // stay.
        view.setTag(cardHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FixturesCardHolder cardHolder = (FixturesCardHolder)view.getTag();

        //Setup round
        String round = String.format(context.getString(R.string.round_text), cursor.getString(SportingPulseContentContract.CompFixturesView.ROUND_INDEX));
        // The round column is the single argument to the round_text format string, formatted in
        // the default locale.
        cardHolder.round.setText(round);

        //Set type and bold properties
        int homeTeamId = cursor.getInt(SportingPulseContentContract.CompFixturesView.FK_HOME_TEAM_ID_INDEX);
        int awayTeamId = cursor.getInt(SportingPulseContentContract.CompFixturesView.FK_AWAY_TEAM_ID_INDEX);
        // For example, team 7 against home 7 and away 9 bolds the home name and score. Each branch
        // sets all four typefaces, so a recycled card keeps no earlier bold.
        if (mTeamId == homeTeamId) {
            cardHolder.homeTeam.setTypeface(null, Typeface.BOLD);
            cardHolder.homeTeamScore.setTypeface(null, Typeface.BOLD);
            cardHolder.awayTeam.setTypeface(null, Typeface.NORMAL);
            cardHolder.awayTeamScore.setTypeface(null, Typeface.NORMAL);
        }
        else if (mTeamId == awayTeamId) {
            cardHolder.awayTeam.setTypeface(null, Typeface.BOLD);
            cardHolder.awayTeamScore.setTypeface(null, Typeface.BOLD);
            cardHolder.homeTeam.setTypeface(null, Typeface.NORMAL);
            cardHolder.homeTeamScore.setTypeface(null, Typeface.NORMAL);
        }
        else {
            cardHolder.homeTeam.setTypeface(null, Typeface.NORMAL);
            cardHolder.homeTeamScore.setTypeface(null, Typeface.NORMAL);
            cardHolder.awayTeam.setTypeface(null, Typeface.NORMAL);
            cardHolder.awayTeamScore.setTypeface(null, Typeface.NORMAL);
        }

        //Setup Text
        cardHolder.homeTeam.setText(cursor.getString(SportingPulseContentContract.CompFixturesView.HOME_TEAM_NAME_INDEX));
        // Scores are read as strings; a null column gives null, which the TextView shows as empty.
        cardHolder.homeTeamScore.setText(cursor.getString(SportingPulseContentContract.CompFixturesView.HOME_SCORE_INDEX));
        cardHolder.awayTeam.setText(cursor.getString(SportingPulseContentContract.CompFixturesView.AWAY_TEAM_NAME_INDEX));
        cardHolder.awayTeamScore.setText(cursor.getString(SportingPulseContentContract.CompFixturesView.AWAY_SCORE_INDEX));

        //Display Date
        Date matchDate = new Date();
        // The play epoch is read as milliseconds.
        matchDate.setTime(cursor.getLong(SportingPulseContentContract.CompFixturesView.PLAY_EPOCH_INDEX));
        // No time zone is set on the formatter, so the device default zone is used.
        String matchDateStr = mDateFormat.format(matchDate);
        cardHolder.matchDate.setText(matchDateStr);

        cardHolder.cursorPosition = cursor.getPosition();

        //Setup onclick
        cardHolder.detailsUrl = cursor.getString(SportingPulseContentContract.CompFixturesView.DETAILS_URL_INDEX);
        // Every card gets this listener, even when detailsUrl is null or empty; onClick then only
        // sends the analytics event.
        view.setOnClickListener(this);

        //Setup Venue
        VenueLocationHelper venueLocationHelper = VenueLocationHelper.buildFromFixturesViewCursor(cursor, EasyTracker.getTracker());
        // Without a navigation method the label becomes plain subtext with no icon, tag or tap
        // handling.
        if (venueLocationHelper.getBestNavigationMethod() == VenueLocationHelper.BestNavigationMethod.NONE) {
            cardHolder.venueName.setText(venueLocationHelper.getVenueDescriptor());
            cardHolder.venueName.setTextColor(context.getResources().getColor(R.color.subtext));
            cardHolder.venueName.setCompoundDrawables(null, null, null, null);
            // A recycled card may still carry the last venue's helper and tap handler.
            cardHolder.venueName.setTag(null);
            cardHolder.venueName.setOnClickListener(null);
            cardHolder.venueName.setClickable(false);
        }
        else {
            cardHolder.venueDivider.setVisibility(View.VISIBLE);
            cardHolder.venueName.setVisibility(View.VISIBLE);
            cardHolder.venueName.setText(venueLocationHelper.getVenueDescriptor());
            // This tag is what onClick checks first to tell a venue tap from a card tap.
            cardHolder.venueName.setTag(venueLocationHelper);
            cardHolder.venueName.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // The venue label has its own listener, so its taps arrive here with the helper as tag and
        // do not reach the card.
        if (v.getTag() instanceof VenueLocationHelper) {
            VenueLocationHelper venueLocationHelper = (VenueLocationHelper)v.getTag();
            venueLocationHelper.launchViewActivityForNavMethod(v.getContext());
        }
        else if (v.getTag() instanceof FixturesCardHolder) {
            //Send Analytics event for loaded website
            EasyTracker.getTracker().sendEvent(mContext.getString(R.string.analytics_category), mContext.getString(R.string.analytics_action_fixture_card_selected), mContext.getString(R.string.analytics_label_loaded_website), -1L);

            //Launch Intent
            FixturesCardHolder cardHolder = (FixturesCardHolder)v.getTag();
            // The analytics event is sent before this check, so a tap on a card without a URL is
            // still logged.
            if (cardHolder.detailsUrl != null && cardHolder.detailsUrl.length() > 0) {
                // ACTION_VIEW lets the system pick an app for the URL; if none can handle it,
                // startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cardHolder.detailsUrl));
                mContext.startActivity(browserIntent);
            }
        }
    }

    /**
     * Per-card cache of child views plus the row values onClick reads back.
     */
    private static class FixturesCardHolder {
        int cursorPosition;
        String detailsUrl;
        TextView round;
        TextView homeTeam;
        TextView homeTeamScore;
        TextView awayTeam;
        TextView awayTeamScore;
        TextView matchDate;
        TextView venueName;
        FrameLayout venueDivider;
    }
}
