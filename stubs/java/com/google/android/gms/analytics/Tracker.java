/*
 * Stand-in for Google Play services' analytics Tracker (NOT Google's code). Written for this
 * project from the way its code calls it. Hits are kept in memory (no network); a screen view takes
 * the screen name set on the tracker at send time.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hitInviati = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copia = new HashMap<String, String>(hit);
        if (screenName != null && !copia.containsKey(HitBuilders.SCREEN_NAME)) {
            copia.put(HitBuilders.SCREEN_NAME, screenName);
        }
        copia.put(HitBuilders.TRACKING_ID, trackingId);
        hitInviati.add(copia);
    }

    /** Stand-in only: the screen name currently set. */
    public String getScreenName() {
        return screenName;
    }

    /** Stand-in only: every hit sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(hitInviati);
    }
}
