/*
 * A base search screen that shows local results from a loader and refreshes them from a web
 * service. Each keystroke stores the query and reloads local results at once. After 500 ms without
 * more typing, mSearchRunnable shows progress in the action-bar SearchView and asks the subclass
 * to send a web request; submitting runs it without the delay. When the activity relays the
 * matching response, the loader restarts. On an error, a flag lets a tap on the not-found text
 * retry. Subclasses supply the request id, loader callbacks, adapter and hint.
 */
package com.torbezo.sportingpulse.lib;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torbezo.sportingpulse.R;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.widget.SearchView;

public abstract class WebSearchFragment extends WebServiceFragment implements SearchView.OnQueryTextListener {
	
	/**
	 * Milliseconds of typing pause before a web search is sent.
	 */
	private static final long SEARCH_TYPEDELAY = 500;
	
	private Handler mSearchDelayHandler;
	private SearchView mSearchView;
			
	private String mQuery = "";
	private boolean mConnectionErrorOccurred = false;
	
	/**
	 * Typing and submit remove any pending copy before posting, so only the latest of those posts
	 * runs.
	 */
	private Runnable mSearchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// mSearchView is assigned in onCreateOptionsMenu, so the menu must exist before this
			// fires.
			mSearchView.startProgressSection();
			requestSearchResultsFromWebService(getSearchResultsRequestId());
		}				
	};

		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mSearchDelayHandler = new Handler();
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the text saved in onSaveInstanceState; onCreateOptionsMenu writes mQuery
			// back into the SearchView.
			mQuery = savedInstanceState.getString("query");
		}
		
		TextView resultsNotFoundTextView = (TextView)getView().findViewById(R.id.textViewResultsNotFound);
		resultsNotFoundTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap retries only after a failed request; otherwise the not-found text ignores
				// taps.
				if (mConnectionErrorOccurred)
				{
					view.post(mSearchRunnable);
				}				
			}			
		});		
	}
	
	public void setSearchArguments(int sportId, int entityId, String entityName)
	{
		// The getters below read these keys, so this must run before any of them is called.
		Bundle args = new Bundle();
		args.putInt("sportid", sportId);
		args.putString("name", entityName);
		args.putInt("entityid", entityId);
		this.setArguments(args);
	}	

	@Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putString("query", mQuery);
    }		
	
	@Override
	public void onPause()
	{
		if (mSearchView != null)
		{
			// Clears progress left by searches that are still in flight when the screen is left.
			mSearchView.endAllProgressSections();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// A search still waiting out the typing delay would otherwise run once the fragment is gone.
		mSearchDelayHandler.removeCallbacks(mSearchRunnable);
		super.onDestroy();
	}
	
	public int getSportId()
	{
		return getArguments().getInt("sportid");
	}
	
	public String getEntityName()
	{
		return getArguments().getString("name");
	}
	
	public int getEntityId()
	{
		return getArguments().getInt("entityid");
	}
	
	public void hideKeyboard()
	{
		mSearchView.hideKeyboard();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		View result = inflater.inflate(R.layout.search_fragment_view, container, false);
		ListView lv = (ListView) result.findViewById(R.id.listViewSearchResults);
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Hides the keyboard only when the user starts dragging the list, not on flings or
				// when the list goes idle.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mSearchView != null)
				{				
					mSearchView.hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}			
		});
		
		return result;
	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.search_menu, menu);
					
		MenuItem searchMenuItem = menu.findItem(R.id.menu_search);		
		mSearchView = (SearchView) searchMenuItem.getActionView();		
		
		if (mSearchView != null)
		{
			mSearchView.setQueryHint(getSearchHint());
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setSearchQuery(mQuery);
		}		
	}	

	protected String getSearchQuery()
	{
		return mQuery;
	}
	
	protected boolean hasConnectionErrorOccurred()
	{
		return mConnectionErrorOccurred;
	}
		
	protected abstract String getSearchHint();	
	protected abstract int getSearchQueryId();
	protected abstract String getSearchResultsRequestId();
	protected abstract void requestSearchResultsFromWebService(String requestId);
	protected abstract LoaderManager.LoaderCallbacks<Cursor> getSearchResultsLoaderCallback();
	protected abstract CursorAdapter getCursorAdapter();
	
	@Override
	public void onQueryTextSubmit(String query)
	{
		mSearchDelayHandler.removeCallbacks(mSearchRunnable);
		mSearchDelayHandler.post(mSearchRunnable);					
	}

	@Override
	public void onQueryTextChange(String newText) {
		
		mQuery = newText;
		
		// Clearing the text cancels a pending web search and only reloads local results, and only
		// once a subclass adapter exists.
		if (newText.length() == 0)
		{
			if (getCursorAdapter() != null)
			{
				mSearchDelayHandler.removeCallbacks(mSearchRunnable);
				getLoaderManager().restartLoader(getSearchQueryId(), null, getSearchResultsLoaderCallback());
			}
		}		
		else
		{	
			// Local results reload on every keystroke, but the web request waits for a pause. For
			// example, typing "abc" quickly posts and cancels the runnable twice, and a single
			// request goes out 500 ms after the last key.
			getLoaderManager().restartLoader(getSearchQueryId(), null, getSearchResultsLoaderCallback());		
			
			mSearchDelayHandler.removeCallbacks(mSearchRunnable);
			mSearchDelayHandler.postDelayed(mSearchRunnable, SEARCH_TYPEDELAY);		
		}
	}
	
	@Override
	protected boolean onServiceResponse(String requestId,
			WebServiceResponseStatus status)
	{
		boolean handled = false;
		
		// Only this subclass's own request id is handled; other ids return false, so the activity
		// can offer them to other fragments.
		if (requestId.equals(getSearchResultsRequestId()))
		{
			mConnectionErrorOccurred = false;				
			mSearchView.endProgressSection();				
			// Restarting the loader rereads the results now that the request has finished.
			getLoaderManager().restartLoader(getSearchQueryId(), null, getSearchResultsLoaderCallback());
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	protected boolean onServiceError(String requestId, Exception exception)
	{
		boolean handled = false;
		
		if (requestId.equals(getSearchResultsRequestId()))
		{
			// Stays true until the next successful response, so the retry tap remains active until
			// then.
			mConnectionErrorOccurred = true;
			mSearchView.endProgressSection();
			handled = true;
		}
		
		return handled;
	}
}
