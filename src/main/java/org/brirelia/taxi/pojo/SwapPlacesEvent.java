/*
 * Carries two places, each an address string with a LatLng, through separate setters. Nothing
 * keeps an address in step with its location, so each pair must be set together.
 */
package org.brirelia.taxi.pojo;

import com.google.android.gms.maps.model.LatLng;

public class SwapPlacesEvent {

    private String firstAddress;
    private LatLng firstLocation;

    /**
     * The second pair mirrors the first; reading it before its setters have run gives null.
     */
    private String secondAddress;
    private LatLng secondLocation;

    public String getFirstAddress() {
        return firstAddress;
    }

    public void setFirstAddress(String firstAddress) {
        this.firstAddress = firstAddress;
    }

    public LatLng getFirstLocation() {
        return firstLocation;
    }

    public void setFirstLocation(LatLng firstLocation) {
        this.firstLocation = firstLocation;
    }

    public String getSecondAddress() {
        return secondAddress;
    }

    public void setSecondAddress(String secondAddress) {
        this.secondAddress = secondAddress;
    }

    public LatLng getSecondLocation() {
        return secondLocation;
    }

    public void setSecondLocation(LatLng secondLocation) {
        this.secondLocation = secondLocation;
    }
}
