/*
 * Shows one card for a team's next match in a competition, loaded from the local fixtures view.
 * newInstance stores competition and team ids and names as arguments; onCreateView shows a loading
 * card with the names, and onActivityCreated starts a loader for the earliest fixture of that team
 * that started no more than two hours ago. onLoadFinished turns the loading card into a match card
 * on the first row, or shows a no-match card only once a data refresh has arrived and the query is
 * still empty. A service response for DATA_REQUEST_ID marks the refresh and restarts the loader.
 * Tapping the card opens the fixture's details URL and tapping the venue starts navigation through
 * VenueLocationHelper.
 */
package com.torbezo.sportingpulse;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.VenueLocationHelper;
import com.torbezo.sportingpulse.lib.WebServiceFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TeamDetailsFragment extends WebServiceFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only a service response tagged with this id marks the data as refreshed and reloads the
     * fixture query.
     */
    public static final String DATA_REQUEST_ID = "b559055ef8334b8b95b48e0fbb92124c";
    private static final int TEAM_DETAILS_QUERY_ID = 1;

    private SimpleDateFormat mDateFormat;
    private VenueLocationHelper mVenueLocationHelper;
    /**
     * False until a DATA_REQUEST_ID response arrives; while false an empty query leaves the
     * loading card up instead of declaring there is no upcoming match.
     */
    private boolean mHasDataRefreshed = false;
    /**
     * True while the placeholder is in the container; the first non-empty result clears it and
     * inflates the match card once, and later results refill that same card.
     */
    private boolean mLoadingCardVisible = true;

    /**
     * The argument keys written here are read back in onCreateView, onCreateLoader and both
     * populate methods, so they must match those reads.
     */
    public static Fragment newInstance(int competitionId, String competitionName, int teamId, String teamName) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("compid", competitionId);
        fragmentArgs.putInt("teamid", teamId);
        fragmentArgs.putString("teamname", teamName);
        fragmentArgs.putString("compname", competitionName);

        TeamDetailsFragment fragment = new TeamDetailsFragment();
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragmentView = inflater.inflate(R.layout.teamdetails_fragment_view, container, false);

        ViewGroup cardContainer = (ViewGroup)fragmentView.findViewById(R.id.linearLayoutCardContainer);
        // Inflated without attaching so it takes layout params from the container, then added
        // explicitly below.
        View card = inflater.inflate(R.layout.sportcard_loading_view, cardContainer, false);

        final Bundle fragmentArgs = getArguments();

        TextView teamNameTextView = (TextView)card.findViewById(R.id.textViewTeamName);
        // The names from the arguments appear at once, before any fixture row has loaded.
        teamNameTextView.setText(fragmentArgs.getString("teamname"));

        TextView compNameTextView = (TextView)card.findViewById(R.id.textViewCompetition);
        compNameTextView.setText(fragmentArgs.getString("compname"));

        cardContainer.addView(card);

        // Init to the format requested in the strings.xml
        mDateFormat = new SimpleDateFormat(getString(R.string.next_match_date_format));

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts here, once the host activity exists, and is restarted in
        // onServiceResponse after a refresh.
        getLoaderManager().initLoader(TEAM_DETAILS_QUERY_ID, null, this);
    }

    //////////////////////////// Loader Callbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Bundle fragmentArgs = getArguments();

        // Selection arguments must be strings, so the int arguments are converted; a missing key
        // reads as 0.
        String compId = Integer.toString(fragmentArgs.getInt("compid"));
        String teamId = Integer.toString(fragmentArgs.getInt("teamid"));

        // Include matches that started up to two hours ago
        Calendar earliestStart = new GregorianCalendar();
        // Calendar.HOUR -2 moves the cutoff back two hours: at 15:00, fixtures with play_epoch at
        // or after 13:00 still match, so a game in progress keeps showing.
        earliestStart.add(Calendar.HOUR, -2);

        // Grab the soonest match in this competition for the team requested that hasn't already happened
        CursorLoader loader = new CursorLoader(getActivity(), SportingPulseContentContract.COMPETITION_FIXTURES_URI, null,
                "fk_comp_id=? AND (fk_home_team_id=? OR fk_away_team_id=?) AND play_epoch >= ?",
                new String[]{ compId, teamId, teamId, Long.toString(earliestStart.getTimeInMillis()) }, "play_epoch LIMIT 1");

        // The team id is bound twice, once for the home column and once for the away column, and
        // the sort string carries LIMIT 1, so when it becomes the ORDER BY clause only the
        // earliest matching fixture is returned.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // moveToFirst is false for an empty cursor, which takes the no-match or keep-waiting
        // branches.
        if (data.moveToFirst()) {
            if (mLoadingCardVisible) {
                mLoadingCardVisible = false;
                // The loading placeholder is removed and the full match card inflated in its
                // place, only on the first row received.
                ViewGroup cardContainer = (ViewGroup) getView().findViewById(R.id.linearLayoutCardContainer);
                cardContainer.removeAllViews();

                View card = getActivity().getLayoutInflater().inflate(R.layout.sportcard_view, cardContainer, false);
                cardContainer.addView(card);
            }

            // populateMatchUpCard finds its views through getView, so it fills whichever match
            // card is now in the container.
            populateMatchUpCard(data);
        }
        else if (mHasDataRefreshed) {
            // Data bas already been refreshed, if there is no data now, then there really is
            // no upcoming matches
            populateNoMatchCard();
        }
        // else: there may be data available but we have not refreshed it. We'll wait for now
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * mLoadingCardVisible is not cleared here, so if a later load returns a row, onLoadFinished
     * replaces this card with a fresh match card before filling it.
     */
    private void populateNoMatchCard() {
        final View fragmentView = getView();
        final Bundle fragmentArgs = getArguments();

        // Clean out the loading view and replace with the final card
        ViewGroup cardContainer = (ViewGroup)fragmentView.findViewById(R.id.linearLayoutCardContainer);
        cardContainer.removeAllViews();

        View card = getActivity().getLayoutInflater().inflate(R.layout.sportcard_view, cardContainer, false);
        cardContainer.addView(card);

        TextView teamNameTextView = (TextView)fragmentView.findViewById(R.id.textViewTeamName);
        teamNameTextView.setText(fragmentArgs.getString("teamname"));

        TextView compNameTextView = (TextView)fragmentView.findViewById(R.id.textViewCompetition);
        compNameTextView.setText(fragmentArgs.getString("compname"));

        // The away team name view is reused to show the no-match phrase.
        TextView phraseTextView = (TextView)fragmentView.findViewById(R.id.textViewAwayTeamName);
        phraseTextView.setText(getString(R.string.no_new_match));

        // Hide things
        fragmentView.findViewById(R.id.frameLayoutDividerVenueLocation).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.imageViewSportsIcon).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.textViewVenueName).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.textViewHomeTeamName).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.textViewAwayTeamScore).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.textViewMatchDate).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.textViewHomeTeamScore).setVisibility(View.INVISIBLE);
    }

    private void populateMatchUpCard(Cursor data) {
        final View fragmentView = getView();
        final Bundle fragmentArgs = getArguments();

        TextView teamNameTextView = (TextView)fragmentView.findViewById(R.id.textViewTeamName);
        teamNameTextView.setText(fragmentArgs.getString("teamname"));

        int teamId = fragmentArgs.getInt("teamid");

        // Add a url openning tag and listener if there is a link in the database
        ViewGroup matchupCard = (ViewGroup)fragmentView.findViewById(R.id.linearLayoutCardContainer);
        // The URL is stored as the container's tag and read back by mMatchUpCardClickListener; a
        // null or empty URL attaches no listener.
        String detailsURL = data.getString(SportingPulseContentContract.CompFixturesView.DETAILS_URL_INDEX);
        if (detailsURL != null && detailsURL.length() > 0) {
            matchupCard.setTag(detailsURL);
            matchupCard.setOnClickListener(mMatchUpCardClickListener);
        }

        // Add in the competition
        TextView competitionLabel = (TextView)fragmentView.findViewById(R.id.textViewCompetition);
        // The competition name now comes from the fixture row, replacing the argument name shown
        // on the loading card.
        competitionLabel.setText(data.getString(SportingPulseContentContract.CompFixturesView.COMP_NAME_INDEX));

        // Hide the icon
        fragmentView.findViewById(R.id.imageViewSportsIcon).setVisibility(View.GONE);

        // Add in the home team
        TextView homeTeamNameTextView = (TextView)fragmentView.findViewById(R.id.textViewHomeTeamName);
        homeTeamNameTextView.setText(data.getString(SportingPulseContentContract.CompFixturesView.HOME_TEAM_NAME_INDEX));

        String homeScore = data.getString(SportingPulseContentContract.CompFixturesView.HOME_SCORE_INDEX);
        TextView homeTeamScoreTextView = (TextView)fragmentView.findViewById(R.id.textViewHomeTeamScore);
        homeTeamScoreTextView.setText(homeScore);

        int homeId = data.getInt(SportingPulseContentContract.CompFixturesView.FK_HOME_TEAM_ID_INDEX);
        // The side whose id equals the requested team is bolded; for example, teamid 7 with home 7
        // and away 9 bolds the home name and score only.
        if (homeId == teamId) {
            homeTeamNameTextView.setTypeface(null, Typeface.BOLD);
            homeTeamScoreTextView.setTypeface(null, Typeface.BOLD);
        }

        // Add in the visiting team
        TextView awayTeamNameTextView = (TextView)fragmentView.findViewById(R.id.textViewAwayTeamName);
        awayTeamNameTextView.setText(data.getString(SportingPulseContentContract.CompFixturesView.AWAY_TEAM_NAME_INDEX));

        String awayScore = data.getString(SportingPulseContentContract.CompFixturesView.AWAY_SCORE_INDEX);
        TextView awayTeamScoreTextView = (TextView)fragmentView.findViewById(R.id.textViewAwayTeamScore);
        awayTeamScoreTextView.setText(awayScore);

        int awayId = data.getInt(SportingPulseContentContract.CompFixturesView.FK_AWAY_TEAM_ID_INDEX);
        if (awayId == teamId) {
            awayTeamNameTextView.setTypeface(null, Typeface.BOLD);
            awayTeamScoreTextView.setTypeface(null, Typeface.BOLD);
        }

        // Add in the game date
        Calendar nextMatchDate = new GregorianCalendar();
        // play_epoch is in milliseconds, the same unit the loader compares against
        // getTimeInMillis.
        nextMatchDate.setTimeInMillis(data.getLong(SportingPulseContentContract.CompFixturesView.PLAY_EPOCH_INDEX));
        TextView nextMatchDateTextView = (TextView)fragmentView.findViewById(R.id.textViewMatchDate);
        // The formatted date is uppercased with the English locale, whatever the resource pattern
        // produces.
        nextMatchDateTextView.setText(mDateFormat.format(nextMatchDate.getTime()).toUpperCase(Locale.ENGLISH));

        // Add in the venue
        mVenueLocationHelper = VenueLocationHelper.buildFromFixturesViewCursor(data, EasyTracker.getTracker());
        // The helper is kept in a field so the venue click listener uses the helper built from the
        // latest row.
        VenueLocationHelper.BestNavigationMethod bestNavMethod = mVenueLocationHelper.getBestNavigationMethod();
        TextView venueTextView = (TextView)fragmentView.findViewById(R.id.textViewVenueName);

        // With no navigation method the venue is shown as grey text with no compound drawables and
        // no click listener; otherwise a click launches the navigation activity.
        if (bestNavMethod == VenueLocationHelper.BestNavigationMethod.NONE) {
            venueTextView.setTextColor(getResources().getColor(R.color.subtext));
            venueTextView.setCompoundDrawables(null, null, null, null);
            venueTextView.setText(mVenueLocationHelper.getVenueDescriptor());
        }
        else {
            venueTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mVenueLocationHelper.launchViewActivityForNavMethod(getActivity());
                }
            });
        }

        // An empty venue descriptor hides the divider and venue line, overriding the visibility
        // set in the branch above.
        if (mVenueLocationHelper.getVenueDescriptor().length() > 0) {
            venueTextView.setText(mVenueLocationHelper.getVenueDescriptor());
        }
        else {
            fragmentView.findViewById(R.id.frameLayoutDividerVenueLocation).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.textViewVenueName).setVisibility(View.GONE);
        }
    }

    // Callback for open website on matchup card click
    private View.OnClickListener mMatchUpCardClickListener = new View.OnClickListener() {
        // The URL comes from the clicked view's tag, which populateMatchUpCard sets only for a
        // non-empty link; the event value is -1.
        @Override
        public void onClick(View view) {
            //It should just be the result card that can be clicked
            //This holds the URL
            EasyTracker.getTracker().sendEvent(getString(R.string.analytics_category),
                    getString(R.string.analytics_action_game_card_selected),
                    getString(R.string.analytics_label_loaded_website),
                    -1L);

            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse((String)view.getTag()));
            startActivity(defaultBrowser);
        }
    };

    @Override
    protected boolean onServiceResponse(String requestId,
                                        WebServiceResponseStatus currentStatus) {

        // Restarting re-runs onCreateLoader, so the two-hour cutoff is recomputed from the current
        // time.
        if (requestId.equals(DATA_REQUEST_ID)) {
            mHasDataRefreshed = true;
            getLoaderManager().restartLoader(TEAM_DETAILS_QUERY_ID, null, this);
        }

        return false;
    }

    @Override
    protected boolean onServiceError(String requestId, Exception e) {
        // Errors change no state, so mHasDataRefreshed stays false and an empty result keeps the
        // loading card in place.
        return false;
    }

}
