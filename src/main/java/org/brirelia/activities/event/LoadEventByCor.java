/*
 * run first resolves a position with getLocation. It then builds a date window from today to
 * SEARCH_PERIOD_DAYS ahead and asks BaseApplication.poster for events within SEARCH_RADIUS of that
 * point. A missing position and any RuntimeException from the request both end in onError. A
 * finished request reaches onResult unless the task was cancelled meanwhile. The constructor keeps
 * only the application context, so a pending task holds no screen.
 */
package org.brirelia.activities.event;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.model.Task;

/**
 * Loads the upcoming events around the user's position (POST events/all/ with a geo radius) on the
 * task pool and reports them through onResult, on the pool thread. The position is the one the
 * location service stored last, or else the device's last known fix; without either, onError is
 * called.
 */
public abstract class LoadEventByCor extends Task<List<Event>> {

    /**
     * Search radius around the position, in kilometres.
     */
    private static final int SEARCH_RADIUS = 50;
    /**
     * Events from today up to this many days ahead are asked for.
     */
    private static final int SEARCH_PERIOD_DAYS = 365;

    /**
     * Used only for the permission checks and the location service.
     */
    private final Context context;

    public LoadEventByCor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            Location location = getLocation();
            if (location == null) {
                onError(new IllegalStateException("The current location is unknown"));
                return;
            }
            // Locale.US keeps the digits ASCII whatever the device language. A new format is made
            // on each run because SimpleDateFormat is not meant to be used by several threads at
            // once.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            String dateFrom = format.format(calendar.getTime());
            // Adding days to DAY_OF_YEAR rolls over into the next year, so dateTo lies 365 days
            // after dateFrom.
            calendar.add(Calendar.DAY_OF_YEAR, SEARCH_PERIOD_DAYS);
            String dateTo = format.format(calendar.getTime());

            // In this call the longitude comes before the latitude.
            List<Event> events = BaseApplication.poster.getAllEvents(location.getLongitude(), location.getLatitude(),
                    SEARCH_RADIUS, dateFrom, dateTo);
            // Cancellation is checked only after the request returns: a cancelled task still waits
            // for the answer but reports no result.
            if (!isCancelled()) {
                // A null answer is delivered as an empty list, so onResult never sees null.
                onResult(events != null ? events : new ArrayList<Event>());
            }
        } catch (RuntimeException e) {
            onError(e);
        }
    }

    /**
     * Stored coordinates win over a device fix. NaN in either coordinate marks the stored position
     * as unset.
     */
    private Location getLocation() {
        double latitude = UserPreferences.getLatitude();
        double longitude = UserPreferences.getLongitude();
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            Location location = new Location(LocationManager.PASSIVE_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
        // Without either location permission, reading last known fixes would throw a
        // SecurityException. Returning null here makes run report an unknown location instead.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        // Among the enabled providers, the fix with the newest timestamp wins whatever its
        // accuracy. For example, a GPS fix from ten minutes ago beats a network fix from an hour
        // ago.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // Null when no enabled provider has a cached fix.
        return best;
    }
}
