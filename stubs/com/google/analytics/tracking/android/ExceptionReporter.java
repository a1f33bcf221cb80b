// Stand-in for the Google Analytics v2 SDK (not served by any registry): sends nothing over the
// network.
package com.google.analytics.tracking.android;

/**
 * Sends an uncaught exception to the tracker as a fatal exception hit, then hands it on to the
 * handler that was in place before.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;

    /**
     * serviceManager is ignored; the SDK dispatches through it.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler originalHandler) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.sendException(throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")", true);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
