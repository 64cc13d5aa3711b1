/*
 * Turns coordinates into a readable address with an Android Geocoder, asking for at most one
 * result. getAddress parses a coordinate string and passes it to getAddressFromLatLon, which
 * returns the first address line. getAddressLatLon takes a LatLng and returns the whole Address.
 * Both return null when the lookup fails or finds nothing.
 */
package org.brirelia.taxi.utility.util;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class AddressUtil {

    /**
     * Method return address in string format from googleMap
     *
     * @param latlng - LatLng point.
     * @param geocoder - Geocoder object.
     * @return - return address in string format.
     */
    public static String getAddress(String latlng, Geocoder geocoder) {
        String address = null;
        if (latlng != null) {
            // Reads the number between '(' and ',' and the number between ',' and ')', so
            // "lat/lng: (50.45,30.52)" gives lat 50.45 and lng 30.52; a string missing ',' or ')'
            // makes substring or parseDouble throw.
            double lat = Double.parseDouble(latlng.substring(latlng.indexOf("(") + 1, latlng.indexOf(",")));
            double lng = Double.parseDouble(latlng.substring(latlng.indexOf(",") + 1, latlng.indexOf(")")));
            address = getAddressFromLatLon(lng, lat, geocoder);
        }
        return address;
    }

    private static String getAddressFromLatLon(double longitude, double latitude, Geocoder geocoder) {
        String returnAddress = null;
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            returnAddress = String.format("%s", address.getAddressLine(0));
        }
        return returnAddress;
    }

    public static Address getAddressLatLon(LatLng latLng, Geocoder geocoder) {
        Address address = null;
        try {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && addressList.size() != 0) {
                address = addressList.get(0);
            }
        } catch (IOException ignored) {
        }
        return address;
    }
}
