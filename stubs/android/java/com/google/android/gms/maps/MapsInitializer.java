/*
 * Stand-in for Google Play services' maps MapsInitializer.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * The real library loads its map renderer here. The stand-in map is plain Android code that needs
 * no loading, so this only checks its argument and reports success.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return ConnectionResult.SUCCESS
     */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // This is always the result here; the real initializer may return an error code instead.
        return ConnectionResult.SUCCESS;
    }
}
