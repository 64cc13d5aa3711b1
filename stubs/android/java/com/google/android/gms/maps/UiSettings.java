/*
 * Stand-in for Google Play services' maps UiSettings: which on-map controls and gestures are on.
 * Plain Java, no Google code.
 */
package com.google.android.gms.maps;

/**
 * The stand-in map view draws no zoom or my-location buttons, so those two flags are only kept;
 * the scroll-gestures flag decides whether dragging the view pans the camera.
 */
public final class UiSettings {

    /**
     * These two flags are only stored; the real UiSettings also has isZoomControlsEnabled and
     * isMyLocationButtonEnabled getters, which this stub lacks.
     */
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
