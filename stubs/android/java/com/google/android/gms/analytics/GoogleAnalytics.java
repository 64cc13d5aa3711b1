/*
 * Stand-in for Google Play services' GoogleAnalytics: hands out trackers that record hits in
 * memory and keeps track of started activities; nothing is sent to Google.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One instance per process. Trackers are kept per tracking id, so a screen gets the same tracker each time. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new LinkedHashMap<>();
    private final List<String> startedActivities = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker for the tracking id, made on first use. */
    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Call from the activity's onStart: the activity counts as visible until reportActivityStop. */
    public synchronized void reportActivityStart(Activity activity) {
        // This only adds the name to a list; the real GoogleAnalytics uses these reports to track
        // the activity.
        startedActivities.add(activity.getClass().getName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }
}
