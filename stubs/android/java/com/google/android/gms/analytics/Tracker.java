/*
 * Stand-in for Google Play services' analytics Tracker: records every hit it is given, in memory;
 * nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Made by GoogleAnalytics.newTracker; safe to use from any thread. */
public final class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Set on every later hit as "&cd", until changed; null stops it. */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records a copy of the hit with the tracking id ("&tid") and the current screen name
     * ("&cd") added.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // Kept only in memory; the real Tracker queues each hit for dispatch to Google Analytics.
        sentHits.add(Collections.unmodifiableMap(hit));
    }
}
