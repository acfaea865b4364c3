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
import android.widget.TextView;

import com.torbezo.sportingpulse.data.LadderCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragment;

/**
 * Shows the over-all competition ladder, with team names being listed in ranked order.
 */
public class LadderFragment extends WebServiceFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private LadderCursorAdapter mAdapter;
	
	private View mListHeaderView;
	/**
	 * IDs 5 and 6 are unique within this fragment's LoaderManager and are how onLoadFinished tells
	 * the two cursors apart.
	 */
	private static final int LADDER_QUERY_ID = 5;
	private static final int LADDER_INFO_QUERY_ID = LADDER_QUERY_ID + 1;
	public static final String DATA_REQUEST_ID = "0a53464247b54081a8d9281c54cae0eb";
	/**
	 * Becomes true once the web data for this competition has been refreshed. Until then an empty
	 * local cursor does not show "No Ladder".
	 */
	private boolean mHasDataRefreshed = false;
	
	public static Fragment newInstance(int compId, String teamName) {
		LadderFragment fragment;
		Bundle args;
				
		args = new Bundle();
		args.putInt("compid", compId);
		args.putString("teamname", teamName);
		
		fragment = new LadderFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initLoader reuses existing loaders after rotation. restartLoader, used in
		// onServiceResponse, forces a new query.
		this.getLoaderManager().initLoader(LADDER_QUERY_ID, null, this);
		this.getLoaderManager().initLoader(LADDER_INFO_QUERY_ID, null, this);
	}
	
	/**
	 * Inflates a competition ladder layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ladder_fragment_view, container, false);
	}

	@Override
	protected boolean onServiceResponse(String request, WebServiceResponseStatus status) {
		// Returns true only for this fragment's own request ID, and leaves other requests to other
		// handlers.
		boolean webServiceHandled = true;
		
		if (request.equals(DATA_REQUEST_ID)) {
			mHasDataRefreshed = true;
			this.getLoaderManager().restartLoader(LADDER_QUERY_ID, null, LadderFragment.this);
			this.getLoaderManager().restartLoader(LADDER_INFO_QUERY_ID, null, LadderFragment.this);
		} else {
			webServiceHandled = false;
		}
		
		return webServiceHandled;
	}

	@Override
	protected boolean onServiceError(String request, Exception e) {
		// Errors are not handled by this fragment.
		return false; 
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader cursorLoader = null;
		String sortOrder;
		
		switch (id) {
			case LADDER_INFO_QUERY_ID:
				cursorLoader = new CursorLoader(
						this.getActivity(),
						SportingPulseContentContract.COMPETITION_LADDER_INFO_URI,
						null,
						"fk_comp_id=?",
						new String[]{Integer.toString(this.getArguments().getInt("compid"))},
						null);
				break;
			case LADDER_QUERY_ID:
				sortOrder = "ladder_position";
				
				cursorLoader = new CursorLoader(
					this.getActivity(), 
					SportingPulseContentContract.COMPETITION_LADDER_URI, 
					null,
					"fk_comp_id=?",
					new String[]{Integer.toString(this.getArguments().getInt("compid"))},
					sortOrder);
				break;
		}
			
		return cursorLoader;
	}

	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		if (loader.getId() == LADDER_INFO_QUERY_ID) {
			this.setListHeader(cursor);
		} else if (loader.getId() == LADDER_QUERY_ID) {
			this.setLadder(cursor);
		}
	}

	/**
	 * Binds the data to the list view header.
	 *  
	 * @param cursor The loader cursor returning all data for this competition.
	 */
	private void setListHeader(Cursor cursor) {
		String pointsTitle = "";
		
		if (cursor.moveToFirst()) {
			SportingPulseContentContract.LadderPointSystem pointSystem = 
				SportingPulseContentContract.LadderPointSystem.getLadderPointsSystem(
					cursor.getInt(SportingPulseContentContract.CompLadderInfo.POINT_TYPE_INDEX));
			
			switch (pointSystem) {
				case POINTS:
					pointsTitle = this.getString(R.string.ladder_points_title);
					break;
				case PERCENTAGES:
					pointsTitle = this.getString(R.string.ladder_percentage_title);
					break;
			}
			
			((TextView)this.getListViewHeader().findViewById(R.id.textViewPoints)).setText(pointsTitle);
		}
	}
	
	/**
	 * Populates the list view with the ladder information.
	 * 
	 * @param cursor The loader cursor returning ladder information for this competition.
	 */
	private void setLadder(Cursor cursor) {
		// The first load creates the adapter and adds the header before setAdapter, since older
		// ListView versions need header views added first.
		if (mAdapter == null) {
			mAdapter = new LadderCursorAdapter(this.getActivity(), cursor);
			mAdapter.setHighlightTeamName(this.getArguments().getString("teamname"));
			ListView listView = (ListView) this.getView().findViewById(R.id.listViewLadder);
			listView.addHeaderView(getListViewHeader());
			listView.setAdapter(mAdapter);
			// A first cursor with cached rows already holds the team to scroll to.
			this.scrollListViewToTeam();
		} else {
			// Scroll to the appropriate list position the first time data is loaded from the cursor. 
			// After that we want to remain at the same list position no matter what the team position 
			// change was.
			boolean isFirstCursorLoaded = (mAdapter.getCount() == 0);
			
			mAdapter.swapCursor(cursor);
			
			if (isFirstCursorLoaded) {
				this.scrollListViewToTeam();
			}
		}
		
		// Display a "No Ladder available" text label 
		if (mHasDataRefreshed) {
			// Only decided after a refresh, so an empty cache before the web call does not show
			// "No Ladder".
			if (cursor.getCount() == 0) {
				this.getView().findViewById(R.id.textViewNoLadder).setVisibility(View.VISIBLE);
			} else {
				this.getView().findViewById(R.id.textViewNoLadder).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inflates and caches the current ladder list view header.
	 * 
	 * @return Returns the ladder list view header.
	 */
	private View getListViewHeader() {
		// Cached so setListHeader and addHeaderView use the same view, whichever cursor arrives
		// first.
		if (mListHeaderView == null) {
			ListView listView = (ListView) this.getView().findViewById(R.id.listViewLadder);
			// Inflated with the list as parent so layout params apply, but not attached (false);
			// addHeaderView attaches it.
			mListHeaderView = this.getActivity().getLayoutInflater().inflate(R.layout.ladder_header_view, listView, false);
		}
		return mListHeaderView;
	}
	
	/**
	 * Scrolls the list view to the list position containing the team associated with this fragment.
	 */
	private void scrollListViewToTeam() {
		final ListView listView = (ListView) this.getView().findViewById(R.id.listViewLadder);
		final int teamPosition = mAdapter.getTeamListPosition();
		
		// -1 means the highlighted team is not in the ladder, so the list is not scrolled.
		if (teamPosition != -1) {
			// Posted so the scroll runs after the list has laid out the new rows.
			listView.post(new Runnable() {
				public void run() {
					listView.smoothScrollToPosition(teamPosition + 1); // +1 to account for list header 
				}
			});
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter is made by the first delivered cursor, so it may not exist yet.
		if (mAdapter != null) {
			mAdapter.swapCursor(null);
		}
	}
}
