/*
 * Stand-in for Google Play services' places GeoDataApi; the stand-in answers from
 * android.location.Geocoder (see Places).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

    /**
     * Suggestions for the typed text; places inside or near the bounds come first.
     *
     * @param bounds may be null
     * @param filter may be null
     */
    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                           LatLngBounds bounds, AutocompleteFilter filter);

    /** The places for ids taken from predictions, in the same order. */
    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);
}
