/*
 * Drives TeamInfoActivity for Hillside United (team 1002) in competition 111 of sport 1. It checks
 * the next-match card, the ladder and fixtures pages, the menu's round fixtures view, the retry
 * dialog, the receiver for web service replies, and favouriting. setUp first calls
 * WebProcessor.getSearchResults for "Hillside" at SEARCH_LEVEL_ALL. Each test then opens the
 * screen with startTeamScreen and runs the service requests it started through AppHost. Lists are
 * read as the text AppHost takes from them, and waitFor covers content that arrives after the
 * requests run.
 */
package com.torbezo.sportingpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.torbezo.sportingpulse.data.RoundsCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebProcessor;
import com.torbezo.sportingpulse.data.webservice.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 7 and 8: the team screen's details, ladder and fixtures pages, and favouriting its team.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppHost.startWebService();
        mApp = RuntimeEnvironment.getApplication();
        // Runs a Hillside search at every level in sport 1 directly through WebProcessor, before
        // any screen opens.
        new WebProcessor(mApp).getSearchResults(1, WebProcessor.SEARCH_LEVEL_ALL, "Hillside");
    }

    @Test
    public void theTeamScreenShowsTheNextMatchTheLadderAndTheFixtures() {
        TeamInfoActivity team = startTeamScreen();
        AppHost.runStartedServices();

        // The card text begins with the team and competition names and ends with the next match's
        // teams and venue; waiting for Harbour City gives the fixture time to arrive.
        View card = team.findViewById(R.id.linearLayoutCardContainer);
        AppHost.waitFor(() -> AppHost.text(card).contains("Harbour City"));
        assertTrue(AppHost.text(card), AppHost.text(card).startsWith("Hillside United Northern Premier League "));
        assertTrue(AppHost.text(card), AppHost.text(card).endsWith("Hillside United  Harbour City  Riverside Oval "));
        // Tapping the card opens the match's web page, and tapping the venue opens a geo: URI that
        // begins with the venue's latitude.
        card.performClick();
        assertEquals("http://www.fixtures.example/matches/11106", shadowOf(mApp).getNextStartedActivity().getDataString());
        card.findViewById(R.id.textViewVenueName).performClick();
        assertTrue(shadowOf(mApp).getNextStartedActivity().getDataString().startsWith("geo:-33.8688"));

        ListView ladder = (ListView) team.findViewById(R.id.listViewLadder);
        // Five adapter rows are the Pts header plus four teams.
        AppHost.waitFor(() -> ladder.getAdapter() != null && ladder.getAdapter().getCount() == 5);
        assertEquals("[Pts] [1 Riverside Rovers 2 1 0 1 6] [2 Harbour City 2 1 0 1 6] [3 Hillside United 2 1 1 0 4] [4 Lakeside Athletic 2 0 2 0 0] ",
                AppHost.text(ladder));
        // Row 3 is Hillside United, this screen's team, so it alone takes the header_background
        // colour; row 2 (Harbour City) must not.
        int highlight = team.getResources().getColor(R.color.header_background);
        assertEquals(highlight, ((ColorDrawable) ladder.getAdapter().getView(3, null, ladder).getBackground()).getColor());
        assertTrue(highlight != ((ColorDrawable) ladder.getAdapter().getView(2, null, ladder).getBackground()).getColor());

        ListView fixtures = (ListView) team.findViewById(R.id.listViewFixtures);
        // Six rows, the first reading as []. Each later row begins with its round, such as
        // Riverside Rovers 2, Hillside United 1 at Riverside Oval in round 1.
        AppHost.waitFor(() -> fixtures.getAdapter() != null && fixtures.getAdapter().getCount() == 6);
        String teamFixtures = AppHost.text(fixtures);
        assertTrue(teamFixtures, teamFixtures.startsWith("[] [Round 1 "));
        assertTrue(teamFixtures, teamFixtures.contains("Riverside Rovers 2 Hillside United 1 Riverside Oval] [Round 2 "));
        assertTrue(teamFixtures, teamFixtures.contains("[Round 4 "));

        // Page 2 is found by the tag FragmentPagerAdapter gives it, "android:switcher:<pager
        // id>:2". Remaking its view must show the same fixtures text again.
        Fragment page = team.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerTeamInfo + ":2");
        ListView again = (ListView) AppHost.remakeView(team.getSupportFragmentManager(), page).findViewById(R.id.listViewFixtures);
        assertTrue(AppHost.waitFor(() -> again.getAdapter() != null && AppHost.text(again).equals(teamFixtures)));
    }

    @Test
    public void theMenuSwitchesToTheCompetitionsFixturesFromTheCurrentRound() {
        TeamInfoActivity team = startTeamScreen();
        AppHost.runStartedServices();
        // Navigation item 2 selects the fixtures page before the menu switches it to the
        // competition's rounds.
        team.getSupportActionBar().setSelectedNavigationItem(2);

        team.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_switch_fixtures));
        // The rounds spinner exists only after the switch, so the test waits for it first.
        AppHost.idleUntil(() -> team.findViewById(R.id.spinnerRounds) != null);

        Spinner rounds = (Spinner) team.findViewById(R.id.spinnerRounds);
        AppHost.waitFor(() -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 4);
        // Of four rounds, position 2 (Round 3) is selected. Its four fixtures include Riverside
        // Rovers against Lakeside Athletic and none from Round 2.
        assertEquals(2, rounds.getSelectedItemPosition());
        ListView fixtures = (ListView) ((ViewGroup) rounds.getParent()).findViewById(R.id.listViewFixtures);
        AppHost.waitFor(() -> fixtures.getAdapter() != null && fixtures.getAdapter().getCount() == 4);
        String roundFixtures = AppHost.text(fixtures);
        assertTrue(roundFixtures, roundFixtures.contains("[Round 3 "));
        assertTrue(roundFixtures, roundFixtures.contains("Riverside Rovers  Lakeside Athletic"));
        assertTrue(roundFixtures, !roundFixtures.contains("Round 2"));

        // A rounds adapter may start with no cursor, its rows coming later through swapCursor.
        new RoundsCursorAdapter(team, android.R.layout.simple_spinner_item, null, new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
    }

    @Test
    public void aFailedDownloadShowsTheRetryDialog() throws Exception {
        // With the service stopped, the download fails and the fragment tagged
        // retry_connection_dialog appears.
        AppHost.stopWebService();
        TeamInfoActivity team = startTeamScreen();
        AppHost.runStartedServices();

        DialogFragment retry = (DialogFragment) team.getSupportFragmentManager().findFragmentByTag("retry_connection_dialog");
        assertNotNull(retry);
        // The service is restarted before the positive button is tapped, so the retry loads the
        // five ladder rows.
        AppHost.startWebService();
        ((AlertDialog) retry.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runStartedServices();

        ListView ladder = (ListView) team.findViewById(R.id.listViewLadder);
        assertTrue(AppHost.waitFor(() -> ladder.getAdapter() != null && ladder.getAdapter().getCount() == 5));
    }

    @Test
    public void theWebServiceRepliesReachOnlyAReceiverThatAsksItsSendersForTheAppsPermission() {
        startTeamScreen();

        List<String> permissions = new ArrayList<String>();
        // Collects the broadcast permission of every registered receiver whose filter matches
        // RESULT_BROADCAST. Exactly one must be found, and it must require ACCESS_DATA.
        for (ShadowApplication.Wrapper receiver : shadowOf(mApp).getRegisteredReceivers()) {
            if (receiver.intentFilter.matchAction(WebService.RESULT_BROADCAST)) {
                permissions.add(receiver.broadcastPermission);
            }
        }
        assertEquals("[" + Manifest.permission.ACCESS_DATA + "]", permissions.toString());
    }

    @Test
    public void theFavouriteMenuStoresTheTeamAndItShowsOnTheHomeScreen() {
        TeamInfoActivity team = startTeamScreen();

        team.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_favorite_team));
        // The favourite dialog appears through the fragment tagged "alert"; the stored row is
        // checked once it shows.
        AppHost.idleUntil(() -> team.getSupportFragmentManager().findFragmentByTag("alert") != null);

        assertEquals(team.getString(R.string.team_favorite_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Cursor favorite = mApp.getContentResolver().query(SportingPulseContentContract.FAVORITES_NEXT_FIXTURES, null, null, null, null);
        assertTrue(favorite.moveToFirst());
        // Columns 2, 1 and 24 of the favourites view hold the sport, competition and team ids: 1,
        // 111 and 1002.
        assertEquals("1 111 1002", favorite.getInt(2) + " " + favorite.getInt(1) + " " + favorite.getInt(24));
        favorite.close();

        // A fresh home screen lists the favourite in its card stack once its started services have
        // run.
        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        AppHost.runStartedServices();
        View stack = home.findViewById(R.id.cardStackView);
        assertTrue(AppHost.waitFor(() -> AppHost.text(stack).contains("Hillside United Northern Premier League")));
    }

    /**
     * The team screen of Hillside United, opened as the competition's team search opens it.
     */
    private TeamInfoActivity startTeamScreen() {
        Intent intent = new Intent(mApp, TeamInfoActivity.class);
        intent.putExtra(TeamInfoActivity.EXTRA_SPORT_ID, 1);
        intent.putExtra(TeamInfoActivity.EXTRA_COMP_ID, 111);
        intent.putExtra(TeamInfoActivity.EXTRA_TEAM_NAME, "Hillside United");
        intent.putExtra(TeamInfoActivity.EXTRA_TEAM_ID, 1002);
        intent.putExtra(TeamInfoActivity.EXTRA_COMP_NAME, "Northern Premier League");
        return Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
    }
}
