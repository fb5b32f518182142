/*
 * Stand-in for Google Play services' HitBuilders (NOT Google's code). Written for this project from
 * the way its code calls it. A hit is a plain map of the keys below (names chosen here).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "hitType";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String SCREEN_NAME = "screenName";
    public static final String TRACKING_ID = "trackingId";

    public static class EventBuilder {
        private final Map<String, String> campi = new HashMap<String, String>();

        public EventBuilder() {
            campi.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            campi.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            campi.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            campi.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(campi);
        }
    }

    public static class AppViewBuilder {
        public AppViewBuilder() {
        }

        public Map<String, String> build() {
            Map<String, String> campi = new HashMap<String, String>();
            campi.put(HIT_TYPE, "screenview");
            return campi;
        }
    }
}
