/*
 * Shadows Geocoder with one static list of addresses shared by every Geocoder instance. Tests
 * build addresses with address(), register them with addPlace, and getFromLocation returns the
 * registered address nearest to the queried point if it lies within 50 km. The Resetter clears the
 * list between tests, and isPresent always reports that a geocoder exists.
 */
package org.brirelia;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoding service, for the tests that need a place's city: Robolectric's own
 * Geocoder shadow answers per Geocoder object, while the app makes a new Geocoder for each look-up.
 * This one answers every Geocoder with the addresses the test gives for the places it names (the
 * nearest named place within 50 km). Used through @Config(shadows = PlacesGeocoder.class).
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    /**
     * Search radius in km. It is also the starting best distance, and the comparison is <=, so a
     * place exactly 50 km away still matches.
     */
    private static final double RANGE_KM = 50;
    /**
     * Static, so a Geocoder created anywhere in the app sees the places the test added.
     */
    private static final List<Address> places = new ArrayList<>();

    /** A place's address: its street line, city and position. */
    public static Address address(String line, String city, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /** The address the device's geocoder gives for that place and its surroundings. */
    public static void addPlace(Address address) {
        places.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        // Example: with places 3 km and 20 km away, 3 <= 50 keeps the first and 20 <= 3 fails, so
        // the 3 km place is returned. On a tie the later place in the list wins.
        double nearestKm = RANGE_KM;
        for (Address place : places) {
            double km = distanceKm(latitude, longitude, place.getLatitude(), place.getLongitude());
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        List<Address> result = new ArrayList<>();
        // At most one address, whatever maxResults is; the list is empty, never null, when no
        // place is in range or maxResults is 0.
        if (nearest != null && maxResults > 0) {
            result.add(nearest);
        }
        return result;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. Example: two points 0.01 degrees of
     * latitude apart come out at about 1.11 km.
     */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
