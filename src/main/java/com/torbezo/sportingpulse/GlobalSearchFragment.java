package com.torbezo.sportingpulse;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.common.adapters.MergeAdapter;
import com.torbezo.common.adapters.ViewAdapter;
import com.torbezo.sportingpulse.data.CompSearchCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.TeamSearchCursorAdapter;
import com.torbezo.sportingpulse.data.webservice.AssocSearchCursorAdapter;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragment;
import com.torbezo.sportingpulse.widget.SearchView;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows global search results for 3 types of entities: teams, competitions and associations.
 */
public class GlobalSearchFragment extends WebServiceFragment implements LoaderManager.LoaderCallbacks<Cursor>, 
	AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
	// Loader ID's
	private static final int TEAM_QUERY_ID = 0;
	/**
	 * Loader IDs must stay distinct because onCreateLoader and onLoadFinished pick the query and
	 * the adapter by ID alone.
	 */
	private static final int COMP_QUERY_ID = TEAM_QUERY_ID + 1;
	private static final int ASSOC_QUERY_ID = COMP_QUERY_ID + 1;
	
	// A small delay before calling the web service to allow the user to finish typing a search query.
	private static final long SEARCH_TYPEDELAY = 500;
	
	private Handler mSearchDelayHandler;
	private MergeAdapter mMergeAdapter;
	
	private TeamSearchCursorAdapter mTeamSearchCursorAdapter;
	private CompSearchCursorAdapter mCompSearchCursorAdapter;
	private AssocSearchCursorAdapter mAssocSearchCursorAdapter;
	
	private SearchView mSearchView;
	private ConnectionInfoGraphicHelper mNoResultsGraphicHelper;
	
	// Starts a web service search request for the current query.
	private Runnable mSearchRunnable = new Runnable() {
		public void run() {
			mNoResultsGraphicHelper.onWebserviceActive();
			requestSearchResultsFromWebService();
		}
	};
	
	/**
	 * Starts as "" so onLoadFinished and the LIKE arguments never see null before the user types.
	 */
	private String mQuery = "";		// The current query string. Stored here so it can persist between screen rotations.
	
	/**
	 * Calls the web service to return global search results for the selected sport
	 */
	protected void requestSearchResultsFromWebService() {
		// The local results come from the loaders. This request only refreshes the stored data,
		// and onServiceResponse then restarts the loaders.
		Intent serviceIntent = new Intent(getActivity(), WebService.class);
		Bundle args = getArguments();
		
		serviceIntent.setAction(WebService.ACTION_GLOBALSEARCH);
		serviceIntent.putExtra(WebService.EXTRA_REQUESTID, "globalsearch");
		// Reads the sport ID that newInstance stored under "sportid", so the fragment must be
		// created through newInstance.
		serviceIntent.putExtra(WebService.EXTRA_SPORTID, args.getInt("sportid"));
		serviceIntent.putExtra(WebService.EXTRA_SEARCHQUERY, mQuery);
		
		getActivity().startService(serviceIntent);
	}

	/**
	 * Stores the sport ID for filtering queries and requests, and the sport name for the search
	 * box hint.
	 */
	public static Fragment newInstance(int sportId, String sportName) {
		GlobalSearchFragment fragment = new GlobalSearchFragment();
		Bundle args = new Bundle();
		
		args.putInt("sportid", sportId);
		args.putString("sportname", sportName);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSearchDelayHandler = new Handler();
		mMergeAdapter = new MergeAdapter();
		mNoResultsGraphicHelper = new ConnectionInfoGraphicHelper();
		
		// Needed for onCreateOptionsMenu to be called, which is where mSearchView is created.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPause() {
		if(mSearchView != null) {
			// Clears the "Loading..." indicator so it is not left running while the fragment is
			// paused.
			mSearchView.endAllProgressSections();
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// A search still waiting out the typing delay would otherwise run once the fragment is gone.
		mSearchDelayHandler.removeCallbacks(mSearchRunnable);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		
		view = inflater.inflate(R.layout.search_fragment_view, container, false);
		showSearchMessage(view);
		
		ListView listView = (ListView) view.findViewById(R.id.listViewSearchResults);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard only when the user drags the list, not during fling or
				// programmatic scrolls.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && mSearchView != null) {
					mSearchView.hideKeyboard();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restores the query after rotation. This runs after onCreateView, so the hint message
			// shown there is still the initial state.
			mQuery = savedInstanceState.getString("query");
		}
		
		// Attach a click listener to the "No results found" text view so we can re-submit the 
		// last search query when a connection error occurs.
		TextView resultsNotFoundTextView = (TextView) getView().findViewById(R.id.textViewResultsNotFound);
		resultsNotFoundTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap retries only after a connection error. On a plain "no results" the tap
				// does nothing.
				if (mNoResultsGraphicHelper.wasLastWebServiceResponseAnError()) {
					// Posted rather than run directly, so the retry goes through the same path as
					// a normal search.
					v.post(mSearchRunnable);
				}
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("query", mQuery);
	}
	
	/**
	 * Displays a text view on screen advising the user to type a search query in.
	 * 
	 * @param view The root view of the fragment.
	 */
	private void showSearchMessage(View view) {
		TextView messageText;
		
		messageText = (TextView) view.findViewById(R.id.textViewResultsNotFound);
		messageText.setText(R.string.search_hint_label);
		messageText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds a search view to the ABS action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem menuItem;
		Bundle args;
		
		inflater.inflate(R.menu.search_menu, menu);
		
		menuItem = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView) menuItem.getActionView();
		
		if (mSearchView != null) {
			args = this.getArguments();
			mSearchView.setQueryHint(args.getString("sportname"));
			mSearchView.setOnQueryTextListener(this);
			// Puts the restored query back into the search box after rotation.
			mSearchView.setSearchQuery(mQuery);
			mSearchView.requestSearchFocus();
		}
	}

	/**
	 * SearchView event handler for when the user presses the search button on the soft keyboard.
	 * 
	 * @param newText The new search text entered by the user.
	 */
	public void onQueryTextSubmit(String newText) {
		// Cancels any pending delayed search so a submit sends one immediate request, not a second
		// one after the delay.
		mSearchDelayHandler.removeCallbacks(mSearchRunnable);
		mSearchDelayHandler.post(mSearchRunnable);
	}

	/**
	 * SearchView event handler for when the search text has changed.
	 * 
	 * @param newText The new search text entered by the user.
	 */
	public void onQueryTextChange(String newText) {	
		mQuery = newText;
		
		// An empty query clears the results instead of searching. The check on the team adapter
		// skips the reset when no results have loaded yet.
		if (newText.length() == 0) {
			if (mTeamSearchCursorAdapter != null)  {
				// Remove all pending search requests
				mSearchDelayHandler.removeCallbacks(mSearchRunnable);
				
				mTeamSearchCursorAdapter.swapCursor(null);
				mCompSearchCursorAdapter.swapCursor(null);
				mAssocSearchCursorAdapter.swapCursor(null);
				
				showSearchMessage(getView());
				
				toggleHeaderVisibility();
			}
		} else {
			// The local database is queried at once for quick results. The delayed web call
			// refreshes the data later.
			getLoaderManager().restartLoader(TEAM_QUERY_ID, null, GlobalSearchFragment.this);
			getLoaderManager().restartLoader(COMP_QUERY_ID, null, GlobalSearchFragment.this);
			getLoaderManager().restartLoader(ASSOC_QUERY_ID, null, GlobalSearchFragment.this);
			
			// Remove all pending search requests and post a new search request  
			mSearchDelayHandler.removeCallbacks(mSearchRunnable);
			mSearchDelayHandler.postDelayed(mSearchRunnable, SEARCH_TYPEDELAY);
		}
	}
	
	/**
	 * Loader to query the ContentProvider for search results to display in
	 * a list view.
	 * 
	 * @param id ID of the loader, used to differentiate this loader from all other loaders. This
	 * is necessary to differentiate between the different search result types and to identify
	 * what type of cursor adapter to use for each result type.
	 * @return Returns a CursorLoader
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		Bundle bundle = this.getArguments();
		String[] projection = null;
		
		// All three queries match the name at its start, after any space, or after " (". For
		// example, "Eag" matches "Eagles", "West Eagles" and "Club (Eagles)".
		if (id == ASSOC_QUERY_ID) {
			cursorLoader = new CursorLoader(
					this.getActivity(), 
					SportingPulseContentContract.ASSOCIATION_URI, 
					projection,
					"fk_sport_id=? AND (" + 	//sport
					"name like ? or " + 		// search at beginning
					"name like ? or " +  		// search after space
					"name like ?)",			// search after " ("
					new String[]{Integer.toString(bundle.getInt("sportid")), mQuery + "%", "% " + mQuery + "%", "% (" + mQuery + "%"},
					"name");						// sort by name
			
		} else 
			if (id == COMP_QUERY_ID) {
				
			cursorLoader = new CursorLoader(
					this.getActivity(), 
					SportingPulseContentContract.COMPETITION_SEARCH_URI, 
					projection,
					"sport_id=? AND (" + 		//sport
					"name like ? or " + 		// search at beginning
					"name like ? or " +  		// search after space
					"name like ?)",			// search after " ("
					new String[]{Integer.toString(bundle.getInt("sportid")), mQuery + "%", "% " + mQuery + "%", "% (" + mQuery + "%"},
					"name");						// sort by name
				
		} else {
			cursorLoader = new CursorLoader(
					this.getActivity(), 
					SportingPulseContentContract.TEAM_SEARCH_URI, 
					projection,
					"sport_id=? AND (" + //sport
					"name like ? or " + 		// search at beginning
					"name like ? or " +  	// search after space
					"name like ?)",			// search after " ("
					new String[]{Integer.toString(bundle.getInt("sportid")), mQuery + "%", "% " + mQuery + "%", "% (" + mQuery + "%"},
					"name"); // sort by name
		}
		
		return cursorLoader;
	}
	
	/**
	 * Callback from the CursorLoader fired when the result of a query is ready to be returned.
	 * 
	 * @param loader The loader returning the result.
	 * @param resultCursor The result of the query.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor resultCursor) {
		ListView listView;
		boolean areAdaptersPopulated;
		
		// Drops loads that finish after the query was cleared, so cleared results do not come
		// back.
		if ((mQuery == null) || (mQuery.length() == 0)) return;
		
		if (loader.getId() == TEAM_QUERY_ID) {
			if (mTeamSearchCursorAdapter == null) {
				mTeamSearchCursorAdapter = new TeamSearchCursorAdapter(this.getActivity(), resultCursor);
			} else {
				mTeamSearchCursorAdapter.swapCursor(resultCursor);
			}
		} else if (loader.getId() == COMP_QUERY_ID) {
			if (mCompSearchCursorAdapter == null) {
				mCompSearchCursorAdapter = new CompSearchCursorAdapter(this.getActivity(), resultCursor);
			} else {
				mCompSearchCursorAdapter.swapCursor(resultCursor);
			}
		} else if (loader.getId() == ASSOC_QUERY_ID) {
			if (mAssocSearchCursorAdapter == null) {
				mAssocSearchCursorAdapter = new AssocSearchCursorAdapter(this.getActivity(), resultCursor);
			} else {
				mAssocSearchCursorAdapter.swapCursor(resultCursor);
			}
		}
				
		// The merge adapter is built only once all three adapters exist, because its section order
		// and the header indexes need every section present.
		areAdaptersPopulated = ((mTeamSearchCursorAdapter != null) && (mCompSearchCursorAdapter != null) && (mAssocSearchCursorAdapter != null));
		
		if (areAdaptersPopulated) {
			// Build once. Later loads only swap cursors inside the existing adapters.
			if (mMergeAdapter.getAdapterCount() == 0) {
				this.buildMergeAdapter();	
				
				listView = (ListView) this.getView().findViewById(R.id.listViewSearchResults);
				listView.setFastScrollEnabled(true);
				listView.setAdapter(mMergeAdapter);
				
				listView.setOnItemClickListener(this);
			}
		}
		
		if (areAdaptersPopulated) {
			toggleHeaderVisibility();
		}
		
		// canDisplayMessageGraphic changes state, so it is called once here to choose between the
		// message and hiding it.
		if (mNoResultsGraphicHelper.canDisplayMessageGraphic()) {
			TextView messageText = (TextView) getView().findViewById(R.id.textViewResultsNotFound);
			messageText.setVisibility(View.VISIBLE);
			if (mNoResultsGraphicHelper.wasLastWebServiceResponseAnError()) {
				messageText.setText(R.string.connection_error_label);
			} else {
				messageText.setText(R.string.no_results_label);
			}
		} else if (mMergeAdapter.getCount() > 0) {
			this.getView().findViewById(R.id.textViewResultsNotFound).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Adds the list section views to the merge adapter controlling the list of search results.
	 */
	private void buildMergeAdapter() {
		mMergeAdapter.addAdapter(this.getHeaderViewAdapter(R.string.assoc_title));
		mMergeAdapter.addAdapter(mAssocSearchCursorAdapter);
		
		mMergeAdapter.addAdapter(this.getHeaderViewAdapter(R.string.comp_title));
		
		mMergeAdapter.addAdapter(mCompSearchCursorAdapter);
		
		mMergeAdapter.addAdapter(this.getHeaderViewAdapter(R.string.team_title));
		mMergeAdapter.addAdapter(mTeamSearchCursorAdapter);
	}
	
	/**
	 * Hides section headers in the list view if the cursor returned for that section does not
	 * contain any rows.
	 */
	private void toggleHeaderVisibility() {
		View headerView;
		
		// Get header for associations and hide it if the cursor is uninitialized or empty
		headerView = (View)mMergeAdapter.getAdapter(0).getItem(0); // assoc header
		if (mAssocSearchCursorAdapter.getCount() > 0) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
		
		// Comp header
		headerView = (View)mMergeAdapter.getAdapter(2).getItem(0);
		if (mCompSearchCursorAdapter.getCount() > 0) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
		
		// Team header
		headerView = (View)mMergeAdapter.getAdapter(4).getItem(0);
		if (mTeamSearchCursorAdapter.getCount() > 0) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
		
		// Notifies the list so the header visibility changes are redrawn.
		mMergeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds a search section header adapter that is added to the merge adapter.
	 * 
	 * @param resID Resource ID of the string associated with the header.
	 * @return Returns a section header adapter.
	 */
	private ViewAdapter getHeaderViewAdapter(int resID) {
		View headerLayout;
		TextView textView;
		ViewAdapter adapter;
		
		// Inflated with no parent because the header is given to a ViewAdapter, not attached to a
		// layout.
		headerLayout = getActivity().getLayoutInflater().inflate(R.layout.globalsearch_sectionheader_view, null);
		
		textView = (TextView) headerLayout.findViewById(R.id.textViewHeaderTitle);
		textView.setText(resID);
		
		adapter = new ViewAdapter();
		adapter.addView(headerLayout, false);
		
		return adapter;
	}

	/**
	 * Swaps all cursors out when a loader is reset.
	 * 
	 * @param loader The loader resetting its data. 
	 */
	public void onLoaderReset(Loader<Cursor> loader) {
		mAssocSearchCursorAdapter.swapCursor(null);
		mCompSearchCursorAdapter.swapCursor(null);
		mTeamSearchCursorAdapter.swapCursor(null);
	}
	
	/**
	 * Handles item clicks based on the type of object clicked (team, comp or assoc) 
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CursorAdapter adapter;
		Cursor cursor;
		
		mSearchView.hideKeyboard();
		
		// position counts across the whole merged list, headers included. The cast is for result
		// rows; header rows pass none of the type checks below.
		adapter = (CursorAdapter)mMergeAdapter.getAdapterForItemPosition(position);
		cursor = (Cursor)mMergeAdapter.getItem(position);
		
		if (adapter instanceof TeamSearchCursorAdapter) {
			int compId = cursor.getInt(SportingPulseContentContract.TeamSearchView.COMP_ID_INDEX);
			String teamName = cursor.getString(SportingPulseContentContract.TeamSearchView.NAME_INDEX);
			String compName = cursor.getString(SportingPulseContentContract.TeamSearchView.COMP_NAME_INDEX);
			int teamId = cursor.getInt(SportingPulseContentContract.TeamSearchView.ID_INDEX);
			
            launchTeamInfoActivity(compId, teamName, compName, teamId);
		} else if (adapter instanceof CompSearchCursorAdapter) {
			// Launch the filtered competition search activity
			int entityId = cursor.getInt(SportingPulseContentContract.CompSearchView.ID_INDEX);
			String entityName = cursor.getString(SportingPulseContentContract.CompSearchView.NAME_INDEX);
			
			launchSearchActivity(this.getArguments().getInt("sportid"), entityId, entityName, SearchActivity.SearchType.COMPETITION);
		} else if (adapter instanceof AssocSearchCursorAdapter) {
			// Launch the filtered association search activity
			int entityId = cursor.getInt(SportingPulseContentContract.Associations.ID_INDEX);
			String entityName = cursor.getString(SportingPulseContentContract.Associations.NAME_INDEX);
			
			launchSearchActivity(this.getArguments().getInt("sportid"), entityId, entityName, SearchActivity.SearchType.ASSOCIATION);
		}
	}
	
	/**
	 * Launches a team info activity.
	 * 
	 * @param compId Team competition ID
	 * @param teamName Name of the team
	 * @param compName Name of the competition the team is registered in
	 * @param teamId ID of the team
	 */
	private void launchTeamInfoActivity(int compId, String teamName, String compName, int teamId) {
		Intent intent;
		
		// Analytics
		EasyTracker.getTracker().sendEvent(
				this.getString(R.string.analytics_category), 
				this.getString(R.string.analytics_action_global_search), 
				this.getString(R.string.analytics_label_global_team), 
				-1L);
		
        intent = new Intent(this.getActivity(), TeamInfoActivity.class);
        intent.putExtra(TeamInfoActivity.EXTRA_SPORT_ID, this.getArguments().getInt("sportid"));
        intent.putExtra(TeamInfoActivity.EXTRA_COMP_ID, compId);
        intent.putExtra(TeamInfoActivity.EXTRA_TEAM_NAME, teamName);
        intent.putExtra(TeamInfoActivity.EXTRA_TEAM_ID, teamId);
        intent.putExtra(TeamInfoActivity.EXTRA_COMP_NAME, compName);
        
        this.startActivity(intent);
	}
	
	/**
	 * Launches the filtered search activity.
	 * 
	 * @param sportId ID of the selected sport
	 * @param entityId Entity ID
	 * @param entityName Entity name
	 * @param searchType Search type
	 */
	private void launchSearchActivity(int sportId, int entityId, String entityName, SearchActivity.SearchType searchType) {
		Intent intent; 
		// Stays "" for any search type other than ASSOCIATION or COMPETITION.
		String analyticsLabel = ""; // For Google analytics
		
		// Generate the label dynamically based on the search type
		switch (searchType) {
			case ASSOCIATION:
				analyticsLabel = this.getString(R.string.analytics_label_global_assoc);
				break;
			case COMPETITION:
				analyticsLabel = this.getString(R.string.analytics_label_global_comp);
				break;
		}
		
		// Analytics
		EasyTracker.getTracker().sendEvent(
				this.getString(R.string.analytics_category), 
				this.getString(R.string.analytics_action_global_search), 
				analyticsLabel, 
				-1L);
		
		intent = new Intent(this.getActivity(), SearchActivity.class);
        intent.putExtra(SearchActivity.EXTRA_SPORT_ID, sportId);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, entityName);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, entityId);
        intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, searchType);
        
		this.startActivity(intent);
	}

	/**
	 * Handles a web service request for fetching global search results.
	 * 
	 * @param requestId Request ID
	 * @param responseStatus Status code of the web service response.
	 */
	@Override
	protected boolean onServiceResponse(String requestId, WebServiceResponseStatus responseStatus) {
		// Results are read back through the loaders, not from the response.
		if (requestId.equals("globalsearch")) {
			mNoResultsGraphicHelper.onWebServiceResultsReturned();
			
			// Have the cursor adapters re-query the database
			getLoaderManager().restartLoader(TEAM_QUERY_ID, null, GlobalSearchFragment.this);
			getLoaderManager().restartLoader(COMP_QUERY_ID, null, GlobalSearchFragment.this);
			getLoaderManager().restartLoader(ASSOC_QUERY_ID, null, GlobalSearchFragment.this);
			
			// Returns false even after handling this request.
			return false;
		}
		
		return false;
	}

	/**
	 * Handles web service errors for the global search web service request. 
	 * 
	 * @param requestId Request ID
	 * @param e Exception thrown.
	 */
	@Override
	protected boolean onServiceError(String requestId, Exception e) {
		TextView messageText;
		
		// Only errors from the global search request change the counter. The message check below
		// still runs for any request.
		if (requestId.equals("globalsearch")) {
			mNoResultsGraphicHelper.onWebServiceErrorReturned();
		}
		
		if (mNoResultsGraphicHelper.canDisplayMessageGraphic()) {
			messageText = (TextView) getView().findViewById(R.id.textViewResultsNotFound);
			messageText.setVisibility(View.VISIBLE);
			if (mNoResultsGraphicHelper.wasLastWebServiceResponseAnError()) {
				messageText.setText(R.string.connection_error_label);
			} else {
				messageText.setText(R.string.no_results_label);
			}
		}
		
		return false;
	}
	
	/**
	 * A helper class to broker the display of the "no results found" graphic and the search view's
	 * animated "Loading..." graphic. It determines when the "no results found" graphic or the loading
	 * graphic should be displayed, given the current state of the web services. 
	 */
	private class ConnectionInfoGraphicHelper {
		private boolean _isActive = false;
		private int _pendingWebServiceCalls = 0;
		private boolean _lastCallWasError = false;
		
		/**
		 * Forwards a call to the search view to display the "Loading..." graphic and keep track of
		 * how many web service calls have been initiated but not yet handled.
		 */
		public void onWebserviceActive() {
			mSearchView.startProgressSection();
			_isActive = true;
			// One increment per request. The result and error handlers each decrement it once.
			_pendingWebServiceCalls++;
		}
		
		/**
		 * Forwards a call to the search view to hide the "Loading..." graphic and keep track of
		 * how many web service calls have been initiated but not yet handled.
		 */
		public void onWebServiceResultsReturned() {
			mSearchView.endProgressSection();
			_pendingWebServiceCalls--;
			_lastCallWasError = false;
		}
		
		/**
		 * Forwards a call to the search view to hide the "Loading..." graphic and keep track of
		 * how many web service calls have been initiated but not yet handled.
		 */
		public void onWebServiceErrorReturned() {
			mSearchView.endProgressSection();
			_pendingWebServiceCalls--;
			_lastCallWasError = true;
		}
		
		/**
		 * Determines whether the "no results found" graphic should be displayed. This graphic should
		 * be displayed when all web services have completed execution and no search results were returned
		 * from the service call.
		 * 
		 * @return Returns true if the "no results found" graphic can be displayed, false otherwise.
		 */
		public boolean canDisplayMessageGraphic() {
			boolean result = false;
			// _isActive stops the message before any search has run. Clearing it below means the
			// message shows once per batch of calls: a second call returns false until a new
			// request starts.
			boolean allWebCallsFinished = _pendingWebServiceCalls == 0 && _isActive;
			
			if (allWebCallsFinished) {
				_isActive = false;
			}
			
			// the message image can only be displayed when all web calls have finished
			// and when the merge adapter is empty (e.g.: no search results were found)
			result = allWebCallsFinished && mMergeAdapter.getCount() == 0;
			
			return result;
		}
		
		public boolean wasLastWebServiceResponseAnError() {
			return _lastCallWasError;
		}
	}
}
