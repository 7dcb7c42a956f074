package com.alnonex.mywaterbalance;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics Tracker, which MainActivity and StartActivity take through
 * getApplication().
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that callers on any thread share one Tracker, created on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
