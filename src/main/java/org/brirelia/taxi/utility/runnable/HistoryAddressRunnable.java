/*
 * Reverse-geocodes a point and saves it in preferences as the user's home or work address,
 * together with the point's own coordinates.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brirelia.UserPreferences;

public class HistoryAddressRunnable implements Runnable {

    private LatLng latLng;
    private Geocoder geocoder;
    private int key;

    /**
     * Selects which set of preferences run writes; any other key saves nothing.
     */
    public final static int HOME = 1;
    public final static int WORK = 0;

    public HistoryAddressRunnable(Context context, LatLng latLng, int key) {
        this.latLng = latLng;
        this.key = key;

        // Language "ua" uses a Russian locale for the address text; other languages use the device
        // default.
        if (UserPreferences.getLanguage().equals("ua")) {
            Locale locale = new Locale("ru", "RU");
            geocoder = new Geocoder(context, locale);
        } else {
            geocoder = new Geocoder(context, Locale.getDefault());
        }

    }

    @Override
    public void run() {
        // Arguments go longitude first to match the helper's signature, which swaps them back into
        // the geocoder's latitude-first order.
        ArrayList<Address> address = (ArrayList<Address>) getAddressFromLatLon(latLng.longitude, latLng.latitude);
        if (!address.isEmpty()) {
            if (key == HOME) {
                UserPreferences.setHomeAddress(address.get(0).getAddressLine(0));
                // Coordinates come from the input point, not the geocoded address, e.g. key HOME
                // with (50.45, 30.52) stores "50.45" and "30.52" beside the first address line.
                UserPreferences.setHomeAddressLat(String.valueOf(latLng.latitude));
                UserPreferences.setHomeAddressLng(String.valueOf(latLng.longitude));

            } else if (key == WORK) {
                UserPreferences.setWorkAddress(address.get(0).getAddressLine(0));
                UserPreferences.setWorkAddressLat(String.valueOf(latLng.latitude));
                UserPreferences.setWorkAddressLng(String.valueOf(latLng.longitude));
            }
        }
    }

    private List<Address> getAddressFromLatLon(double longitude, double latitude) {
        List<Address> addressList = null;

        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed or empty lookup yields an empty list, so run saves nothing rather than failing
        // on null.
        return addressList == null || addressList.isEmpty() ? new ArrayList<Address>() : addressList;
    }
}
