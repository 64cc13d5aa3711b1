/*
 * Stand-in for Google Play services' places Place: a place's details, filled from
 * android.location.Geocoder by the stand-in GeoDataApi.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

/**
 * Lacks the real getId, getPlaceTypes, getPhoneNumber and getRating.
 */
public interface Place {
    CharSequence getName();

    /** The address lines joined with ", ". */
    CharSequence getAddress();

    LatLng getLatLng();

    /** A rectangle around the place that shows it well on a map. */
    LatLngBounds getViewport();

    /** The locale the name and address are written in. */
    Locale getLocale();
}
