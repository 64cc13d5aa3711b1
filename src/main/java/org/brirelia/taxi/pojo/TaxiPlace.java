/*
 * Mutable holder for one suggested place, filled through setters; only the address and coordinates
 * can be read back, and the address also serves as the text shown for the place through toString.
 */
package org.brirelia.taxi.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

/**
 * A place suggested for an address field, built from a Places result.
 */
public class TaxiPlace {

    private String address;
    private LatLng latLng;
    private Locale locale;
    private LatLngBounds latLngBounds;
    private CharSequence name;

    public String getAddress() {
        return address;
    }

    /**
     * Takes the Places address (a CharSequence) as well as a formatted string.
     */
    public void setAddress(CharSequence address) {
        // Converted to String once here so getAddress and toString need no conversion; a null
        // address stays null.
        this.address = address != null ? address.toString() : null;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    /**
     * The address: an AutoCompleteTextView puts this text into the field when a suggestion is
     * picked.
     */
    @Override
    public String toString() {
        // Falls back to an empty string so a place without an address never shows as "null" in the
        // field.
        return address != null ? address : "";
    }
}
