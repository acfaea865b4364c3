package com.torretix.cardstackui.library;

import android.view.View;

/**
 * Provides callbacks for state changes within a BaseCardStackView.
 */

public interface OnCardStackStateChangeListener {
    /**
     * The card stack finished contracting (collapsing all the cards to the top most card).
     * @param topView The view of the cardwrapper that is at the front of the stack.
     */
    void onCardStackContracted(View topView);

    /**
     * The card stack finished expanding (viewing the cards in the stack).
     * @param topView The view of the cardwrapper that is at the front of the stack.
     */
    void onCardStackExpanded(View topView);
}
