/*
 * Builds a Volley GET to RestUrls.IS_BANED with no body; adding it to a request queue sends it,
 * and the JSON answer or the error goes to the given listeners. The user is identified only by the
 * token header.
 */
package org.brirelia.activities.logic.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Asks whether the signed-in user (known from the USER-AUTH token) is banned; the answer is
 * {"status": 1} for an allowed user, any other status for a banned one.
 */
public class IsBanedRequest extends JsonObjectRequest {

    /**
     * Sixty seconds; the zero retry count in the constructor means the request is sent once.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public IsBanedRequest(Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(Method.GET, RestUrls.IS_BANED, (JSONObject) null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read when Volley builds the headers, so a request uses the token current at
        // sending time.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
