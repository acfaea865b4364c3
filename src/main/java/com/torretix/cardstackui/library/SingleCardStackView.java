package com.torretix.cardstackui.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Displays a source of data of any type in a stacked card format which can be dismissed by the
 * user. This extends BaseCardStackView and uses a ListAdapter to handle the generation of cards
 * via a stable ID or index based system.
 */
public class SingleCardStackView extends BaseCardStackView {

    private ListAdapter mListAdapter;
    /**
     * One observer instance is shared so it can be unregistered from the same adapter it was
     * registered with.
     */
    private DataSetObserver mDataSetObserver = new MyDatasetObserver();
    private boolean mIsAttachedToWindow = false;

    public SingleCardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleCardStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
        if (mListAdapter != null) {
            // The observer is registered only while attached, so a detached view never holds a
            // registration on the adapter.
            mListAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttachedToWindow = false;
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * This will reset the entire card stack with any cards in the card stack currently being
     * recycled.
     *
     * @param adapter The adapter that handles the data set that shall be drawn to this card stack
     */
    public void setAdapter(ListAdapter adapter) {
        // Unregistering happens only when attached, matching the registration rule above. An
        // unattached view never registered.
        if (mListAdapter != null && mIsAttachedToWindow) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        this.mListAdapter = adapter;

        // A null adapter throws here, so this method cannot clear the stack.
        boolean hasStableIds = adapter.hasStableIds();

        // All existing cards are recycled first, so the getRecycledCard calls below can reuse
        // their views.
        recycleAllCards();

        int originalPos;
        int numItems = mListAdapter.getCount();
        int rowType;
        long itemId;
        View card;
        //insert the new cards from the dataset
        for (originalPos=0; originalPos < numItems; originalPos++) {

            rowType = mListAdapter.getItemViewType(originalPos);
            card = getRecycledCard(rowType);
            // getView may return a view other than the recycled one. The returned view is the one
            // appended.
            card = mListAdapter.getView(originalPos, card, this);

            if (card != null) {
                //A view should already have layout params by now
                ViewGroup.LayoutParams lp = card.getLayoutParams();
                if (lp == null) {
                    // Every card needs layout params before it is appended to the stack.
                    card.setLayoutParams(generateDefaultLayoutParams());
                }
                //If we have stable ids then we want to use them, otherwise the id is -1
                itemId = -1;
                if (hasStableIds) {
                    itemId = mListAdapter.getItemId(originalPos);
                }

                //Add the card to the list
                appendCard(itemId, originalPos, rowType, card);
            }
        }

        if (mIsAttachedToWindow) {
            mListAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Analyzes differences between the adapter data and the cards in the stack and syncs them. If
     * there are items in the adapter that do not match their corresponding ids (if stable ids)
     * or positions (if unstable ids) also defined by a corresponding card, they are added
     * to the stack. 
     */
    private void syncWithAdapter() {
        if (mListAdapter.hasStableIds()) {
            syncStableIdAdapter();
        } else {
            syncUnStableIdAdapter();
        }
    }

    /**
     * Attempts to sync adapter card items with the card by checking the item's stable ID with an
     * associated card's stable ID. If it's not found, that is assumed to be a new card and is added
     * to the stack.
     */
    private void syncStableIdAdapter() {
        
        //If the item isn't found then it needs to be inserted
        //we defer its insertion until we are done looping through the dataset originally
        //This list contains the indexes in the dataset that were not accounted for
        ArrayList<Integer> adapterItemsToInsert = new ArrayList<Integer>();

        View itemView;
        long itemId;
        int rowType;
        int index;

        // All cards are marked invalid. Any card not claimed again during this pass is recycled at
        // the end.
        invalidateAllCards();

        int adapterSize = mListAdapter.getCount();

        for (int i=0;i < adapterSize;i++) {

            rowType = mListAdapter.getItemViewType(i);
            itemId = mListAdapter.getItemId(i);
            itemView = getInvalidatedCard(itemId, rowType);

            //If no item was found then this card needs to be created
            if (itemView == null) {
                // If no invalidated card matched the id and type, any card still holding this id
                // is recycled, so the new one does not duplicate it.
                recycleCardById(itemId);
                adapterItemsToInsert.add(i);
            } else {
                mListAdapter.getView(i, itemView, this);
                updateCardsOriginalPosition(i, itemView);
            }
        }

        //Add the remaining cards to the stack in the order of the dataset.
        int numItemsToInsert = adapterItemsToInsert.size();

        // New items are appended after all matched cards have been updated, in ascending adapter
        // order.
        for (int i=0;i < numItemsToInsert;i++) {
            //Get the index of the item in the dataset to insert
            index = adapterItemsToInsert.get(i);
            //Grab its view type and other details
            rowType = mListAdapter.getItemViewType(index);
            itemId = mListAdapter.getItemId(index);

            itemView = getRecycledCard(rowType);
            itemView = mListAdapter.getView(index, itemView, this);

            //Finally add the item to the list
            appendCard(itemId, index, rowType, itemView);
        }

        //Invalidated cards that weren't matched to an adapter item are recycled
        recycleAllInvalidatedCards();
    }

    /**
     * Synchronizes the current DataSet with the adapter when it is non stable by index. Cards
     * that aren't matched by position are recycled and the missing cards from the adapter are added.
     */
     private void syncUnStableIdAdapter() {
        View itemView;
        int cardType;

        // In the unstable case position i acts as the key. After an insertion in the middle of the
        // data, later cards rebind by index rather than by item.
        invalidateAllCards();

        int currentSize = mListAdapter.getCount();

        for (int i = 0; i < currentSize; i++) {
            cardType = mListAdapter.getItemViewType(i);
            itemView = getInvalidatedCard(i, cardType);

            if (itemView != null) {
                mListAdapter.getView(i, itemView, this);
                updateCardsOriginalPosition(i, itemView);
            } else {
                itemView = getRecycledCard(cardType);
                itemView = mListAdapter.getView(i, itemView, this);

                //Finally add the item to the stack
                insertCard(-1, i, cardType, itemView);
            }
        }

        recycleAllInvalidatedCards();
     }

    private class MyDatasetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            syncWithAdapter();
        }

        @Override
        public void onInvalidated() {
            // Invalidation clears the stack. It is refilled only through onChanged or a new
            // adapter.
            recycleAllCards();
        }
    }
}
