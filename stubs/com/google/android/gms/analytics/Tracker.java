// Stand-in for Google Analytics' Tracker (Play services analytics): no network here;
// send() writes the hit and the current screen name to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tracker " + configResId + " screen=" + screenName + " hit=" + hit);
    }
}
