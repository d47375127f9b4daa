// Stand-in for Google Analytics' HitBuilders (Play services analytics): the builders only
// collect the hit's fields into a map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * MPAndroidChart is not involved here: real Google Analytics builders key fields by
     * Measurement Protocol names such as &t, &ec, &ea and &el, while this stub uses plain words.
     */
    private static final String HIT_TYPE = "hitType";

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            fields.put(HIT_TYPE, "screenview");
            return fields;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public EventBuilder() {
            fields.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }
}
