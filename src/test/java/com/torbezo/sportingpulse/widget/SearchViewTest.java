/*
 * Checks that SearchView counts open progress sections: the indicator is expected to show while
 * the count is above zero and to hide when it falls back to zero.
 */
package com.torbezo.sportingpulse.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torbezo.sportingpulse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search box's "searching" indicator stays up until every started search has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    @Test
    public void theProgressShowsUntilEachStartedSectionHasEnded() {
        SearchView searchView = new SearchView(RuntimeEnvironment.getApplication());
        View progress = searchView.findViewById(R.id.progressBarSearching);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        searchView.startProgressSection();
        searchView.startProgressSection();
        searchView.endProgressSection();
        assertEquals(View.VISIBLE, progress.getVisibility());
        searchView.endProgressSection();
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // An end with no open section is expected not to push the count below zero, since a single
        // start afterwards shows the indicator again.
        searchView.endProgressSection();
        searchView.startProgressSection();
        assertEquals(View.VISIBLE, progress.getVisibility());
        searchView.startProgressSection();
        // Clears any number of open sections at once.
        searchView.endAllProgressSections();
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }
}
