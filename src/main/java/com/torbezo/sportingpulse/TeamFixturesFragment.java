/*
 * Shows the fixtures of one team within one competition as a list, read from the content provider
 * through a cursor loader that starts once the activity exists. When a web service reply tagged
 * with DATA_REQUEST_ID arrives, the fragment marks the data as refreshed and restarts the loader,
 * so the list picks up rows the service has written. The "no fixtures" message appears only after
 * such a refresh, so an empty cache before the first reply does not show it.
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
import android.widget.ListView;

import com.torbezo.sportingpulse.data.FixturesCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragment;

public class TeamFixturesFragment extends WebServiceFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Request id matched against service replies; TeamInfoActivity tags its fixtures download with
	 * this value, so that reply reaches onServiceResponse here.
	 */
	public static final String DATA_REQUEST_ID = "b559055ef8334b8b95b48e0fbb92124c";
	/**
	 * Loader id shared by initLoader and restartLoader, so a restart replaces the same query
	 * instead of adding a second one.
	 */
	private static final int FIXTURES_QUERY_ID = 2;
	/**
	 * Stays false until a reply for DATA_REQUEST_ID comes in, which keeps the empty message hidden
	 * while only cached rows are known.
	 */
	private boolean mHasDataRefreshed = false;
	private FixturesCursorAdapter mAdapter;

	/**
	 * Creates a new TeamFixturesFragment
	 * @param compId		Competition id
	 * @param teamId		Team id
	 * @return				A new TeamFixturesFragment
	 */
	public static Fragment newInstance(int compId, int teamId){
		Bundle args = new Bundle();
		// The keys "compid" and "teamid" are read back in onCreateLoader and onLoadFinished and
		// must stay the same in all three places.
		args.putInt("compid", compId);
		args.putInt("teamid", teamId);
		TeamFixturesFragment fragment = new TeamFixturesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.team_fixture_fragment_view, container, false);
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(FIXTURES_QUERY_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int queryId, Bundle bundle) {
		Bundle args = getArguments();
		// Selection arguments are strings, so the ids are converted; for competition 7 and team 12
		// the arguments are {"7","12","12"}, matching fixtures in competition 7 where team 12
		// plays at home or away.
		String compId = Integer.toString(args.getInt("compid"));
		String teamId = Integer.toString(args.getInt("teamid"));
		// Rows come sorted by play_epoch in ascending order.
		CursorLoader cursorLoader = new CursorLoader(this.getActivity(), 
				SportingPulseContentContract.COMPETITION_FIXTURES_URI, 
				null, 
				"fk_comp_id=? AND (fk_home_team_id=? OR fk_away_team_id=?)", 
				new String[]{compId, teamId, teamId}, 
				"play_epoch");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The adapter and list decorations are set up on the first load into each new list view;
		// addHeaderView and addFooterView would otherwise add a new header and footer on every reload.
		ListView listView = (ListView) getView().findViewById(R.id.listViewFixtures);
		if (listView.getAdapter() == null){
			mAdapter = new FixturesCursorAdapter(this.getActivity(), cursor, getArguments().getInt("teamid"));
			LayoutInflater inflater = this.getActivity().getLayoutInflater();
			// The same layout is inflated twice because a single view can only have one parent, so
			// the header and footer need separate instances.
			listView.addHeaderView(inflater.inflate(R.layout.fixture_header_view, listView, false));
			listView.addFooterView(inflater.inflate(R.layout.fixture_header_view, listView, false));
			listView.setAdapter(mAdapter);
		}else{
			mAdapter.swapCursor(cursor);
		}
		// Example: before any reply an empty cursor leaves the message GONE; after a refresh, a
		// count of 0 shows it and any later non-empty load hides it again.
		if (mHasDataRefreshed && cursor.getCount() == 0){
			getView().findViewById(R.id.textViewNoFixtures).setVisibility(View.VISIBLE); 
		}else {
			getView().findViewById(R.id.textViewNoFixtures).setVisibility(View.GONE); 
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Drops the adapter's cursor so the list no longer reads from the cursor the loader is
		// releasing.
		mAdapter.swapCursor(null);
	}

	@Override
	protected boolean onServiceResponse(String requestId, WebServiceResponseStatus status) {
		if (requestId.equals(DATA_REQUEST_ID)){
			mHasDataRefreshed = true;
			getLoaderManager().restartLoader(FIXTURES_QUERY_ID, null, this);
		}
		return false;
	}

	@Override
	protected boolean onServiceError(String requestId, Exception exception) {
		return false;
	}
	
}
