/*
 * Builds the authenticated GET that asks the server for one user's stored positions; the caller
 * adds it to a Volley queue and gets the parsed JSON object or the error through the two
 * listeners.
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
 * GET for the last known positions of one user, from the same geo endpoint the app posts its own
 * position to. The answer is read as UserLocation (pos_lat_crnt, pos_lng_crnt, pos_date_crnt and
 * the previous pos_*_last values).
 */
public class GetLocationRequest extends JsonObjectRequest {

    public GetLocationRequest(String userId, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // The user id is appended to the query as given, with no URL encoding, so it must already
        // be URL-safe.
        super(Method.GET, CallTaxiApiContract.REQUEST_SAVE_USER_GEO_LOCATION + "?user_id=" + userId,
                listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read each time Volley asks for headers, so the token stored at send time is
        // the one sent.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
