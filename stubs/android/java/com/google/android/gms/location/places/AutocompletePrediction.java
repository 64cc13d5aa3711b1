/*
 * Stand-in for Google Play services' places AutocompletePrediction: one suggestion for a typed
 * query.
 */
package com.google.android.gms.location.places;

/**
 * Lacks the real interface's prediction-text getters.
 */
public interface AutocompletePrediction {
    /** The id to pass to GeoDataApi.getPlaceById for the place's details. */
    String getPlaceId();
}
