/*
 * Asks the public Directions API for a driving route between two points, placing the origin,
 * destination and fixed options in the query string of a POST. No body or USER-AUTH header is
 * added, unlike the app's own endpoints.
 */
package org.brirelia.taxi.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class RoadRequest extends JsonObjectRequest {

    public RoadRequest(LatLng from, LatLng where, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(
                Method.POST,
                "https://maps.googleapis.com/maps/api/directions/json?" + buildRequestObj(from, where),
                listener,
                errorListener
        );
    }

    /**
     * build request object
     *
     * @return object
     */
    private static String buildRequestObj(LatLng from, LatLng where) {
        StringBuilder result = new StringBuilder();

        // Doubles are appended with their default text, e.g. from (52.23, 21.01) gives
        // "origin=52.23,21.01"; a null point throws NullPointerException while the request is
        // being built.
        result.append("origin=").append(from.latitude).append(",").append(from.longitude);
        result.append("&destination=").append(where.latitude).append(",").append(where.longitude);

        // logged before the API key is appended
        Log.e(RoadRequest.class.getSimpleName(), "https://maps.googleapis.com/maps/api/directions/json?" + result.toString());

        // Route options are fixed here: no sensor, metric units and driving mode.
        result.append("&sensor=false&units=metric&mode=driving&key=" + "YOUR_GOOGLE_API_KEY");

        return result.toString();
    }
}
