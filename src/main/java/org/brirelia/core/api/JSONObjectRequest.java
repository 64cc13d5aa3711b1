/*
 * Wraps Volley's JsonObjectRequest so each request carries the user's token in a USER-AUTH header
 * and waits up to 60 seconds with no retry. The three-argument constructor passes a null body,
 * which Volley sends as a GET. The four-argument constructor always uses POST, with the body built
 * from the IRequest, or no body when it is null.
 */
package org.brirelia.core.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.IRequest;

public class JSONObjectRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public JSONObjectRequest(String url,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url,
                null,
                listener,
                errorListener);
        Log.e(this.getClass().getName(), "url : " + getUrl());

        // A retry count of 0 means a request that times out after 60000 ms goes straight to
        // errorListener.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public JSONObjectRequest(String url,
                             IRequest request,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST,
                url,
                request != null ? request.build() : null,
                listener,
                errorListener);
        if (request != null) {
            request.build();
        }
        Log.e(this.getClass().getName(), "url : " + getUrl());

        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Builds a new map on every call holding only USER-AUTH, so the request sends no other headers
     * from here; the token is put as returned, even if it is null.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
