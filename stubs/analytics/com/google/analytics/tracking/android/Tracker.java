/*
 * Stand-in for the Google Analytics v2 SDK's Tracker, which no registry serves. It sends nothing:
 * each event is only written to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", category + "/" + action + "/" + label + "/" + value);
    }
}
