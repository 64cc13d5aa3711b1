/*
 * Stand-in for Google Play services' LocationServices: the fused location API answering from
 * Android's LocationManager (so Robolectric's ShadowLocationManager can feed it); no Google
 * servers.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    /** Add to a GoogleApiClient to use FusedLocationApi; it is always available. */
    public static final Api API = new Api("LocationServices.API");

    /**
     * Fixes come from the LocationManager providers that fit the request's priority: GPS and
     * network for high accuracy; network (GPS when there is no enabled network provider) for
     * balanced power. Only enabled providers are used; with none, no fix arrives, as on a device
     * whose location is switched off. The freshest last known fix of those providers is sent
     * first, then every fix the providers report, at most as often as the fastest interval.
     */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

    private LocationServices() {
    }

    private static PendingResult<Status> done(final Status status) {
        return new PendingResult<Status>() {
            @Override
            protected Status compute() {
                return status;
            }

            @Override
            protected Status createFailedResult(Status failure) {
                return failure;
            }
        };
    }

    private static final class FusedLocation implements FusedLocationProviderApi {

        private final Map<LocationListener, Registration> registrations = new HashMap<>();

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            if (!client.hasConnectedApi(API)) {
                throw new IllegalArgumentException("GoogleApiClient is not configured to use LocationServices.API");
            }
            Context context = client.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission to request location updates");
            }
            // A thread without a Looper falls back to the main Looper here, while Play services
            // throws, saying the calling thread must be a prepared Looper thread.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Registration registration = new Registration(client, listener, looper);
            Registration previous;
            synchronized (registrations) {
                // A new request for the same listener replaces the old one.
                previous = registrations.put(listener, registration);
            }
            if (previous != null) {
                previous.stop();
            }
            registration.start(request);
            return done(new Status(0));
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // The client is ignored and its connection is not checked. Play services throws
            // IllegalStateException for a client that is not connected.
            Registration registration;
            synchronized (registrations) {
                registration = registrations.remove(listener);
            }
            if (registration != null) {
                registration.stop();
            }
            return done(new Status(0));
        }

        void dropIfCurrent(Registration registration) {
            synchronized (registrations) {
                if (registrations.get(registration.listener) == registration) {
                    registrations.remove(registration.listener);
                }
            }
        }

        /** One listener's link to the LocationManager providers. */
        private final class Registration implements android.location.LocationListener {
            private final GoogleApiClient client;
            private final LocationListener listener;
            private final Looper looper;
            private final LocationManager manager;
            private volatile boolean active;

            Registration(GoogleApiClient client, LocationListener listener, Looper looper) {
                this.client = client;
                this.listener = listener;
                this.looper = looper;
                this.manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            }

            void start(LocationRequest request) {
                if (manager == null) {
                    return;
                }
                active = true;
                List<String> providers = providersFor(request.getPriority());
                Location freshest = null;
                for (String provider : providers) {
                    // Only the fastest interval reaches LocationManager, as its minimum time, and
                    // the request's interval is ignored. Play services aims for the interval and
                    // uses the fastest interval only as a cap.
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, this, looper);
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
                        freshest = last;
                    }
                }
                if (freshest != null) {
                    final Location first = freshest;
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            onLocationChanged(first);
                        }
                    });
                }
            }

            private List<String> providersFor(int priority) {
                List<String> enabled = new ArrayList<>();
                for (String provider : manager.getProviders(true)) {
                    if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                        enabled.add(provider);
                    }
                }
                if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !enabled.contains(LocationManager.NETWORK_PROVIDER)) {
                    return enabled;
                }
                List<String> network = new ArrayList<>();
                network.add(LocationManager.NETWORK_PROVIDER);
                return network;
            }

            void stop() {
                active = false;
                if (manager != null) {
                    manager.removeUpdates(this);
                }
            }

            @Override
            public void onLocationChanged(Location location) {
                if (!active) {
                    return;
                }
                // After disconnect, the LocationManager registration stays until the next fix
                // arrives and ends it here. In Play services, disconnecting itself ends the
                // updates.
                if (!client.isConnected()) {
                    // Disconnecting the client ends its location updates.
                    stop();
                    dropIfCurrent(this);
                    return;
                }
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }
}
