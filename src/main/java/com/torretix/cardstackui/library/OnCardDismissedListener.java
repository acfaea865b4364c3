package com.torretix.cardstackui.library;

import android.view.View;

/**
 * Provides callbacks for user card dismissal events within a BaseCardStackView.
 */

public interface OnCardDismissedListener {
    /**
     * A user dismissed the card (such as via a fling gesture).
     * @param card The card that was dismissed (now no longer part of the stack).
     * @param position The position of the card from the source data set.
     * @param positionInStack Indicates the position of the card on the stack. The higher the number the farther to
     *                        the front of the stack. Applicable to CardStackView.
     * @param cardId If the cards have stable IDs this will return the stable ID otherwise it will
     *               return -1
     */
    void onCardDismissed(View card, int position, int positionInStack, long cardId);
}
