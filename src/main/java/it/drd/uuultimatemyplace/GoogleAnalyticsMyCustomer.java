package it.drd.uuultimatemyplace;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class named in the manifest. It keeps one analytics tracker per TrackerName,
 * created on first request; DAnalytics casts getApplication() to this class and sends its hits
 * through APP_TRACKER.
 */
public class GoogleAnalyticsMyCustomer extends Application {

    // Placeholder property id, zeroed like the ad unit id in My_place_main_activity.
    private static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER, // tracker usato dall'app
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public GoogleAnalyticsMyCustomer() {
        super();
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
