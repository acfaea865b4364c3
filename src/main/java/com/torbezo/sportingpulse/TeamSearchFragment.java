/*
 * Lists the teams of one competition and filters them by the search text, reading rows from the
 * content provider through a cursor loader while a WebService download of the team list runs.
 * WebSearchFragment supplies the search text, ids, names and connection-error state, and this
 * class supplies the request, loader id, hint, adapter and query. Tapping a team opens
 * TeamInfoActivity with every extra that activity's onCreate requires.
 */
package com.torbezo.sportingpulse;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.TeamResultsCursorAdapter;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.lib.WebSearchFragment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Team search fragment implementation
 *
 */

public class TeamSearchFragment extends WebSearchFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

	/**
	 * Created on the first load and reused afterwards, so getCursorAdapter returns null until
	 * then.
	 */
	private TeamResultsCursorAdapter mAdapter;

	/**
	 * Creates a new instance of team search fragment
	 * @param sportId				Sport id
	 * @param compId				Competition id
	 * @param compName				Competition name
	 * @return						New team search fragment instance
	 */
	public static Fragment newInstance(int sportId, int compId, String compName){
		TeamSearchFragment fragment = new TeamSearchFragment();
		fragment.setSearchArguments(sportId, compId, compName);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The web request starts at once; the loader shows cached rows until the service writes
		// fresh ones.
		this.getLoaderManager().initLoader(getSearchQueryId(), null, this);
		requestSearchResultsFromWebService(getSearchResultsRequestId());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void requestSearchResultsFromWebService(String requestId){
		Intent intent = new Intent(this.getActivity(), WebService.class);
		intent.setAction(WebService.ACTION_GET_TEAM_LIST);
		intent.putExtra(WebService.EXTRA_REQUESTID, requestId);
		// The entity id is used as the competition id throughout, both here and in the loader's
		// where clause.
		intent.putExtra(WebService.EXTRA_COMPID, getEntityId());
		this.getActivity().startService(intent);
	}

	@Override
	protected LoaderManager.LoaderCallbacks<Cursor> getSearchResultsLoaderCallback() {
		return this;
	}

	@Override
	protected String getSearchResultsRequestId() {
		// A fixed request id, so every search from this fragment shares one tag for replies and
		// errors.
		return "teamsearch";
	}

	@Override
	protected int getSearchQueryId() {
		return 3;
	}

	@Override
	protected String getSearchHint() {
		// The hint is the competition name.
		return this.getEntityName();
	}

	@Override
	protected CursorAdapter getCursorAdapter() {
		return mAdapter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int queryId, Bundle bundle) {
		String whereClause;
		String[] whereArgs;
		String searchQuery = this.getSearchQuery();
		// A null or empty query takes the else branch and lists every team in the competition.
		if (searchQuery != null && searchQuery.length() > 0){
			whereClause = "fk_comp_id=? and (name like ? or name like ? or name like ? or name like ?)";
			// Example: the query "ci" gives patterns "ci%", "% ci%", "(ci%" and "% (ci%", matching
			// names that start with it, have a word starting with it, or have a word in brackets
			// starting with it.
			whereArgs = new String[]{Integer.toString(this.getEntityId()), searchQuery + "%", "% " + searchQuery + "%", "(" + searchQuery + "%", "% (" + searchQuery + "%"};
		}else{
			whereClause = "fk_comp_id=?";
			whereArgs = new String[]{Integer.toString(this.getEntityId())};
		}
		// Results are sorted by team name.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), SportingPulseContentContract.TEAM_URI, null, whereClause, whereArgs, "name");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		if (mAdapter == null){
			mAdapter = new TeamResultsCursorAdapter(this.getActivity(), cursor);
			ListView listView = (ListView) this.getView().findViewById(R.id.listViewSearchResults);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
		}else{
			mAdapter.swapCursor(cursor);
		}
		TextView messageText = (TextView) this.getView().findViewById(R.id.textViewResultsNotFound);
		if (cursor.getCount() == 0){
			messageText.setVisibility(View.VISIBLE);
			// An empty list reads as a connection error when one has occurred and as no results
			// otherwise.
			if (this.hasConnectionErrorOccurred()){
				messageText.setText(R.string.connection_error_label);
			}else{
				messageText.setText(R.string.no_results_label);
			}
		}else{
			// INVISIBLE rather than GONE keeps the message's space in the layout.
			messageText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Drops the adapter's cursor so the list stops reading from the cursor the loader is
		// releasing.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Hides the keyboard before the new activity starts.
		this.hideKeyboard();
		
		EasyTracker.getTracker().sendEvent(
				getString(R.string.analytics_category),
				getString(R.string.analytics_action_team_search), 
				getString(R.string.analytics_label_team_team), 
				-1L);

		Intent intent = new Intent(this.getActivity(), TeamInfoActivity.class);
		intent.putExtra(TeamInfoActivity.EXTRA_SPORT_ID, this.getSportId());
		intent.putExtra(TeamInfoActivity.EXTRA_COMP_ID, this.getEntityId());
		// The adapter's item is its cursor moved to the clicked row. The indexes rely on the
		// provider's column order with a null projection.
		Cursor teamCursor = (Cursor) mAdapter.getItem(position);
		String teamName = teamCursor.getString(SportingPulseContentContract.Teams.NAME_INDEX);
		intent.putExtra(TeamInfoActivity.EXTRA_TEAM_NAME, teamName);
		int teamId = teamCursor.getInt(SportingPulseContentContract.Teams.ID_INDEX); 
		intent.putExtra(TeamInfoActivity.EXTRA_TEAM_ID, teamId);
		// The competition name passed on is the same entity name used as the search hint.
		intent.putExtra(TeamInfoActivity.EXTRA_COMP_NAME, this.getEntityName());
		this.getActivity().startActivity(intent);
	}



}
