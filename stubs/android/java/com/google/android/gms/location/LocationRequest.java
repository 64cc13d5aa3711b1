/*
 * Stand-in for Google Play services' location LocationRequest: how often and how precisely to
 * report the device location. Plain Java.
 */
package com.google.android.gms.location;

/**
 * Setters return this for chaining. Defaults: priority balanced, interval one hour, fastest
 * interval a sixth of the interval until set.
 */
public final class LocationRequest {

    /** Use GPS and network: the most precise fix. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Use the network provider (block-level precision). */
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60L * 60L * 1000L;
    private long fastestInterval = -1L;

    public LocationRequest() {
    }

    /** @param millis the wished time between fixes */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        interval = millis;
        return this;
    }

    /** @param millis the shortest time between two fixes delivered to the listener */
    public LocationRequest setFastestInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Only 100 and 102 pass. Play services also accepts PRIORITY_LOW_POWER (104) and
        // PRIORITY_NO_POWER (105), which throw here.
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("invalid quality: " + priority);
        }
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getFastestInterval() {
        return fastestInterval >= 0 ? fastestInterval : interval / 6;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + priority + ", interval=" + interval + "ms, fastest="
                + getFastestInterval() + "ms}";
    }
}
