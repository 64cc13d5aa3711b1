/*
 * Stand-in for Google Play services' analytics HitBuilders: builds the parameter maps that
 * Tracker.send records. Plain Java.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits are maps of Measurement Protocol parameter names to values: "&t" hit type, "&ec" event
 * category, "&ea" event action, "&el" event label.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** An "event" hit. */
    public static final class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        /** A new map each call, so later changes to the builder do not change sent hits. */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }

        private void put(String name, String value) {
            if (value == null) {
                params.remove(name);
            } else {
                params.put(name, value);
            }
        }
    }
}
