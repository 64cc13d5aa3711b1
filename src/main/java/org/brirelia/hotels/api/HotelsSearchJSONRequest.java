/*
 * Builds an authenticated GET that searches a city's hotels for a stay and a number of adults, and
 * gives the JSON array answer to the listener. The whole query string is assembled once in the
 * constructor from the given values and the stored language.
 */
package org.brirelia.hotels.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET of the hotels of a city that have rooms for the stay (answer: [Hotel]). The city goes as
 * its name and, when it was picked from the suggestions, its id (0 otherwise). Dates are given in
 * milliseconds and sent in seconds.
 */
public class HotelsSearchJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelsSearchJSONRequest(String city, long cityId, long arrival, long departure, int adults,
                                   Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Only the free-text city name is URL-encoded, so 'São Paulo' is sent as 'S%C3%A3o+Paulo'
        // and a null city as an empty value.
        super(Method.GET, RestUrls.HOTELS_SEARCH + "?city=" + HotelsRequestUtils.encode(city)
                + "&city_id=" + cityId
                + "&arrival=" + HotelsRequestUtils.toSeconds(arrival)
                + "&departure=" + HotelsRequestUtils.toSeconds(departure)
                + "&adults=" + adults
                + "&lang=" + UserPreferences.getLanguage(), "", listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
