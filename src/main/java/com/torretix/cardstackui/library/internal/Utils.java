package com.torretix.cardstackui.library.internal;

import android.view.View;

/**
 * General utility methods that the library uses.
 */

public class Utils {

    /**
     * Determine the correct size for a view from its preferred size and a measure spec.
     * @param preferredSize The size the view wants to occupy on the screen.
     * @param measureSpec The measure spec the view was originally created with
     *                    (the given width and height measure specs for the view)
     * @return The size of the view to use
     */
    public static int getMeasureSpecDimension(int preferredSize, int measureSpec) {

        int measureMode = View.MeasureSpec.getMode(measureSpec);
        int measuredSize = View.MeasureSpec.getSize(measureSpec);

        // Unknown modes fall back to the preferred size.
        int resultSize = preferredSize;

        switch (measureMode) {
            case View.MeasureSpec.UNSPECIFIED:
                // Parent says we can be as big as we want.
                resultSize = preferredSize;
                break;

            case View.MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to measuredSize.
                // Don't be larger than measuredSize.
                resultSize = Math.min(measuredSize, preferredSize);
                break;

            case View.MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                resultSize = measuredSize;
                break;

        }

        return resultSize;
    }
}
