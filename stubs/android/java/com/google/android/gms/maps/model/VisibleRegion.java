/*
 * Stand-in for Google Play services' maps model VisibleRegion: the four corners of what the map
 * view shows. Plain Java, no Google code.
 */
package com.google.android.gms.maps.model;

/**
 * "Near" corners are at the bottom of the view, "far" ones at the top; latLngBounds is the
 * smallest rectangle holding all four.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    /**
     * No equals or hashCode is defined here, so two regions are equal only when they are the same
     * object; the real VisibleRegion compares all five fields.
     */
    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft="
                + farLeft + ", farRight=" + farRight + ", latLngBounds=" + latLngBounds + "}";
    }
}
