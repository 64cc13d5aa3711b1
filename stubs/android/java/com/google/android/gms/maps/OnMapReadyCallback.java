/*
 * Stand-in for Google Play services' maps OnMapReadyCallback.
 */
package com.google.android.gms.maps;

/** Receives the map from MapView.getMapAsync or SupportMapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
