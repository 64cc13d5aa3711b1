/*
 * Deletes one trip offer by sending a DELETE to the trip offer URL with the offer id appended,
 * with no body and the stored user token in a header. Each attempt waits up to 60 seconds and is
 * not retried.
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class TripOfferDeleteJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public TripOfferDeleteJSONRequest(int tripOfferId, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        // The id is appended as text with no separator, so an id of 42 gives TRIP_OFFER followed
        // by "42".
        super(RestUrls.TRIP_OFFER + tripOfferId, null,
                responseListener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public int getMethod() {
        // Forces DELETE; with a null body the constructor alone would not choose it.
        return Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The token is read when headers are built, not when the request is created.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
