/*
 * Drives the home activity under Robolectric against the web service the host starts. Favourites
 * are put straight into the content provider, and WebProcessor first stores the teams they refer
 * to. The tests then check the card stack, the sports drawer and swiping a favourite away. Pending
 * WebService intents run only when AppHost.runStartedServices is called, so a test can check the
 * screen both before and after a refresh.
 */
package com.torbezo.sportingpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebProcessor;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.lib.SportIconLookup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Jobs 2, 3 and 9: the home screen's favourite cards, the sports drawer, and removing a favourite
 * by swiping its card away.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application mApp;
    private WebProcessor mWebProcessor;

    @Before
    public void setUp() throws Exception {
        AppHost.startWebService();
        mApp = RuntimeEnvironment.getApplication();
        mWebProcessor = new WebProcessor(mApp);
    }

    /**
     * With two favourites the stack has 3 children: one card each plus the instruction card. Each
     * favourite card shows its team, competition and next match.
     */
    @Test
    public void theHomeScreenShowsACardPerFavouriteWithItsNextMatchAfterRefreshing() {
        // Loads the teams named here, so the favourites below can be shown with their names.
        mWebProcessor.getSearchResults(1, WebProcessor.SEARCH_LEVEL_ALL, "Riverside");
        mWebProcessor.getSearchResults(1, WebProcessor.SEARCH_LEVEL_ALL, "Hillside");
        addFavorite(1, 111, 1001);
        addFavorite(1, 112, 1002);

        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);
        AppHost.idleUntil(() -> stack.getChildCount() == 3);
        // The next match appears only after the fixture service has run, so it is absent before.
        assertFalse(AppHost.text(stack).contains("Lakeside Athletic"));

        AppHost.runStartedServices();
        AppHost.idleUntil(() -> AppHost.text(stack).contains("Lakeside Athletic"));

        String cards = AppHost.text(stack);
        assertTrue(cards, cards.contains("Riverside Rovers Northern Premier League"));
        assertTrue(cards, cards.contains("Hillside United Northern Cup No new match"));
        assertTrue(cards, cards.contains(home.getString(R.string.instruction_card_text)));

        // Detaching and reattaching the content fragment builds a new view, which must show the
        // same cards again.
        View again = AppHost.remakeView(home.getSupportFragmentManager(), home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent));
        assertTrue(AppHost.waitFor(() -> AppHost.text(again.findViewById(R.id.cardStackView)).equals(cards)));

        // A refresh with no favourites asks for nothing and still answers.
        mApp.startService(new Intent(mApp, WebService.class).setAction(WebService.ACTION_GET_TEAM_FIXTURES).putExtra(WebService.EXTRA_REQUESTID, "fixturesrefresh")
                .putExtra(WebService.EXTRA_COMPID_ARRAY, new int[0]).putExtra(WebService.EXTRA_TEAMID_ARRAY, new int[0]));
        AppHost.runStartedServices();
    }

    @Test
    public void theDrawerListsTheSportsAndAPickOpensItsSearch() {
        // Loads the sport list, so the drawer adapter gets its rows.
        mWebProcessor.getSportList();
        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        ListView drawerList = (ListView) home.findViewById(R.id.listViewSportMenu);
        AppHost.idleUntil(() -> drawerList.getAdapter() != null);

        // Each item's text is bracketed, so this shows exactly two sports in this order.
        assertEquals("[Basketball] [Football] ", AppHost.text(drawerList));
        ImageView icon = (ImageView) drawerList.getAdapter().getView(1, null, drawerList).findViewById(R.id.imageViewSportsIcon);
        assertEquals(R.drawable.ic_sport_football, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A sport id with no icon falls back to the blank sport icon.
        assertEquals(R.drawable.ic_blanksport, new SportIconLookup(home).lookupSportIconResId(99));

        // The Football row leads to a sport search whose entity id is 1.
        drawerList.performItemClick(null, 1, 0);

        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(SearchActivity.SearchType.SPORT, search.getSerializableExtra(SearchActivity.EXTRA_ENTITY_TYPE));
        assertEquals(1, search.getIntExtra(SearchActivity.EXTRA_ENTITY_ID, -1));
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertTrue(searchActivity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutSearchFragment) instanceof GlobalSearchFragment);
    }

    @Test
    public void theInstructionCardAndTheHomeButtonOpenTheDrawer() {
        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayoutSportsList);
        View drawerList = home.findViewById(R.id.listViewSportMenu);
        // With no favourites only the instruction card is in the stack.
        AppHost.idleUntil(() -> stack.getChildCount() == 1);

        ((ViewGroup) stack.getChildAt(0)).getChildAt(0).performClick();
        AppHost.settle(home);
        assertTrue(drawer.isDrawerOpen(drawerList));

        home.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        AppHost.settle(home);
        assertFalse(drawer.isDrawerOpen(drawerList));
        home.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        AppHost.settle(home);
        assertTrue(drawer.isDrawerOpen(drawerList));
    }

    @Test
    public void aSwipedFavouriteIsRemovedAndUndoPutsItBack() {
        SportingPulseActivity home = swipeAwayOneOfTwoFavourites();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);
        View undo = home.findViewById(R.id.buttonUndoRemoval);
        // Once the front favourite has been swiped away, one favourite is left and the stack drops
        // from 3 to 2 children.
        AppHost.idleUntil(() -> favorites() == 1);
        assertEquals(2, stack.getChildCount());

        // Undo puts the favourite back and hides the button again by moving it up, so its
        // translation is negative.
        undo.performClick();
        AppHost.idleUntil(() -> favorites() == 2);
        AppHost.settle(home);
        assertEquals(3, stack.getChildCount());
        assertTrue(undo.getTranslationY() < 0);
    }

    @Test
    public void movingACardToTheFrontHidesTheUndoButton() {
        SportingPulseActivity home = swipeAwayOneOfTwoFavourites();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);

        // Tapping near the top of the first child moves that card to the front, and that hides
        // undo as well.
        AppHost.tap(stack, stack.getWidth() / 2f, stack.getChildAt(0).getTop() + 20);
        AppHost.settle(home);

        assertTrue(home.findViewById(R.id.buttonUndoRemoval).getTranslationY() < 0);
    }

    @Test
    public void swipingTheInstructionCardAwayHidesItForGood() {
        mWebProcessor.getSearchResults(1, WebProcessor.SEARCH_LEVEL_ALL, "Riverside");
        addFavorite(1, 111, 1001);
        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);
        AppHost.idleUntil(() -> stack.getChildCount() == 2);
        AppHost.settle(home);

        // Child 0 is the instruction card; swiping it keeps the one favourite and removes the
        // card.
        AppHost.swipeAway(stack, stack.getChildAt(0));
        AppHost.settle(home);

        assertEquals(1, favorites());
        assertFalse(AppHost.text(stack).contains(home.getString(R.string.instruction_card_text)));
        // A fresh activity shows only the favourite, so the choice to hide the instruction card is
        // kept for good.
        ViewGroup nextStack = (ViewGroup) Robolectric.buildActivity(SportingPulseActivity.class).setup().get().findViewById(R.id.cardStackView);
        AppHost.idleUntil(() -> nextStack.getChildCount() == 1);
    }

    /**
     * Opens the home screen with two favourites and swipes the front one away, which shows the
     * undo button.
     */
    private SportingPulseActivity swipeAwayOneOfTwoFavourites() {
        mWebProcessor.getSearchResults(1, WebProcessor.SEARCH_LEVEL_ALL, "Riverside");
        addFavorite(1, 111, 1001);
        // Both favourites point at the same team in two competitions, so they make two cards.
        addFavorite(1, 112, 1001);
        SportingPulseActivity home = Robolectric.buildActivity(SportingPulseActivity.class).setup().get();
        ViewGroup stack = (ViewGroup) home.findViewById(R.id.cardStackView);
        AppHost.idleUntil(() -> stack.getChildCount() == 3);
        AppHost.settle(home);

        // Child 2 is the front card, a favourite; after the swipe the undo button shows at
        // translation 0.
        AppHost.swipeAway(stack, stack.getChildAt(2));
        AppHost.settle(home);
        assertEquals(0f, home.findViewById(R.id.buttonUndoRemoval).getTranslationY(), 0);
        return home;
    }

    /**
     * The keys are column names of the favourites table, so the insert depends on the provider's
     * schema.
     */
    private void addFavorite(int sportId, int compId, int teamId) {
        ContentValues values = new ContentValues();
        values.put("sport_id", sportId);
        values.put("fk_team_id", teamId);
        values.put("fk_comp_id", compId);
        mApp.getContentResolver().insert(SportingPulseContentContract.FAVORITES_URI, values);
    }

    /**
     * Counts the rows of the favourites next-fixtures query, one per favourite.
     */
    private int favorites() {
        Cursor cursor = mApp.getContentResolver().query(SportingPulseContentContract.FAVORITES_NEXT_FIXTURES, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
