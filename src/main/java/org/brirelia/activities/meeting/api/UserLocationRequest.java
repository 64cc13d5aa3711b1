/*
 * Builds an authenticated GET for one user's location, with the user id as a query parameter. It
 * waits up to 20 seconds and makes a single attempt.
 */
package org.brirelia.activities.meeting.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class UserLocationRequest extends JsonObjectRequest {

    /**
     * 20000 ms is the socket timeout for the only attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 20000;

    public UserLocationRequest(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.USER_LOCATION + "?user_id=" + userId, listener, errorListener);
        // Zero retries means a timeout fails at once, so the backoff multiplier never takes
        // effect.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<>();
        // Sends the stored token in the USER-AUTH header, as the other meeting requests do.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }
}
