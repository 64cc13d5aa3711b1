/*
 * Wraps one Location for posting on the event bus; the constructor sets it, nothing changes it
 * afterwards, and subscribers read it through getLocation.
 */
package org.brirelia.event.user_location.event_bus_pojo;

import android.location.Location;

/**
 * Event-bus message carrying a location fix. The location may be null when a provider has no last
 * known position.
 */
public class LocationEvent {

    private Location mLocation;

    public LocationEvent(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
