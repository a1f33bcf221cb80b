// Stand-in for the Google Analytics v2 SDK (not served by any registry): sends nothing over the
// network; while debug is on, each hit is written to the log as it is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the hits of one property id. Custom dimensions go with every later hit.
 */
public class Tracker {
    static final String LOG_TAG = "GoogleAnalytics";

    private final String propertyId;
    private final GoogleAnalytics analytics;
    private final Map<Integer, String> customDimensions = new TreeMap<Integer, String>();

    Tracker(String propertyId, GoogleAnalytics analytics) {
        this.propertyId = propertyId;
        this.analytics = analytics;
    }

    public void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public void sendView(String appScreen) {
        send("appview", "screen=" + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event", "category=" + category + " action=" + action + " label=" + label
                + (value == null ? "" : " value=" + value));
    }

    /**
     * Package-private here; public in the SDK.
     */
    void sendException(String description, boolean fatal) {
        send("exception", "description=" + description + " fatal=" + fatal);
    }

    private void send(String hitType, String fields) {
        StringBuilder hit = new StringBuilder(propertyId).append(' ').append(hitType).append(' ').append(fields);
        for (Map.Entry<Integer, String> dimension : customDimensions.entrySet()) {
            hit.append(" cd").append(dimension.getKey()).append('=').append(dimension.getValue());
        }
        if (analytics.isDebug()) {
            Log.i(LOG_TAG, hit.toString());
        }
    }
}
