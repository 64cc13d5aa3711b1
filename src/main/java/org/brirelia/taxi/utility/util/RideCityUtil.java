/*
 * Reverse geocodes a point to its locality name and looks up the matching city id through
 * TaxiServiceUtil.getCityId; it always returns a RideCity, left unfilled when the lookup fails or
 * finds nothing.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.RideCity;

public class RideCityUtil {

    private static Geocoder geocoder;

    public static RideCity getCityFromLanLng(LatLng latLng, Context context) {
        RideCity rideCity = new RideCity();
        if (geocoder == null) {
            // This Geocoder is separate from GeocoderUtil's and keeps the locale from the first
            // call.
            geocoder = new Geocoder(context, UserPreferences.getLocale());
        }
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException ignored) {
        }
        if (addressList != null && addressList.size() != 0) {
            Address address = addressList.get(0);
            String name = address.getLocality();
            rideCity.setName(name);
            // getCityId returns 0 when the locality is null or not found.
            rideCity.setId(TaxiServiceUtil.getCityId(name, context));
        }
        return rideCity;
    }
}
