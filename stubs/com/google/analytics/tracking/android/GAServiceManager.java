// Stand-in for the Google Analytics v2 SDK (not served by any registry): sends nothing over the
// network, so the dispatch period is only kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    private int dispatchPeriod;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
        dispatchPeriod = dispatchPeriodInSeconds;
    }
}
