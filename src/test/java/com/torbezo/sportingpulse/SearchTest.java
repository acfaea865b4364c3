/*
 * Exercises SearchActivity at its three levels: a sport's global search, an association's list of
 * competitions and a competition's list of teams. Each test builds the activity from an intent
 * that carries the SearchType and entity extras, and types into the EditText of the SearchView. It
 * then advances the main looper past the half-second typing delay and lets AppHost run the service
 * requests the search started. Results are compared as the text AppHost reads from the ListView,
 * where section headers and rows each appear bracketed, in list order. Message checks read
 * textViewResultsNotFound, which shows the no-results, connection-error or hint label.
 */
package com.torbezo.sportingpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Jobs 4, 5 and 6: the global search of a sport, an association's competitions and a
 * competition's teams, each from the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Full expected text for "metro": each of the three headers is followed by its rows. A
     * competition row reads its name and then its association's name, and a team row its name and
     * then its competition's name.
     */
    private static final String METRO = "[Associations] [Metro Basketball Association] "
            + "[Competitions] [Metro Mens Championship Metro Basketball Association] [Metro Under 18 (Boys) Metro Basketball Association] "
            + "[Teams] [Metro Hawks Metro Mens Championship] [Metro Hawks U18 Metro Under 18 (Boys)] ";

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the web service running; tests that need a failure stop it
        // themselves.
        AppHost.startWebService();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aTypedSearchAsksTheWebServiceAfterHalfASecondAndShowsThreeSections() {
        Activity search = startSportSearch();

        type(search, "metro");
        // 400 ms is short of the 500 ms delay, so no service has started yet; the 100 ms that
        // follow reach the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(mApp).peekNextStartedService());
        // The adapter appears before any answer arrives, and the list stays empty until the
        // request runs.
        AppHost.idleUntil(() -> ((ListView) search.findViewById(R.id.listViewSearchResults)).getAdapter() != null);
        assertEquals("", results(search));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent request = shadowOf(mApp).peekNextStartedService();
        assertEquals(WebService.ACTION_GLOBALSEARCH, request.getAction());
        assertEquals("metro", request.getStringExtra(WebService.EXTRA_SEARCHQUERY));
        // Sport id 2 comes from EXTRA_ENTITY_ID of the sport search intent.
        assertEquals(2, request.getIntExtra(WebService.EXTRA_SPORTID, -1));
        AppHost.runStartedServices();

        assertResults(search, METRO);
    }

    @Test
    public void storedMatchesShowAtOnceAndEmptySectionsHideTheirHeaders() {
        Activity search = startSportSearch();
        search(search, "metro");

        // The metro results are already stored, so typing "hawks" shows the matching teams before
        // any service runs. The Associations and Competitions headers disappear because they have
        // no matches.
        type(search, "hawks");
        assertResults(search, "[Teams] [Metro Hawks Metro Mens Championship] [Metro Hawks U18 Metro Under 18 (Boys)] ");
    }

    @Test
    public void anEmptyAnswerShowsNoResults() {
        Activity search = startSportSearch();
        // "zzz" matches nothing, so the answer is empty and the no-results label shows.
        search(search, "zzz");

        assertResults(search, "");
        assertMessage(search, R.string.no_results_label);
    }

    @Test
    public void aFailedAnswerShowsTheConnectionErrorAndATapRetries() throws Exception {
        Activity search = startSportSearch();
        // Stopping the service before the search makes its request fail.
        AppHost.stopWebService();
        search(search, "metro");
        assertMessage(search, R.string.connection_error_label);

        AppHost.startWebService();
        // The service is restarted first, so tapping the error message retries and gets the full
        // metro answer.
        search.findViewById(R.id.textViewResultsNotFound).performClick();
        AppHost.runStartedServices();
        assertResults(search, METRO);
    }

    @Test
    public void clearingTheBoxClearsTheList() {
        Activity search = startSportSearch();
        search(search, "metro");
        assertResults(search, METRO);

        // The clear button is found inside the SearchView. After the 500 ms delay the list is
        // empty, the hint label shows, and no service request was started.
        AppHost.find(search.getWindow().getDecorView(), SearchView.class).findViewById(R.id.imageViewClearText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertResults(search, "");
        assertMessage(search, R.string.search_hint_label);
        assertNull(shadowOf(mApp).peekNextStartedService());
    }

    @Test
    public void anAssociationListsItsCompetitionsFilteredAsTypedAndOpensOne() {
        Activity search = startSportSearch();
        search(search, "basketball");
        // Row 0 is the Associations header, so position 1 opens Country Basketball League.
        assertResults(search, "[Associations] [Country Basketball League] [Metro Basketball Association] ");

        Activity association = Robolectric.buildActivity(SearchActivity.class, click(search, 1)).setup().get();
        // The new screen shows nothing until the services its creation started have run.
        assertResults(association, "");
        AppHost.runStartedServices();
        assertResults(association, "[Country Championship] [Country Womens Cup] ");

        // "wom" filters the competitions already shown without running any service.
        type(association, "wom");
        assertResults(association, "[Country Womens Cup] ");

        // The association list has no header, so position 0 is Country Womens Cup. Its intent
        // carries COMPETITION, id 222, and sport id 2 passed down from the sport search.
        Intent competition = click(association, 0);
        assertEquals(SearchActivity.SearchType.COMPETITION, competition.getSerializableExtra(SearchActivity.EXTRA_ENTITY_TYPE));
        assertEquals(222, competition.getIntExtra(SearchActivity.EXTRA_ENTITY_ID, -1));
        assertEquals(2, competition.getIntExtra(SearchActivity.EXTRA_SPORT_ID, -1));
    }

    @Test
    public void aCompetitionListsItsTeamsFilteredAsTypedAndOpensATeam() {
        // Opened directly as the competition search for Metro Mens Championship (id 211) in sport
        // 2.
        Intent intent = new Intent(mApp, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_SPORT_ID, 2);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, 211);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, "Metro Mens Championship");
        intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.COMPETITION);
        Activity competition = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        AppHost.runStartedServices();
        assertResults(competition, "[City Giants] [Harbour Heat] [Metro Hawks] [Northside Kings] ");

        // The expected rows show the filter matching word starts: Northside Kings contains an h
        // inside a word yet is left out.
        type(competition, "h");
        assertResults(competition, "[Harbour Heat] [Metro Hawks] ");

        // Position 1 of the filtered list is Metro Hawks (team 2001); its intent also carries this
        // competition's id and name.
        Intent team = click(competition, 1);
        assertEquals(TeamInfoActivity.class.getName(), team.getComponent().getClassName());
        assertEquals(2001, team.getIntExtra(TeamInfoActivity.EXTRA_TEAM_ID, -1));
        assertEquals("Metro Hawks", team.getStringExtra(TeamInfoActivity.EXTRA_TEAM_NAME));
        assertEquals(211, team.getIntExtra(TeamInfoActivity.EXTRA_COMP_ID, -1));
        assertEquals("Metro Mens Championship", team.getStringExtra(TeamInfoActivity.EXTRA_COMP_NAME));
    }

    @Test
    public void aSearchScreenLeftWithinTheTypingDelayStartsNoSearch() {
        Intent intent = new Intent(mApp, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.SPORT);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, 2);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, "Basketball");
        // First case: a sport search is left within the delay.
        leaveWithinTheTypingDelay(intent);

        // Second case: the same intent is reused as an association search (id 22 in sport 2). The
        // final build resumes and pauses a screen that has nothing typed in it.
        intent.putExtra(SearchActivity.EXTRA_SPORT_ID, 2);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, 22);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.ASSOCIATION);
        leaveWithinTheTypingDelay(intent);
        Robolectric.buildActivity(SearchActivity.class, intent).create().start().resume().pause();
    }

    private void leaveWithinTheTypingDelay(Intent intent) {
        // Types a query and clears the record of started services, then pauses, stops and destroys
        // the screen. Idling 600 ms, past the 500 ms delay, must then have started no service.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        type(controller.get(), "metro");
        // Clearing here leaves the final check to see only services started after typing.
        shadowOf(mApp).clearStartedServices();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(mApp).peekNextStartedService());
    }

    /**
     * The basketball search, opened as the sports drawer opens it.
     */
    private Activity startSportSearch() {
        Intent intent = new Intent(mApp, SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.SPORT);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, 2);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, "Basketball");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, String text) {
        // Sets the query in the SearchView's EditText, found by type within the decor view.
        SearchView searchView = AppHost.find(activity.getWindow().getDecorView(), SearchView.class);
        ((EditText) searchView.findViewById(R.id.editTextSearchText)).setText(text);
        AppHost.idleUntil(() -> true);
    }

    /**
     * Types a query and lets the half second pass, then runs the web service request it starts.
     */
    private static void search(Activity activity, String query) {
        type(activity, query);
        // 500 ms reaches the typing delay, so the request starts and is then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHost.runStartedServices();
    }

    private static String results(Activity activity) {
        return AppHost.text(activity.findViewById(R.id.listViewSearchResults));
    }

    /**
     * Waits for the list to show the expected results, which arrive through loaders.
     */
    private static void assertResults(Activity activity, String expected) {
        // The boolean that waitFor returns is ignored here; if the texts never matched,
        // assertEquals fails and shows both strings.
        AppHost.waitFor(() -> results(activity).equals(expected));
        assertEquals(expected, results(activity));
    }

    /**
     * Taps a row of the results and returns the activity intent it starts.
     */
    private Intent click(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.listViewSearchResults)).performItemClick(null, position, 0);
        // Reads the intent that the item click started from the application's record of started
        // activities.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static void assertMessage(Activity activity, int message) {
        TextView text = (TextView) activity.findViewById(R.id.textViewResultsNotFound);
        // Waits for the expected label before checking that the message view is visible.
        AppHost.waitFor(() -> text.getText().toString().equals(activity.getString(message)));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(activity.getString(message), text.getText().toString());
    }
}
