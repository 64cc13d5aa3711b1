/*
 * Builds a Volley JSON-array GET for the current user's events. The constructor appends the query
 * to the URL and sets the retry policy. getHeaders sends the token stored in UserPreferences.
 */
package org.brirelia.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

/**
 * GET of the user's own events from the events URL ("is_my=1", in the user's language). The answer
 * is a JSON array of events.
 */
public class MyEventRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public MyEventRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The URL must not already carry a query, because "?" starts the appended one.
        super(url + "?is_my=1&lang=" + UserPreferences.getLanguage(), listener, errorListener);
        // One 60-second try, as the other event list requests.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // A fresh map is returned, so USER-AUTH is the only header this request supplies. The
        // token is read each time Volley asks for headers, not when the request is built.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
