/*
 * Drives the card stack demo activity and the library views CardStackView and SingleCardStackView
 * through layout and gestures under Robolectric, using the AppHost helpers settle, text, tap and
 * swipeAway. Listeners record their callbacks in lists, so each test can compare the exact order
 * of expand, move-to-front, contract and dismiss events. In the expected text, a card moved to the
 * front ends up last.
 */
package com.torretix.cardstackui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torbezo.sportingpulse.AppHost;
import com.torretix.cardstackui.library.CardStackDismissUndoHelper;
import com.torretix.cardstackui.library.CardStackView;
import com.torretix.cardstackui.library.OnCardClickListener;
import com.torretix.cardstackui.library.OnCardDismissedListener;
import com.torretix.cardstackui.library.OnCardStackStateChangeListener;
import com.torretix.cardstackui.library.SingleCardStackView;
import com.torretix.cardstackui.library.internal.CardWrapper;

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
        // The demo is expected to fill the stack with six cards labelled 3 2 1, twice over.
        assertEquals("3 2 1 3 2 1 ", AppHost.text(stack));
        assertEquals(6, stack.getChildCount());

        // The add action is expected to append one card labelled NEW, and the remove action to
        // take it away again.
        shadowOf(demo).clickMenuItem(R.id.action_add_card);
        assertEquals(7, stack.getChildCount());
        assertTrue(AppHost.text(stack).contains("NEW"));
        shadowOf(demo).clickMenuItem(R.id.action_remove_card);
        assertEquals(6, stack.getChildCount());
        assertTrue(!AppHost.text(stack).contains("NEW"));
        AppHost.settle(demo);

        // Swiping the last child away is expected to remove exactly one card.
        AppHost.swipeAway(stack, stack.getChildAt(5));
        AppHost.settle(demo);
        assertEquals(5, stack.getChildCount());

        // The first tap, near the stack's top, expands it; only then does the second card's top
        // become reachable, and the tap 20 pixels below it is expected to move that card forward
        // and show a toast.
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
        // Wrapped in an ArrayList because a fixed-size Arrays.asList list would make the adapter's
        // add and remove throw.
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
        // Cards are expected in reverse adapter order, with the last item first in the text.
        assertEquals("D C B A ", AppHost.text(stack));

        AppHost.tap(stack, stack.getWidth() / 2f, 10);
        AppHost.settle(host);
        AppHost.tap(stack, stack.getWidth() / 2f, stack.getChildAt(1).getTop() + 20);
        AppHost.settle(host);
        // Tapping C (adapter position 2) while expanded is expected to report front 2 and then
        // contract the stack, with no clicked event.
        assertEquals("[expanded, front 2, contracted]", events.toString());
        assertEquals("D B A C ", AppHost.text(stack));

        // After the move, child index 3 holds C, so its dismissal is expected to report adapter
        // position 2.
        AppHost.swipeAway(stack, stack.getChildAt(3));
        AppHost.settle(host);
        assertEquals("[expanded, front 2, contracted, dismissed 2]", events.toString());
        assertEquals(3, stack.getChildCount());
    }

    @Test
    public void aCardStackViewFollowsItsStableIdAdaptersMovesTypesAndChangesDuringAnExpand() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardStackView stack = new CardStackView(host, null);
        host.setContentView(stack);
        // Ids come from the text, so an item keeps its id when its index shifts.
        final ArrayAdapter<String> cards = stableCards(host, "A", "B", "C", "D");
        stack.setAdapter(cards);
        final List<String> dismissed = new ArrayList<String>();
        stack.setOnCardDismissedListener(new OnCardDismissedListener() {
            public void onCardDismissed(View card, int position, int positionInStack, long cardId) { dismissed.add(cards.getItem(position)); }
        });
        AppHost.settle(host);

        // A is removed before the expand; the tap on child 0 then picks D, which moves to the end
        // of the text.
        cards.remove("A");
        AppHost.tap(stack, stack.getWidth() / 2f, 10);
        AppHost.settle(host);
        AppHost.tap(stack, stack.getWidth() / 2f, stack.getChildAt(0).getTop() + 20);
        AppHost.settle(host);
        assertEquals("C B D ", AppHost.text(stack));
        View front = ((CardWrapper) stack.getChildAt(2)).getView();
        // Notification is paused so that the remove and the insert arrive as one change: B becomes
        // *B at index 0, keeping B's id but taking view type 1.
        cards.setNotifyOnChange(false);
        cards.remove("B");
        cards.insert("*B", 0);
        cards.notifyDataSetChanged();
        AppHost.settle(host);
        assertEquals("C *B D ", AppHost.text(stack));
        // The front card D is expected to keep the very same View instance through the change.
        assertSame(front, ((CardWrapper) stack.getChildAt(2)).getView());
        AppHost.swipeAway(stack, stack.getChildAt(2));
        AppHost.settle(host);
        // The listener reads the item at the reported position, so D's position has to be current
        // after the insert.
        assertEquals("[D]", dismissed.toString());

        cards.add("E");
        AppHost.settle(host);
        // F is added straight after a tap, with no settle in between, so a change that arrives
        // during the expand is still expected to leave five cards.
        AppHost.tap(stack, stack.getWidth() / 2f, 10);
        cards.add("F");
        AppHost.settle(host);
        assertEquals(5, stack.getChildCount());
    }

    @Test
    public void aSingleCardStackViewGivesReusedCardsTheirNewIdsAndRestoresADismissedCardOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SingleCardStackView stack = new SingleCardStackView(host, null);
        host.setContentView(stack);
        stack.setAdapter(stableCards(host, "A", "B"));
        stack.setAdapter(stableCards(host, "C", "D"));
        // Ids are the text's hashCode, as stableCards defines them, so this recycles card C and
        // leaves one child.
        stack.recycleCardById("C".hashCode());
        assertEquals(1, stack.getChildCount());
        // The recycled type-0 card is inserted again under E's id; recycling it by that new id is
        // expected to remove it, which needs the card to carry E's id rather than C's.
        stack.insertCard("E".hashCode(), 0, 0, stack.getRecycledCard(0));
        stack.recycleCardById("E".hashCode());
        assertEquals(1, stack.getChildCount());

        stack.setAdapter(stableCards(host, "A", "B", "C"));
        CardStackDismissUndoHelper undo = new CardStackDismissUndoHelper(stack);
        AppHost.settle(host);
        AppHost.swipeAway(stack, stack.getChildAt(2));
        AppHost.settle(host);
        assertEquals(2, stack.getChildCount());
        // The swiped card is expected to come back once; a second call returns false because
        // nothing is left to restore.
        assertTrue(undo.restoreDismissedCard());
        assertFalse(undo.restoreDismissedCard());
        assertEquals(3, stack.getChildCount());
    }

    @Test
    public void anEmptyStackMeasuresToItsPadding() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both stack types are measured empty under AT_MOST limits, and each is expected to take
        // no width and only its top and bottom padding, 4 + 4 = 8, as height.
        for (View stack : new View[]{new CardStackView(host, null), new SingleCardStackView(host, null)}) {
            stack.setPadding(0, 4, 0, 4);
            stack.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            assertEquals(8, stack.getMeasuredHeight());
            assertEquals(0, stack.getMeasuredWidth());
        }
    }

    /**
     * Cards with stable ids, the text without its star; a card whose text starts with a star has
     * the second view type.
     */
    private static ArrayAdapter<String> stableCards(Context context, String... cards) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(cards))) {
            @Override
            public boolean hasStableIds() { return true; }
            @Override
            public long getItemId(int position) { return getItem(position).replace("*", "").hashCode(); }
            @Override
            public int getViewTypeCount() { return 2; }
            @Override
            public int getItemViewType(int position) { return getItem(position).startsWith("*") ? 1 : 0; }
        };
    }
}
