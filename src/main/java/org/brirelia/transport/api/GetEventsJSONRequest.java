/*
 * Loads all events as a JSON array from EVENT_ALL. The request carries the USER-AUTH token header
 * and makes one 60-second attempt.
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class GetEventsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetEventsJSONRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The constructor receives GET, but Volley's network stack asks getMethod when sending.
        super(Method.GET, RestUrls.EVENT_ALL, "", listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // Because of this override the request goes out as a POST, whatever method was passed to
        // the constructor.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
