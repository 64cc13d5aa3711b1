/*
 * Stand-in for Google Play services' location FusedLocationProviderApi; the stand-in answers from
 * Android's LocationManager (see LocationServices).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {

    /**
     * Starts sending fixes to the listener on the calling thread's Looper (the main Looper when
     * the thread has none), until removeLocationUpdates or until the client disconnects.
     *
     * @throws IllegalStateException when the client is not connected
     * @throws SecurityException without a location permission
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener);

    /**
     * Only these two of Play services' methods are declared; there is no getLastLocation here.
     */
    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
