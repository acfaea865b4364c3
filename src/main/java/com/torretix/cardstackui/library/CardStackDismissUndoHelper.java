package com.torretix.cardstackui.library;

import android.view.View;

import com.torretix.cardstackui.library.internal.CardWrapper;

/**
 * Allows for the undo functionality within a BaseCardStackView. This is to be used for
 * instances where the cards are allowed to be dismissed and then later restored to the card stack.
 */
public class CardStackDismissUndoHelper implements OnCardDismissedListener {

    private BaseCardStackView mCardStackView;
    private OnCardDismissedListener mCardDismissedListener;
    private boolean mCanUndo = false;
    /** Last dismissed card details if available **/
    private View mDismissedCardView;
    private long mDismissedCardId;
    private int mDismissedCardSourcePosition;
    private int mDismissedCardStackPosition;
    private int mDismissedCardViewType;

    /**
     * Creates a new CardStackDismissUndoHelper
     * @param cardStackView The card stack view to help with.
     */
    public CardStackDismissUndoHelper(BaseCardStackView cardStackView) {
        // The constructor installs this helper as the stack's only dismissal listener, so a
        // listener set on the stack later would replace it and undo would stop tracking
        // dismissals.
        mCardStackView = cardStackView;
        mCardStackView.setOnCardDismissedListener(this);
    }

    /**
     *
     * @param listener The OnCardDismissedListener to call when a card is dismissed.
     *                 This provides an additional way to listen for card dismissals over the
     *                 callback from the card stack view.
     */
    public void setOnCardDismissedListener(OnCardDismissedListener listener) {
        // Forwarding target for dismissals, since the helper itself occupies the stack's listener
        // slot. Null turns forwarding off.
        mCardDismissedListener = listener;
    }

    @Override
    public void onCardDismissed(View card, int position, int positionInStack, long id) {
        mDismissedCardView = card;
        mDismissedCardSourcePosition = position;
        mDismissedCardStackPosition = positionInStack;
        mDismissedCardId = id;
        mCanUndo = true;

        // This must run while the dismissed card is still inside its CardWrapper, because the view
        // type is only kept on the wrapper's layout params.
        CardWrapper cardWrapper = (CardWrapper)mDismissedCardView.getParent();
        BaseCardStackView.LayoutParams lp = (BaseCardStackView.LayoutParams)cardWrapper.getLayoutParams();
        mDismissedCardViewType = lp.viewType;

        // The undo state is recorded before forwarding, so a listener may call
        // restoreDismissedCard from inside this callback.
        if (mCardDismissedListener != null) {
            mCardDismissedListener.onCardDismissed(card, position, positionInStack, id);
        }
    }

    /**
     *
     * @return True if there is a dismissed card can be restored, false otherwise.
     */
    public boolean canUndo() {
        return mCanUndo;
    }

    /**
     * Clears the last dismissed card saved internally so no undo operations can be made.
     */
    public void clear() {
        // Only the view reference is dropped. The id and positions stay but are ignored while
        // mCanUndo is false.
        mCanUndo = false;
        mDismissedCardView = null;
    }

    /**
     * Restores the dismissed card to the card stack at the position prior to dismissal.
     * @return True if the undo was successful, false otherwise.
     */
    public boolean restoreDismissedCard() {
        // A restore uses up the undo, so a second call does not insert the same view again.
        if (!mCanUndo) {
            return false;
        } else {
            //Add the card back
            mCardStackView.insertCard(mDismissedCardId, mDismissedCardStackPosition, mDismissedCardViewType, mDismissedCardView);

            //Set the originalPosition on the wrapper's layout params so the card
            //keeps its source position from before the dismissal.
            CardWrapper cardWrapper = (CardWrapper)mDismissedCardView.getParent();
            // The wrapper's parent lookup depends on insertCard having already wrapped the view.
            // Without the insert, getParent would not be a CardWrapper.
            BaseCardStackView.LayoutParams lp = (BaseCardStackView.LayoutParams)cardWrapper.getLayoutParams();
            lp.originalPosition = mDismissedCardSourcePosition;
            mCanUndo = false;

            return true;
        }
    }
}
