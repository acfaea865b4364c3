/*
 * Stand-in for the Google Analytics v2 SDK's EasyTracker, which no registry serves. It hands out
 * one shared Tracker, which only logs the events it is given.
 */
package com.google.analytics.tracking.android;

public class EasyTracker {

    private static final Tracker TRACKER = new Tracker();

    public static Tracker getTracker() {
        return TRACKER;
    }
}
