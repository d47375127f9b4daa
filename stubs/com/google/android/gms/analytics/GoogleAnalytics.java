// Stand-in for Google Analytics' GoogleAnalytics (Play services analytics): no network here;
// it only hands out trackers whose hits are written to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource only names the tracker here; it is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
