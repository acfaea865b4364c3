/*
 * Checks, under Robolectric, how MergeAdapter maps list positions onto its sections. It also
 * checks that replaceAdapter swaps only a placeholder for an adapter with the same view type
 * count, and that ViewAdapter skips gone views and rejects views once its types have been read.
 */
package com.torbezo.common.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 11: MergeAdapter's sections (a placeholder section replaced through replaceAdapter among
 * them) and ViewAdapter's views.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void aMergeAdapterMapsPositionsOntoItsSectionsAndReplacesAPlaceholder() {
        // A header of one view whose false flag makes it disabled; it takes position 0.
        ViewAdapter header = new ViewAdapter(new TextView(mContext), false);
        ArrayAdapter<String> rows = rows("a", "b");
        MergeAdapter merge = new MergeAdapter();
        merge.addAdapter(header);
        merge.addAdapter(new PlaceHolderAdapter());
        merge.addAdapter(rows);
        // An array so the anonymous observer can increment it; it counts the change notifications
        // that MergeAdapter forwards.
        final int[] changes = {0};
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // Header 1 row, placeholder 0 rows and rows 2 give 3, so position 2 is the second row,
        // "b".
        assertEquals(3, merge.getCount());
        assertSame(header.getItem(0), merge.getItem(0));
        assertEquals("b", merge.getItem(2));
        assertSame(rows, merge.getAdapterForItemPosition(2));
        // Position 3 is past the end, so no section owns it.
        assertNull(merge.getAdapterForItemPosition(3));
        assertFalse(merge.isEnabled(0));
        assertTrue(merge.isEnabled(1));
        // One type each for the header, the placeholder and the rows section.
        assertEquals(3, merge.getViewTypeCount());
        // Position 1 is the rows section's type 0, shifted by the 2 types of the sections before
        // it.
        assertEquals(2, merge.getItemViewType(1));
        assertEquals(AdapterView.ITEM_VIEW_TYPE_IGNORE, merge.getItemViewType(3));
        assertEquals("b", ((TextView) merge.getView(2, null, null)).getText().toString());

        // ArrayAdapter.add notifies its observers, and the merge passes that on as change number
        // 1.
        rows.add("c");
        assertEquals(1, changes[0]);
        ArrayAdapter<String> late = rows("d");
        merge.replaceAdapter(1, late);
        // After the swap "d" takes position 1 and pushes "a" to position 2. The third change shows
        // the merge now listens to the new adapter.
        assertEquals(2, changes[0]);
        assertEquals("d", merge.getItem(1));
        assertEquals("a", merge.getItem(2));
        late.add("e");
        assertEquals(3, changes[0]);
    }

    @Test
    public void onlyAPlaceholderWithTheSameViewTypeCountCanBeReplaced() {
        MergeAdapter merge = new MergeAdapter();
        merge.addAdapter(rows("a"));
        merge.addAdapter(new PlaceHolderAdapter());
        try {
            // Index 0 holds a real adapter, not a placeholder, so the swap must throw.
            merge.replaceAdapter(0, rows("b"));
            fail();
        } catch (RuntimeException expected) {
        }
        ViewAdapter twoViews = new ViewAdapter();
        twoViews.addView(new TextView(mContext));
        twoViews.addView(new TextView(mContext));
        try {
            // Two views give two view types against the placeholder's one, so this swap must throw
            // as well.
            merge.replaceAdapter(1, twoViews);
            fail();
        } catch (RuntimeException expected) {
        }
        // The failed swaps left the sections as they were, with only "a".
        assertEquals(1, merge.getCount());
    }

    @Test
    public void aViewAdapterSkipsGoneViewsAndTakesNoViewAfterItsTypesAreRead() {
        View first = new TextView(mContext);
        View second = new TextView(mContext);
        View third = new TextView(mContext);
        ViewAdapter adapter = new ViewAdapter();
        adapter.addView(first);
        adapter.addView(second, false);
        adapter.addView(third);

        assertEquals(3, adapter.getCount());
        // A view set to GONE drops out of the count and the positions, so position 0 becomes the
        // second view.
        first.setVisibility(View.GONE);
        assertEquals(2, adapter.getCount());
        assertSame(second, adapter.getView(0, null, null));
        assertSame(third, adapter.getView(1, null, null));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));

        // The type count still includes the gone view; after it has been read, adding a view must
        // throw.
        assertEquals(3, adapter.getViewTypeCount());
        try {
            adapter.addView(new TextView(mContext));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    private ArrayAdapter<String> rows(String... rows) {
        return new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(rows)));
    }
}
