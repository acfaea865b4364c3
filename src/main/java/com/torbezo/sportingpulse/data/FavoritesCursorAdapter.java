/*
 * Binds each row of the favourites-with-next-fixture cursor to a sport card for one favourite
 * team. newView inflates the card and caches its child views in a holder kept as the view's tag.
 * bindView reads that holder back and fills it either as a card with no fixture or as a full
 * matchup card. The adapter is also the click listener for both the card and its venue label, and
 * onClick tells them apart by tag type: a VenueLocationHelper tag launches venue navigation, while
 * a holder tag moves the cursor back to the card's stored row and opens the team info screen with
 * that row's ids and names.
 */
package com.torbezo.sportingpulse.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.TeamInfoActivity;
import com.torbezo.sportingpulse.lib.SportIconLookup;
import com.torbezo.sportingpulse.lib.VenueLocationHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FavoritesCursorAdapter extends CursorAdapter implements View.OnClickListener {
    /**
     * Built once from a resource pattern and reused by every matchup bind instead of being created
     * per row.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Kept for onClick, which gets no context argument, to build and start the team info intent.
     */
    private Context mContext;
    /**
     * Maps a sport id to an icon resource for both card kinds.
     */
    private SportIconLookup mSportIconLookup;


    public FavoritesCursorAdapter(Context context, Cursor c) {
        // With autoRequery false the adapter never requeries the cursor itself; new data must
        // arrive by swapping in a new cursor.
        super(context, c, false);
        mDateFormat = new SimpleDateFormat(context.getString(R.string.next_match_date_format));
        mContext = context;
        mSportIconLookup = new SportIconLookup(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sportcard_view, viewGroup, false);
        // One holder per inflated card spares repeated findViewById calls when the view is
        // recycled for another row.
        FavoritesCardHolder cardHolder = new FavoritesCardHolder();

        cardHolder.sportIcon = (ImageView)view.findViewById(R.id.imageViewSportsIcon);
        cardHolder.teamName = (TextView)view.findViewById(R.id.textViewTeamName);
        cardHolder.compName = (TextView)view.findViewById(R.id.textViewCompetition);

        cardHolder.homeTeam = (TextView)view.findViewById(R.id.textViewHomeTeamName);
        cardHolder.homeTeamScore = (TextView)view.findViewById(R.id.textViewHomeTeamScore);
        cardHolder.awayTeam = (TextView)view.findViewById(R.id.textViewAwayTeamName);
        cardHolder.awayTeamScore = (TextView)view.findViewById(R.id.textViewAwayTeamScore);
        cardHolder.matchDate = (TextView)view.findViewById(R.id.textViewMatchDate);
        cardHolder.venueName = (TextView)view.findViewById(R.id.textViewVenueName);
        cardHolder.venueDivider = (FrameLayout)view.findViewById(R.id.frameLayoutDividerVenueLocation);

        // onClick recognises a card tap by this tag being a FavoritesCardHolder, so nothing else
        // may overwrite it.
        view.setTag(cardHolder);

        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null away team id marks a favourite with no upcoming fixture, so the card
        // is bound without match details.
        if (cursor.isNull(SportingPulseContentContract.FavoritesNextFixturesView.FK_AWAY_TEAM_ID_INDEX)) {
            bindNoMatchupCard(view, context, cursor);
        }
        else {
            bindMatchupCard(view, context, cursor);
        }

    }

    /**
     * A recycled card may have been a matchup card, so every match field except the away team name
     * is hidden; that name line instead carries the no-match message, with any bold from a
     * previous matchup cleared.
     */
    public void bindNoMatchupCard(View view, Context context, Cursor cursor) {
        FavoritesCardHolder cardHolder = (FavoritesCardHolder)view.getTag();
        cardHolder.venueDivider.setVisibility(View.INVISIBLE);
        cardHolder.venueName.setVisibility(View.INVISIBLE);
        cardHolder.homeTeamScore.setVisibility(View.INVISIBLE);
        cardHolder.homeTeam.setVisibility(View.INVISIBLE);
        cardHolder.awayTeamScore.setVisibility(View.INVISIBLE);
        cardHolder.matchDate.setVisibility(View.INVISIBLE);

        int sportId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.SPORT_ID_INDEX);
        cardHolder.sportIcon.setImageResource(mSportIconLookup.lookupSportIconResId(sportId));
        cardHolder.teamName.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.TEAM_NAME_INDEX));
        cardHolder.compName.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.COMP_NAME_INDEX));
        cardHolder.awayTeam.setTypeface(null, Typeface.NORMAL);
        cardHolder.awayTeam.setText(context.getString(R.string.no_new_match));
        // Stored so onClick can move the cursor back to this row when the card is tapped.
        cardHolder.cursorPosition = cursor.getPosition();
        view.setOnClickListener(this);

    }

    /**
     * Shows all match fields again, since a recycled view may last have been bound as a no-match
     * card.
     */
    public void bindMatchupCard(View view, Context context, Cursor cursor) {
        FavoritesCardHolder cardHolder = (FavoritesCardHolder)view.getTag();
        cardHolder.venueDivider.setVisibility(View.VISIBLE);
        cardHolder.venueName.setVisibility(View.VISIBLE);
        cardHolder.awayTeamScore.setVisibility(View.VISIBLE);
        cardHolder.awayTeam.setVisibility(View.VISIBLE);
        cardHolder.matchDate.setVisibility(View.VISIBLE);
        cardHolder.homeTeamScore.setVisibility(View.VISIBLE);
        cardHolder.homeTeam.setVisibility(View.VISIBLE);

        cardHolder.teamName.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.TEAM_NAME_INDEX));
        cardHolder.compName.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.COMP_NAME_INDEX));

        int sportId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.SPORT_ID_INDEX);
        cardHolder.sportIcon.setImageResource(mSportIconLookup.lookupSportIconResId(sportId));

        //Set type and bold properties
        int favoriteTeamId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_TEAM_ID_INDEX);
        int homeTeamId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_HOME_TEAM_ID_INDEX);
        int awayTeamId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_AWAY_TEAM_ID_INDEX);
        // Bolds the favourite's side: favourite 12, home 12, away 40 bolds the home name and
        // score. Each branch sets all four typefaces, so a recycled card never keeps another row's
        // bold, and the last branch covers a favourite on neither side.
        if (favoriteTeamId == homeTeamId) {
            cardHolder.homeTeam.setTypeface(null, Typeface.BOLD);
            cardHolder.homeTeamScore.setTypeface(null, Typeface.BOLD);
            cardHolder.awayTeam.setTypeface(null, Typeface.NORMAL);
            cardHolder.awayTeamScore.setTypeface(null, Typeface.NORMAL);
        }
        else if (favoriteTeamId == awayTeamId) {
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
        cardHolder.homeTeam.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.HOME_TEAM_NAME_INDEX));
        // Scores are read as strings; a null score column yields null, which the TextView shows as
        // empty text.
        cardHolder.homeTeamScore.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.HOME_SCORE_INDEX));
        cardHolder.awayTeam.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.AWAY_TEAM_NAME_INDEX));
        cardHolder.awayTeamScore.setText(cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.AWAY_SCORE_INDEX));

        //Display Date
        Date matchDate = new Date();
        // The play epoch is read as milliseconds.
        matchDate.setTime(cursor.getLong(SportingPulseContentContract.FavoritesNextFixturesView.PLAY_EPOCH_INDEX));
        // The formatter sets no time zone, so the time is shown in the device's default zone.
        String matchDateStr = mDateFormat.format(matchDate);
        cardHolder.matchDate.setText(matchDateStr);

        cardHolder.cursorPosition = cursor.getPosition();

        //Setup onclick
        cardHolder.detailsUrl = cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.DETAILS_URL_INDEX);
        // The tag set in newView sends this click to the team info branch of onClick.
        view.setOnClickListener(this);

        //Setup Venue
        VenueLocationHelper venueLocationHelper = VenueLocationHelper.buildFromFavouritesNextFixturesViewCursor(cursor, EasyTracker.getTracker());
        // With no navigation method the venue shows as plain subtext with no icon, tag or tap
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
            // onClick checks for this helper tag first, which is how a venue tap is told apart
            // from a card tap.
            cardHolder.venueName.setTag(venueLocationHelper);
            cardHolder.venueName.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The venue label has its own listener, so its taps arrive here with the helper as tag
        // instead of reaching the card.
        if (v.getTag() instanceof VenueLocationHelper) {
            VenueLocationHelper venueLocationHelper = (VenueLocationHelper)v.getTag();
            venueLocationHelper.launchViewActivityForNavMethod(v.getContext());
        }
        else if (v.getTag() instanceof FavoritesCardHolder) {
            FavoritesCardHolder cardHolder = (FavoritesCardHolder)v.getTag();
            Cursor cursor = getCursor();
            // moveToPosition returns false if the stored row no longer exists, e.g. after a
            // shorter cursor was swapped in, and the tap is then ignored. Ids and names are read
            // fresh from the cursor rather than cached on the holder.
            if (cursor.moveToPosition(cardHolder.cursorPosition)) {
                Intent teamInfoIntent = new Intent(mContext, TeamInfoActivity.class);
                teamInfoIntent.putExtra(TeamInfoActivity.EXTRA_SPORT_ID, cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.SPORT_ID_INDEX));
                teamInfoIntent.putExtra(TeamInfoActivity.EXTRA_COMP_ID, cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_COMP_ID_INDEX));
                teamInfoIntent.putExtra(TeamInfoActivity.EXTRA_TEAM_NAME, cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.TEAM_NAME_INDEX));
                teamInfoIntent.putExtra(TeamInfoActivity.EXTRA_TEAM_ID, cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_TEAM_ID_INDEX));
                teamInfoIntent.putExtra(TeamInfoActivity.EXTRA_COMP_NAME, cursor.getString(SportingPulseContentContract.FavoritesNextFixturesView.COMP_NAME_INDEX));
                mContext.startActivity(teamInfoIntent);
            }
        }
    }

    /**
     * Per-card cache of child views plus the row state that onClick reads back.
     */
    private static class FavoritesCardHolder {
        int cursorPosition;
        String detailsUrl;
        ImageView sportIcon;
        TextView teamName;
        TextView compName;
        TextView homeTeam;
        TextView homeTeamScore;
        TextView awayTeam;
        TextView awayTeamScore;
        TextView matchDate;
        TextView venueName;
        FrameLayout venueDivider;
    }
}
