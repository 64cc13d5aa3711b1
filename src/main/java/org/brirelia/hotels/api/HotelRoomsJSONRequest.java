/*
 * Builds an authenticated GET for the rooms a hotel offers for the given dates and number of
 * adults, and gives the JSON array answer to the listener. All query values, including the
 * language, are fixed when the request is constructed.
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
 * GET of the rooms a hotel can book for the stay and guests (answer: [Room]). Dates are given in
 * milliseconds and sent in seconds.
 */
public class HotelRoomsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelRoomsJSONRequest(long hotelId, long arrival, long departure, int adults,
                                 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Arrival and departure are truncated to whole seconds; for example, 86400500 ms becomes
        // 86400. Adults and the language are appended as they are, without URL encoding.
        super(Method.GET, String.format(RestUrls.HOTEL_ROOMS, hotelId)
                + "?arrival=" + HotelsRequestUtils.toSeconds(arrival)
                + "&departure=" + HotelsRequestUtils.toSeconds(departure)
                + "&adults=" + adults
                + "&lang=" + UserPreferences.getLanguage(), "", listener, errorListener);
        // Allows sixty seconds for the single attempt.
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
