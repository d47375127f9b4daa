/*
 * Lazily creates one analytics Tracker from the global_tracker configuration; the static field and
 * synchronized getter hand that same tracker to each later caller.
 */
package com.lannera.mydays;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private static Tracker tracker;
    public synchronized Tracker getTracker() {
        if (null == tracker) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }

        return tracker;
    }


}
