/*
 * Looks up stations by name with a GET to a fixed external station endpoint, with the key, the
 * encoded name and the stored language in the query string. No auth header is added and the body
 * is empty. Each request is tagged with the class name so a Volley queue can cancel pending
 * lookups together.
 */
package org.brirelia.transport.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.brirelia.UserPreferences;

public class StationsJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public StationsJSONRequest(String query, Response.Listener<JSONObject> responseListener,
                               Response.ErrorListener errorListener) {
        // The query string is built before the superclass call, so the full URL is fixed when the
        // request is created.
        super(Method.GET, "https://v2.api.tickets.ua/rail/station.json" + getRequestUrl(query), "",
                responseListener, errorListener
        );
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A shared tag lets RequestQueue.cancelAll drop older station lookups at once.
        setTag(StationsJSONRequest.class.getName());
    }

    private static String getLocale() {
        // Unlike the train requests, the stored language is sent unchanged, with no mapping of
        // "ua".
        return UserPreferences.getLanguage();
    }

    private static String getRequestUrl(String query) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("key=");
        sb.append("YOUR_API_KEY");
        sb.append("&");
        sb.append("name=");
        try {
            // URLEncoder turns spaces into "+" and non-ASCII letters into percent-encoded UTF-8
            // bytes, so "Kyiv Pas" becomes "Kyiv+Pas".
            sb.append(URLEncoder.encode(query, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch would only leave the name value empty.
            e.printStackTrace();
        }
        sb.append("&");
        sb.append("lang=");
        sb.append(getLocale());
        return sb.toString();
    }





}
