/*
 * Queries the Google Places autocomplete service for cities that match the typed text. It uses a
 * GET whose query string is built statically from the filter, the key, a fixed cities type and the
 * user's language. Unlike the other requests here, it sends no USER-AUTH header. It sets its tag
 * at construction so pending lookups share one tag.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.brirelia.UserPreferences;

public class CitiesAutocompleteJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public CitiesAutocompleteJSONRequest(String filter, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The method is passed explicitly, and the query string is appended directly after the
        // path.
        super(Method.GET, "https://maps.googleapis.com/maps/api/place/autocomplete/json" + getRequestUrl(filter), "", listener, errorListener);

        // getUrl is read after super so the log shows the full query string.
        Log.e("CitiesAutocompleteJSONRequest","url : " + getUrl());
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setTag(CitiesAutocompleteJSONRequest.class.getName());
    }

    private static String getLocale(){
        // Every language code passes through unchanged except "ua", which becomes "uk"; for
        // example, "ua" gives "uk" and "en" stays "en".
        return UserPreferences.getLanguage().equals("ua") ? "uk" : UserPreferences.getLanguage();
    }

    private static String getRequestUrl(String filter) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("key=");
        sb.append("YOUR_GOOGLE_API_KEY");
        sb.append("&input=");
        try {
            // The text is URL-encoded, so "New York" becomes "New+York". If encoding threw, input
            // would be left empty and the rest of the query would still be appended.
            sb.append(URLEncoder.encode(filter, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&types=(cities)&sensor=false");
        sb.append("&language=");
        sb.append(getLocale());
        return sb.toString();
    }

}
