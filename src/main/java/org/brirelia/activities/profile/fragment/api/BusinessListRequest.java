/*
 * Fetches the business tags from RestUrls.TAGS_BUSINESS with a GET that carries the user's token
 * in the USER-AUTH header; the caller's listener receives the raw array.
 */
package org.brirelia.activities.profile.fragment.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Loads the list of lines of business a profile can be tagged with, as a JSON array [{id, name}].
 */
public class BusinessListRequest extends JsonArrayRequest {

    public BusinessListRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(RestUrls.TAGS_BUSINESS, listener, errorListener);
    }

    /**
     * Overridden so the request is always sent as a GET.
     */
    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, so the token read when the request is sent is the one used.
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
