/*
 * Builds the authenticated GET for one online ride's status; Volley hands the parsed answer or the
 * error to the listeners given to the constructor.
 */
package org.brirelia.taxi.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

/**
 * GET for the state of a ride ordered online through a taxi service. The answer is
 * {"ride": {"status": "<short>", "car_identifier": "<text>"}}.
 */
public class InfoForOnlineRideRequest extends JsonObjectRequest {

    public InfoForOnlineRideRequest(long rideId, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        // The URL constant ends with a slash, so the ride id is the last path segment.
        super(Method.GET, CallTaxiApiContract.REQUEST_ONLINE_RIDE_STATUS_INFO + rideId, listener, errorListener);
    }

    /**
     * Always GET, the same method handed to the superclass; the request carries no body.
     */
    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The map is built fresh on each call, so the header always carries the token stored when
        // Volley sends the request.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
