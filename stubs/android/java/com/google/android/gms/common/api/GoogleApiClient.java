/*
 * Stand-in for Google Play services' GoogleApiClient: connects to the stand-in services that ship
 * inside the app (location, places, plus); no Google servers. connect() calls back onConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * connect() reports on the main thread, posted: onConnected(null) to every ConnectionCallbacks
 * when each added Api is available on the device, otherwise onConnectionFailed with the first
 * failing Api's error to every OnConnectionFailedListener. disconnect() before the report cancels
 * it.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        /** @param connectionHint always null in the stand-in */
        void onConnected(Bundle connectionHint);

        /** Never called by the stand-in: its services cannot go away while connected. */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Set<Api> apis;
    private final Set<Scope> scopes;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    /**
     * Reports always go to the main thread here, while the real Builder also offers setHandler to
     * deliver them elsewhere.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;
    /** Bumped by every connect/disconnect, so a stale posted report is dropped. */
    private int attempt;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new LinkedHashSet<>(builder.apis);
        this.scopes = new LinkedHashSet<>(builder.scopes);
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** Starts connecting; does nothing while connecting or connected. */
    public void connect() {
        final int thisAttempt;
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            thisAttempt = ++attempt;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        synchronized (this) {
            if (state != CONNECTING || thisAttempt != attempt) {
                return;
            }
        }
        // Only each added Api's own check decides the outcome. Nothing binds to a Play services
        // app, so a device without one still connects, unlike with the real client.
        int error = ConnectionResult.SUCCESS;
        for (Api api : apis) {
            error = api.checkAvailability(context);
            if (error != ConnectionResult.SUCCESS) {
                break;
            }
        }
        if (error == ConnectionResult.SUCCESS) {
            state = CONNECTED;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        } else {
            state = DISCONNECTED;
            ConnectionResult result = new ConnectionResult(error);
            for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    }

    /**
     * Disconnects; listeners that services registered through this client (location updates)
     * stop receiving.
     */
    public synchronized void disconnect() {
        state = DISCONNECTED;
        attempt++;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** True when the Api was added to this client and the client is connected. */
    public boolean hasConnectedApi(Api api) {
        return isConnected() && apis.contains(api);
    }

    /** The context the client was built with; the stand-in services use it to reach Android. */
    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new LinkedHashSet<>();
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** Kept with the client; the stand-in services grant every scope they are asked for. */
        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * @throws IllegalArgumentException when no Api was added
         */
        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
