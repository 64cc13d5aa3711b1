/*
 * Builds a Volley GET request for search suggestions, whose reply reaches the given listener as a
 * JSONArray. The constructor appends the query string from getRequestUrl to the autocomplete base
 * URL and logs the final URL. Each send carries the stored user token in the USER-AUTH header and
 * asks for at most LIMIT results in the user's stored language.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class AutocompleteJSONRequest extends JsonArrayRequest {

    /**
     * Sent as the limit parameter, so the server returns at most five suggestions.
     */
    private static final int LIMIT = 5;

    public AutocompleteJSONRequest(String query,
                                   Response.Listener<JSONArray> listener,
                                   Response.ErrorListener errorListener) {
        super(RestUrls.AUTOCOMPLETE + getRequestUrl(query), listener, errorListener);
        L.d(getUrl());
    }

    /**
     * A null or empty query yields "", so the bare base URL is requested. Otherwise the text is
     * URL-encoded; for example "rock bar" becomes "?input=rock+bar&lang=" plus the stored language
     * plus "&limit=5", since URLEncoder turns spaces into '+'.
     */
    private static String getRequestUrl(String query) {
        StringBuilder urlBuilder = new StringBuilder();
        if (query == null) {
            urlBuilder.append("");
        } else if (query.isEmpty()) {
            urlBuilder.append(query.trim());
        } else {
            urlBuilder.append("?");
            urlBuilder.append("input=");
            try {
                urlBuilder.append(URLEncoder.encode(query, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlBuilder.append("&lang=");
            urlBuilder.append(getLocale());
            urlBuilder.append("&limit=");
            urlBuilder.append(LIMIT);
        }
        return urlBuilder.toString();
    }

    @Override
    public int getMethod(){
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read when Volley asks for headers at send time, not when the request object
        // is built.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }


    private static String getLocale() {
        return UserPreferences.getLanguage();
    }

}
