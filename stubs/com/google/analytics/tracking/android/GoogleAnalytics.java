// Stand-in for the Google Analytics v2 SDK (not served by any registry): sends nothing over the
// network; while debug is on, each hit is written to the log as it is sent.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private Tracker defaultTracker;
    private boolean debug;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here; the SDK keeps the application context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * One tracker per property id.
     */
    public synchronized Tracker getTracker(String propertyId) {
        Tracker tracker = trackers.get(propertyId);
        if (tracker == null) {
            tracker = new Tracker(propertyId, this);
            trackers.put(propertyId, tracker);
        }
        return tracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    boolean isDebug() {
        return debug;
    }
}
