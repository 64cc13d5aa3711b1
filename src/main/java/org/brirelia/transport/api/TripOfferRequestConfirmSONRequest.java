/*
 * Confirms one trip offer request with an empty POST to a URL built by putting the request id into
 * the confirm URL template. The stored user token goes in a header, and each attempt waits up to
 * 60 seconds with no retry.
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

public class TripOfferRequestConfirmSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public TripOfferRequestConfirmSONRequest(int requestId, Response.Listener<JSONObject> responseListener,
                                             Response.ErrorListener errorListener) {
        // String.format puts requestId into the template's placeholder, and the empty string is
        // sent as the request body.
        super(Method.POST, String.format(RestUrls.TRIP_OFFER_REQUEST_CONFIRM, requestId), "",
                responseListener, errorListener);

        // Zero retries means a timed-out confirm is not sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // Repeats the POST chosen in the constructor, so the method stays fixed.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header is built on demand from the stored token.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
