/*
 * Lists check-ins as a JSON array through an authenticated GET on CHECK_IN. The request makes one
 * 60-second attempt without retries.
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

public class GetCheckinsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetCheckinsJSONRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The same CHECK_IN path is used for POSTs by CheckInJSONRequest and, with an id appended,
        // for DELETEs by CheckOutJSONRequest; the method alone separates them.
        super(Method.GET, RestUrls.CHECK_IN, "", listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // This matches the GET passed to the constructor, so dispatch stays a GET.
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
