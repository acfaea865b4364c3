package com.torretix.cardstackui.library;

import android.view.View;

/**
 * Provides callbacks for click events within a card stack view
 */

public interface OnCardClickListener {
    /**
     * A user clicked on a card in the list in a position not resulting in dismissal of the card. This
     * generally means the user just wanted to bring the card to the foreground.
     * @param card The card that was clicked.
     * @param position The position of the card from the source data set. This value is applicable
     *                 because it can change per version of the data and card can be brought to the foreground and
     *                 then removed from the source data set.
     * @param positionInStack Indicates the position of the card on the stack. The higher the number the farther to
     *                        the front of the stack. Applicable to CardStackView.
     * @param cardId If the cards have stable IDs this will return the stable ID otherwise it will
     *               return -1 
     */
    void onCardClicked(View card, int position, int positionInStack, long cardId);

    /**
     * A user clicked on a card in the list in a position not resulting in dismissal of the card. This
     * generally means the user just wanted to bring the card to the foreground. If the user
     * clicked on the card at the current top of the stack then this is not called.
     * @param card The card that was clicked.
     * @param position The position of the card from the source data set. This value is applicable
     *                 because it can change per version of the data and card can be brought to the foreground and
     *                 then removed from the source data set.
     * @param cardId If the cards have stable IDs this will return the stable ID otherwise it will
     *               return -1
     */
    void onCardMovedToFront(View card, int position, long cardId);
}
