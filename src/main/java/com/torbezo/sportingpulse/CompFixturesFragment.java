/*
 * Shows a competition's fixtures one round at a time, reading rounds and fixtures from the content
 * provider through two cursor loaders. The rounds loader starts in onActivityCreated and fills a
 * spinner; choosing a round stores it in mCurrentRound and starts the fixtures loader, whose query
 * reads that field. A web-service response carrying DATA_REQUEST_ID restarts the rounds loader so
 * newly stored rounds are read again. The competition and team ids come from the arguments set in
 * newInstance, so the fragment must be created through it.
 */
package com.torbezo.sportingpulse;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.torbezo.sportingpulse.data.FixturesCursorAdapter;
import com.torbezo.sportingpulse.data.RoundsCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragment;

public class CompFixturesFragment extends WebServiceFragment implements 
LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Loader ids that onCreateLoader, onLoadFinished and onLoaderReset use to tell the two queries
     * apart.
     */
    private static final int FIXTURES_QUERY_ID = 10;
    private static final int ROUNDS_QUERY_ID = 11;
    public static final String DATA_REQUEST_ID = "b559055ef8334b8b95b48e0fbb92124c";

    private RoundsCursorAdapter mRoundAdapter;
    private FixturesCursorAdapter mFixturesAdapter;
    /**
     * Round id read from the selected spinner row; stays null until a round is selected, and the
     * fixtures loader is only started after that.
     */
    private String mCurrentRound = null;
    
    /**
     * Stores both ids in the arguments bundle, which survives fragment re-creation; "compid"
     * filters both queries and "teamid" goes to the fixtures adapter.
     */
    public static Fragment newInstance(int compId, int teamId) {
        Bundle args = new Bundle();
        args.putInt("compid", compId);
        args.putInt("teamid", teamId);
        
        Fragment compFixturesFrag = new CompFixturesFragment();
        compFixturesFrag.setArguments(args);
        
        return compFixturesFrag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fixturesView = inflater.inflate(R.layout.comp_fixture_fragment_view, container, false);
        return fixturesView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the rounds query starts here; fixtures wait for a round to be selected.
        getLoaderManager().initLoader(ROUNDS_QUERY_ID, null, this);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int queryId, Bundle args) {
        Loader<Cursor> loader = null;
        // Both queries filter on fk_comp_id using the competition id from the arguments.
        int pkey = getArguments().getInt("compid");
        if (queryId == ROUNDS_QUERY_ID) {
             loader = new CursorLoader(getActivity(), SportingPulseContentContract.COMPETITION_ROUNDS_URI, null, 
                                                    "fk_comp_id=?",
                                                    new String[] {Integer.toString(pkey)}, null);
        } else if (queryId == FIXTURES_QUERY_ID) {
             // mCurrentRound is captured when the loader is built, so a new round only applies
             // once the loader is restarted.
             loader = new CursorLoader(getActivity(), SportingPulseContentContract.COMPETITION_FIXTURES_URI, null, 
                                                    "fk_comp_id=? and round=?",
                                                    new String[] {Integer.toString(pkey), mCurrentRound}, null);
        }
        
        // Any other id yields null.
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == ROUNDS_QUERY_ID) {
             // On the first rounds load the adapter and spinner are wired up once; later loads
             // only swap the cursor and reselect.
             if (mRoundAdapter == null) {
                 mRoundAdapter = new RoundsCursorAdapter(getActivity(), android.R.layout.simple_spinner_item,
                                                         cursor, new String[] { "name" }, new int[] { android.R.id.text1}, 0);
                 mRoundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                 Spinner roundSpinner = (Spinner)getView().findViewById(R.id.spinnerRounds);
                 roundSpinner.setAdapter(mRoundAdapter);
                 roundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        Cursor c = (Cursor) mRoundAdapter.getItem(position);
                        // The rounds view's id is the round value used in the fixtures query.
                        mCurrentRound = c.getString(SportingPulseContentContract.CompRoundsView.ID_INDEX);
                        startFixturesQuery();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                      // Do nothing.
                    }                    
                 });
                 
                 // Select the round the adapter reports as current.
                 roundSpinner.setSelection(mRoundAdapter.getCurrentRoundPosition());
             } else {
                 // The previous cursor is handed back by swapCursor rather than closed, leaving
                 // the loader to manage it.
                 mRoundAdapter.swapCursor(cursor);
                 Spinner roundSpinner = (Spinner)getView().findViewById(R.id.spinnerRounds);
                 roundSpinner.setSelection(mRoundAdapter.getCurrentRoundPosition());
             }
        } else if (loader.getId() == FIXTURES_QUERY_ID) {
            // The fixtures adapter also receives the team id, and the list is set up only on the
            // first fixtures load.
            if (mFixturesAdapter == null) {
                mFixturesAdapter = new FixturesCursorAdapter(getActivity(), cursor, getArguments().getInt("teamid"));
                ListView fixturesList = (ListView) getView().findViewById(R.id.listViewFixtures);
                
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Header and footer are added before setAdapter, since older platform versions
                // reject header views added after an adapter is set.
                fixturesList.addHeaderView(inflater.inflate(R.layout.fixture_header_view, fixturesList, false));
                fixturesList.addFooterView(inflater.inflate(R.layout.fixture_header_view, fixturesList, false));
                fixturesList.setAdapter(mFixturesAdapter);
            } else {
                mFixturesAdapter.swapCursor(cursor);
            }

        }
    }
    
    private void startFixturesQuery() {
        if (getLoaderManager().getLoader(FIXTURES_QUERY_ID) == null) {
            // Creates the fixtures loader the first time; afterwards restart so a new round takes
            // effect, even before the first load has delivered.
            getLoaderManager().initLoader(FIXTURES_QUERY_ID, null, this);
        } else {
            getLoaderManager().restartLoader(FIXTURES_QUERY_ID, null, this);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
       if (loader.getId() == ROUNDS_QUERY_ID) {
           // Detaching the cursor stops the adapter from reading a cursor the loader is about to
           // close.
           mRoundAdapter.swapCursor(null);
       } else if (loader.getId() == FIXTURES_QUERY_ID) {
           mFixturesAdapter.swapCursor(null);
       }
    }
    
    
    @Override
    protected boolean onServiceResponse(String requestID,
            WebServiceResponseStatus requestStatus) {
        // Responses for other request ids are ignored.
        if (requestID.equals(DATA_REQUEST_ID)) {
            // Kick off loading the rounds from the database.
            getLoaderManager().restartLoader(ROUNDS_QUERY_ID, null, this);                 
        }
        return false;
    }

    @Override
    protected boolean onServiceError(String requestID, Exception exception) {
        return false;
    }
    

}
