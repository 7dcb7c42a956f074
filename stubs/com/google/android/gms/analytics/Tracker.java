// Stand-in for Google Analytics' Tracker: sends nothing anywhere; it only remembers the current
// screen name and the last hit it was given, in memory.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;
    private Map<String, String> lastHit;

    /**
     * Real trackers come from GoogleAnalytics.newTracker instead.
     */
    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps a copy of the hit, with the current screen name added, in place of sending it. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        lastHit = hit;
    }
}
