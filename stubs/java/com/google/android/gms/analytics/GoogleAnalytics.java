/*
 * Stand-in for Google Play services' GoogleAnalytics (NOT Google's code). Written for this project
 * from the way its code calls it. Nothing is sent anywhere; activity starts/stops are only counted.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics istanza;

    private int attivitaAvviate = 0;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (istanza == null) {
            istanza = new GoogleAnalytics();
        }
        return istanza;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        attivitaAvviate++;
    }

    public void reportActivityStop(Activity activity) {
        if (attivitaAvviate > 0) {
            attivitaAvviate--;
        }
    }

    /** Stand-in only: activities started and not yet stopped. */
    public int getStartedActivityCount() {
        return attivitaAvviate;
    }
}
