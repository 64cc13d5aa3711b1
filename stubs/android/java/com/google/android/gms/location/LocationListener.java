/*
 * Stand-in for Google Play services' location LocationListener.
 */
package com.google.android.gms.location;

import android.location.Location;

/** Receives fixes from FusedLocationProviderApi.requestLocationUpdates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
