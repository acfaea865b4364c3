/*
 * Hosts one search fragment, chosen by the entity type in the launching Intent, and puts the
 * sport's icon in the action bar as the logo. onCreate reads the entity id, optional sport id,
 * type and name extras, then builds a global, competition or team search fragment for the SPORT,
 * ASSOCIATION or COMPETITION type. The fragment is added only on a fresh start, since after
 * recreation the fragment manager restores it. The Up button returns to SportingPulseActivity, and
 * both web service callbacks return false so responses are left to the child fragment.
 */
package com.torbezo.sportingpulse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.SportIconLookup;
import com.torbezo.sportingpulse.lib.WebServiceFragmentActivity;

public class SearchActivity extends WebServiceFragmentActivity {

    /**
     * These four keys name the Intent extras a caller sets; SportingPulseActivity supplies the
     * type, id and name, and the sport id may be left out.
     */
    public static final String EXTRA_SPORT_ID = "41b0189759cd4eb59af8b1c05c86aef9";
    public static final String EXTRA_ENTITY_ID = "0284f6c0c38f4c7a825d9c944f45de64";
    public static final String EXTRA_ENTITY_TYPE = "fe725ef4e8324bcd987dfe1cfe5148fb";
    public static final String EXTRA_ENTITY_NAME = "28dcc223b9fb4dc793bf47e390760de8";

    public static enum SearchType { COMPETITION, ASSOCIATION, SPORT };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_view);

        // The entityId is the id of the most relevant object
        int entityId = getIntent().getIntExtra(EXTRA_ENTITY_ID, -1);
        // Falls back to the entity id when no sport id is supplied
        int sportId = getIntent().getIntExtra(EXTRA_SPORT_ID, entityId);

        // On recreation the previously committed fragment is restored into the frame, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            SearchType entityType = (SearchType)getIntent().getSerializableExtra(EXTRA_ENTITY_TYPE);
            String entityName = getIntent().getStringExtra(EXTRA_ENTITY_NAME);

            Fragment fragment = null;
            // A SPORT search passes only the entity id, which is the sport itself; the other two
            // types also pass the sport id. Example: type COMPETITION with entity id 12 and no
            // sport id gives sportId 12, so TeamSearchFragment receives (12, 12, name).
            switch (entityType) {
                case SPORT:
                    fragment = GlobalSearchFragment.newInstance(entityId, entityName);
                    break;
                case ASSOCIATION:
                    fragment = CompSearchFragment.newInstance(sportId, entityId, entityName);
                    break;
                case COMPETITION:
                    fragment = TeamSearchFragment.newInstance(sportId, entityId, entityName);
                    break;
                default:
                    throw new IllegalStateException("Unrecognised search type");
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameLayoutSearchFragment, fragment);
            transaction.commit();
        }

        //Prevent plain text title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Enable back button 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Add in the logo for the current sport
        SportIconLookup iconLookup = new SportIconLookup(this);
        // The icon is looked up from sportId, so a SPORT search with no sport extra uses its
        // entity id here.
        Drawable actionbarLogo = getResources().getDrawable(iconLookup.lookupSportIconResId(sportId));
        getSupportActionBar().setLogo(actionbarLogo);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasActionHandled = false;
        if (item.getItemId() == android.R.id.home) {
            //Return to launch activity, force re-creation
            Intent intent = new Intent(this, SportingPulseActivity.class);
            // CLEAR_TOP finishes any activities above an existing SportingPulseActivity in the
            // task, so Back from there does not return to this search.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            wasActionHandled = true;
        } 

        // Any item other than home returns false here without reaching the superclass.
        return wasActionHandled;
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
