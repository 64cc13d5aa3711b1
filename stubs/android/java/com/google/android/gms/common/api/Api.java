/*
 * Stand-in for Google Play services' api Api: names one service a GoogleApiClient connects to.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * One service (location, places, plus). A service that needs something on the device (such as a
 * Google account) overrides checkAvailability; GoogleApiClient.connect calls it.
 */
public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    /**
     * @return ConnectionResult.SUCCESS when the service can be used on this device, else the
     * ConnectionResult error code that connect() reports
     */
    protected int checkAvailability(Context context) {
        // Every service is reported available in this stub, unlike Play services, where connecting
        // fails when Play services is missing or out of date.
        return ConnectionResult.SUCCESS;
    }

    @Override
    public String toString() {
        return name;
    }
}
