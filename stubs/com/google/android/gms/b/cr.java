// Stand-in for Firebase Analytics' internal service (obfuscated name com.google.android.gms.b.cr,
// kept because FirebaseAnalytics.java calls it so): one shared instance; logging an event writes
// its name and parameters to the log. There is no network.
package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.internal.c;
import com.google.firebase.analytics.FirebaseAnalytics;

public class cr {

    private static cr instance;

    private final EventLogger logger = new EventLogger();
    private FirebaseAnalytics analytics;

    private cr() {
    }

    /** The one shared instance. */
    public static synchronized cr a(Context context) {
        c.a(context);
        if (instance == null) {
            instance = new cr();
        }
        return instance;
    }

    /** The FirebaseAnalytics on top of this instance. */
    public synchronized FirebaseAnalytics n() {
        if (analytics == null) {
            analytics = new FirebaseAnalytics(this);
        }
        return analytics;
    }

    /** What logs events. */
    public EventLogger m() {
        return logger;
    }

    public static class EventLogger {

        @SuppressWarnings("deprecation") // Bundle.get: the values are only printed.
        public void a(String name, Bundle params) {
            StringBuilder text = new StringBuilder("event ").append(name).append(" {");
            if (params != null) {
                boolean first = true;
                for (String key : params.keySet()) {
                    if (!first) {
                        text.append(", ");
                    }
                    first = false;
                    text.append(key).append('=').append(params.get(key));
                }
            }
            text.append('}');
            Log.i("FirebaseAnalytics", text.toString());
        }
    }
}
