package com.torretix.cardstackui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torbezo.sportingpulse.AppHost;
import com.torretix.cardstackui.library.CardStackView;
import com.torretix.cardstackui.library.OnCardClickListener;
import com.torretix.cardstackui.library.OnCardDismissedListener;
import com.torretix.cardstackui.library.OnCardStackStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 10 and 11: the card stack demo, and the library's CardStackView.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStackTest {

    @Test
    public void theDemoShowsSixCardsAddsRemovesDismissesAndToastsOnATap() {
        CardStackActivity demo = Robolectric.buildActivity(CardStackActivity.class).setup().get();
        ViewGroup stack = (ViewGroup) demo.findViewById(R.id.cardStack);
        AppHost.settle(demo);
        assertEquals("3 2 1 3 2 1 ", AppHost.text(stack));
        assertEquals(6, stack.getChildCount());

        shadowOf(demo).clickMenuItem(R.id.action_add_card);
        assertEquals(7, stack.getChildCount());
        assertTrue(AppHost.text(stack).contains("NEW"));
        shadowOf(demo).clickMenuItem(R.id.action_remove_card);
        assertEquals(6, stack.getChildCount());
        assertTrue(!AppHost.text(stack).contains("NEW"));
        AppHost.settle(demo);

        AppHost.swipeAway(stack, stack.getChildAt(5));
        AppHost.settle(demo);
        assertEquals(5, stack.getChildCount());

        AppHost.tap(stack, stack.getWidth() / 2f, 10);
        AppHost.settle(demo);
        AppHost.tap(stack, stack.getWidth() / 2f, stack.getChildAt(1).getTop() + 20);
        AppHost.settle(demo);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Move card to front at position"));
    }

    @Test
    public void aCardStackViewStacksAnAdaptersCardsExpandsContractsAndDismisses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardStackView stack = new CardStackView(host, null);
        host.setContentView(stack);
        stack.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("A", "B", "C", "D"))));
        final List<String> events = new ArrayList<String>();
        stack.setOnCardStackStateChangeListener(new OnCardStackStateChangeListener() {
            public void onCardStackContracted(View topView) { events.add("contracted"); }
            public void onCardStackExpanded(View topView) { events.add("expanded"); }
        });
        stack.setOnCardClickedListener(new OnCardClickListener() {
            public void onCardClicked(View card, int position, int positionInStack, long cardId) { events.add("clicked " + position); }
            public void onCardMovedToFront(View card, int position, long cardId) { events.add("front " + position); }
        });
        stack.setOnCardDismissedListener(new OnCardDismissedListener() {
            public void onCardDismissed(View card, int position, int positionInStack, long cardId) { events.add("dismissed " + position); }
        });
        AppHost.settle(host);
        assertEquals("D C B A ", AppHost.text(stack));

        AppHost.tap(stack, stack.getWidth() / 2f, 10);
        AppHost.settle(host);
        AppHost.tap(stack, stack.getWidth() / 2f, stack.getChildAt(1).getTop() + 20);
        AppHost.settle(host);
        assertEquals("[expanded, front 2, contracted]", events.toString());
        assertEquals("D B A C ", AppHost.text(stack));

        AppHost.swipeAway(stack, stack.getChildAt(3));
        AppHost.settle(host);
        assertEquals("[expanded, front 2, contracted, dismissed 2]", events.toString());
        assertEquals(3, stack.getChildCount());
    }
}
