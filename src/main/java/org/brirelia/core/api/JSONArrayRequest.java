package org.brirelia.core.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.IRequest;

/**
 * Volley request that returns a JSON array, with the user's language appended to the URL and an
 * auth token header on every send.
 */
public class JSONArrayRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public JSONArrayRequest(String url,
                       IRequest request,
                       Response.Listener<JSONArray> listener,
                       Response.ErrorListener errorListener) {
        // The language goes in as "lang=", joined with '&' when the url already has a query string
        // and with '?' otherwise. A null request means no body, which Volley's JsonArrayRequest treats as a GET.
        super(url + (url.contains("?") ? "&" : "?") + "lang="+ UserPreferences.getLanguage(),
                request != null ? request.build() : null,
                listener,
                errorListener);
        Log.e(this.getClass().getName(), "url : " + url);
        Log.e(this.getClass().getName(), "request : " + (request != null ? request.build() : null));

        // Zero retries and a 60-second timeout, so a slow server fails once instead of resending
        // the body.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        // The token is read when the request is sent, not when it is built, so a token that
        // changed in between is the one used.
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
