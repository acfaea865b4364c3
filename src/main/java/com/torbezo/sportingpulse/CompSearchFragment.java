/*
 * Searches the competitions of one association, showing results from the content provider in a
 * list while a web-service request fetches the latest competitions. onActivityCreated starts the
 * local cursor loader and then sends the web-service request; onCreateLoader builds the query from
 * the base class's current search text and entity id. Each load creates or refreshes the list
 * adapter and shows a no-results or connection-error label when the cursor is empty. Tapping a
 * result opens SearchActivity again with the chosen competition as the new entity.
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

import com.torbezo.sportingpulse.data.CompResultsCursorAdapter;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.lib.WebSearchFragment;
import com.google.analytics.tracking.android.EasyTracker;

public class CompSearchFragment extends WebSearchFragment implements 
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Created on the first load, so it is null until then; getCursorAdapter hands this same field
     * to the base class.
     */
    private CompResultsCursorAdapter mAdapter;
  
    /**
     * Search arguments are stored through the base class, which supplies getSportId, getEntityId
     * and getEntityName later.
     */
    public static Fragment newInstance(int sportId, int entityId, String entityName) {
        WebSearchFragment compSearchFrag = new CompSearchFragment();
        compSearchFrag.setSearchArguments(sportId, entityId, entityName);

        return compSearchFrag;
    }
    
    /**
     * Builds an explicit intent to WebService with the competition-search action, the association
     * id and the current query text.
     */
    @Override
    protected void requestSearchResultsFromWebService(String requestId) {
        Intent searchIntent = new Intent(getActivity(), WebService.class);
        searchIntent.setAction(WebService.ACTION_COMPSEARCH);
        searchIntent.putExtra(WebService.EXTRA_REQUESTID, getSearchResultsRequestId());
        searchIntent.putExtra(WebService.EXTRA_ASSOCID, getEntityId());
        searchIntent.putExtra(WebService.EXTRA_SEARCHQUERY, getSearchQuery());
        getActivity().startService(searchIntent);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(getSearchQueryId(), null, this); 
        // Sets off the call to the web service to retrieve the latest list of competitions from the server.
        requestSearchResultsFromWebService(getSearchResultsRequestId());
    }
    
    @Override
    protected LoaderManager.LoaderCallbacks<Cursor> getSearchResultsLoaderCallback() {
        return this;
    }
    
    /**
     * This request id is the one put on the web-service intent.
     */
    @Override
    protected String getSearchResultsRequestId() {
        return "compsearch";
    }
    
    @Override
    protected int getSearchQueryId() {
        // Loader id that onActivityCreated passes to initLoader.
        return 1;
    }
    
    @Override
    protected String getSearchHint() {
        return getEntityName();
    }
    
    @Override
    protected CursorAdapter getCursorAdapter() {
        return mAdapter;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader (int id, Bundle bundle) {
        // Retrieve a reference to the cursor loader and return it.
        String searchQuery = getSearchQuery();
        String selection;
        String[] selectionArgs;
        // Empty search text lists every competition of the association except the one named
        // 'Undecided'.
        if (getSearchQuery().length() == 0) {
            selection = "fk_assoc_id=? and name != 'Undecided'";
            selectionArgs = new String[] { Integer.toString(getEntityId())};
        } else {
            selection = "fk_assoc_id=? AND (name like ? or name like ? or name like ? or name like ?)";
            // Four LIKE patterns match the text at the start of the name, at the start of any
            // later space-separated word, or straight after an opening parenthesis at either of
            // those places; for the text "Sen" that matches "Senior", "Mens Senior", "(Senior)"
            // and "Div 1 (Senior)".
            selectionArgs = new String[] { Integer.toString(getEntityId()), searchQuery + "%", "% " + searchQuery + "%", "(" + searchQuery + "%" ,"% (" + searchQuery + "%"};
        }
        CursorLoader compListLoader = new CursorLoader(getActivity(), 
                                                       SportingPulseContentContract.COMPETITION_URI, null, selection, selectionArgs, "name");
        return compListLoader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter == null) {
            mAdapter = new CompResultsCursorAdapter(getActivity(), data);
            // The list is looked up in the activity and wired once; later loads only swap the
            // cursor.
            ListView listView = (ListView)getActivity().findViewById(R.id.listViewSearchResults);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            listView.setFastScrollEnabled(true);
        } else {
            mAdapter.swapCursor(data);
        }
        
        TextView noResults = (TextView)getView().findViewById(R.id.textViewResultsNotFound);
        // An empty result is labelled as a connection error if the base class recorded one,
        // otherwise as no results.
        if (data.getCount() == 0) {
            noResults.setVisibility(View.VISIBLE);
            if (hasConnectionErrorOccurred()) {
                noResults.setText(R.string.connection_error_label);
            } else {
                noResults.setText(R.string.no_results_label);
            }
            
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            noResults.setVisibility(View.INVISIBLE);
        }
    }    
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int selectedItem, long id) {
         hideKeyboard(); // Ensures the soft-keyboard isn't showing since the user has now made a selection.
         EasyTracker.getTracker().sendEvent(getString(R.string.analytics_category), 
                                            getString(R.string.analytics_action_comp_search), 
                                            getString(R.string.analytics_label_comp_comp), -1L);
         
         // The clicked position selects the adapter row, whose id and name columns describe the
         // competition.
         Cursor cursor = (Cursor)mAdapter.getItem(selectedItem);
         int compPKey = cursor.getInt(SportingPulseContentContract.Competitions.ID_INDEX);
         String compName = cursor.getString(SportingPulseContentContract.Competitions.NAME_INDEX);
          
         // The same sport id is kept while the competition becomes the entity searched next,
         // tagged with the COMPETITION search type.
         Intent intent = new Intent(getActivity(), SearchActivity.class);
         intent.putExtra(SearchActivity.EXTRA_SPORT_ID, this.getSportId());
         intent.putExtra(SearchActivity.EXTRA_ENTITY_NAME, compName);
         intent.putExtra(SearchActivity.EXTRA_ENTITY_ID, compPKey);
         intent.putExtra(SearchActivity.EXTRA_ENTITY_TYPE, SearchActivity.SearchType.COMPETITION);
         startActivity(intent);
    }
}
