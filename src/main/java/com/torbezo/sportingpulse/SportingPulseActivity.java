/*
 * Home screen with a drawer listing sports beside a favorites fragment in the content frame.
 * onCreate wires an ActionBarDrawerToggle, starts a CursorLoader over the sports table sorted by
 * name and puts a FavoritesFragment in the frame. When the loader delivers, populateDrawerMenu
 * builds the adapter and click listener on the first delivery and only swaps cursors afterwards.
 * Tapping a sport sends an analytics event and opens SearchActivity with a SPORT search. The
 * action bar home button toggles the drawer, and onPostCreate and onConfigurationChanged keep the
 * toggle's indicator in step with the drawer.
 */
package com.torbezo.sportingpulse;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.SportsDrawerCursorAdapter;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class SportingPulseActivity extends WebServiceFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This id links initLoader, onCreateLoader and onLoadFinished; the callbacks ignore any other
     * id.
     */
    private static final int SPORTLIST_QUERYID = 1;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private SportsDrawerCursorAdapter mSportsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sportingplushome_view);

        //Setup the drawer toggle
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawerLayoutSportsList);
        // The anonymous subclass invalidates the options menu each time the drawer settles open or
        // closed, so the menu is rebuilt for the new state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open_desc, R.string.drawer_closed_desc) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Enabling the home button makes taps on the app icon reach onOptionsItemSelected as
        // android.R.id.home, where the drawer is toggled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        //Load the sports list for the drawer
        getSupportLoaderManager().initLoader(SPORTLIST_QUERYID, null, this);

        // replace runs on every onCreate, including recreation, so whatever fragment was restored
        // into the frame is swapped for a new FavoritesFragment.
        loadFragment();
    }

    private void loadFragment() {

        // The click listener is attached in code to this instance, so it is set again each time
        // loadFragment builds a new fragment.
        FavoritesFragment newFragment = new FavoritesFragment();

        // Set the on click listener for this fragment to open the drawer list
        newFragment.setOnInstructionCardClickedListener(new FavoritesFragment.InstructionCardClickedListener() {
            @Override
            public void onInstructionCardClicked() {
                DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayoutSportsList);
                // Opens the same drawer that the action bar home button toggles, giving the
                // instruction card a path to the sports list.
                drawerLayout.openDrawer(findViewById(R.id.listViewSportMenu));
            }
        });

        // Add the fragment to the content view
        FragmentManager supportFragManager = getSupportFragmentManager();
        supportFragManager.beginTransaction()
                .replace(R.id.frameLayoutContent, newFragment)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after onRestoreInstanceState so the indicator matches whether the
        // restored drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told of configuration changes so its indicator can be updated for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than SPORTLIST_QUERYID, the only id this activity requests.
        Loader<Cursor> loader = null;

        if (id == SPORTLIST_QUERYID) {
            // A null projection returns every column; the click listener reads columns by
            // Sports.ID_INDEX and NAME_INDEX, so those constants must match the full column order.
            loader = new CursorLoader(this, SportingPulseContentContract.SPORT_URI, null, null, null, "name");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == SPORTLIST_QUERYID) {
            populateDrawerMenu(data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasActionHandled = false;

        // Home toggles the drawer by checking isDrawerOpen; every other item is passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayoutSportsList);
            View drawerView = findViewById(R.id.listViewSportMenu);

            if (drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.closeDrawer(drawerView);
            }
            else {
                drawerLayout.openDrawer(drawerView);
            }
        }
        else {
            wasActionHandled = super.onOptionsItemSelected(item);
        }

        return wasActionHandled;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void populateDrawerMenu(final Cursor cursor) {
        // The first delivered cursor creates the adapter and attaches the click listener once;
        // later deliveries after content changes only swap in the new cursor.
        if (mSportsAdapter == null) {
            mSportsAdapter = new SportsDrawerCursorAdapter(this, cursor);

            ListView listView = (ListView)findViewById(R.id.listViewSportMenu);
            listView.setAdapter(mSportsAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View ignored,
                                        int position, long ignored2) {

                    // A CursorAdapter's getItem returns its cursor moved to the given row, so the
                    // id and name read next belong to the tapped sport.
                    Cursor cursor = (Cursor)mSportsAdapter.getItem(position);
                    final int sportId = cursor.getInt(SportingPulseContentContract.Sports.ID_INDEX);
                    final String sportName = cursor.getString(SportingPulseContentContract.Sports.NAME_INDEX);

                    // The sport id is sent as the event value, cast to long.
                    EasyTracker.getTracker().sendEvent(getString(R.string.analytics_category),
                            getString(R.string.analytics_sportselected),
                            getString(R.string.analytics_sportselectedfromlist),
                            (long)sportId);

                    Intent intent = new Intent(SportingPulseActivity.this, SearchActivity.class);
                    // Only type, id and name are set, so SearchActivity falls back to this id as
                    // its sport id too.
                    intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.SPORT);
                    intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, sportId);
                    intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, sportName);
                    // The drawer is closed before leaving, so it is shut when the user comes back
                    // to this screen.
                    mDrawerLayout.closeDrawer(findViewById(R.id.listViewSportMenu));
                    startActivity(intent);
                }
            });
        }
        else {
            mSportsAdapter.swapCursor(cursor);
        }
    }

    @Override
    protected boolean onServiceResponse(String requestId,
                                        WebServiceResponseStatus currentStatus) {
        // All handled by child fragments
        return false;
    }

    @Override
    protected boolean onServiceError(String requestId, Exception e) {
        // All handled by child fragments
        return false;
    }

}
