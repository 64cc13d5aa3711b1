/*
 * Fetches tickets as a JSON array from TICKETS_MY with an authenticated GET. The request makes one
 * 60-second attempt with no retries.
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

public class GetMyTicketsJSONRequest extends JsonArrayRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetMyTicketsJSONRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The URL-only JsonArrayRequest constructor sends no body and implies GET.
        super(RestUrls.TICKETS_MY, listener, errorListener);

        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // This restates GET, so the method does not depend on the superclass default.
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
