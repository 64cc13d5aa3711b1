/*
 * Plain event object for one changed ride endpoint: its text address, its endpoint index and its
 * coordinates, each filled through a setter after construction.
 */
package org.brirelia.taxi.pojo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Posted when the pickup or destination address of the ride being ordered changes. position is
 * the endpoint index of the taxi screens (first = pickup, second = destination).
 */
public class AddressChangeEvent {

    private String address;
    private int position;
    /**
     * Set apart from the address, so a receiver cannot assume it matches the text or is non-null.
     */
    private LatLng latLng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
