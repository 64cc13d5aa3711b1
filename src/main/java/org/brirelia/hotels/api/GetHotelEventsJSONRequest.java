/*
 * Builds an authenticated GET for the events near a hotel between two dates and passes the JSON
 * object to the listener. datesQuery turns both millisecond dates into seconds and opens the query
 * string, and the language is appended after it with an ampersand.
 */
package org.brirelia.hotels.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET of the events near a hotel during a stay (answer: HotelEventsResponse {"events": [Event]}).
 * The dates are given in milliseconds and sent in seconds. The error listener may be null.
 */
public class GetHotelEventsJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetHotelEventsJSONRequest(long hotelId, long dateFrom, long dateTo, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        // The '&lang=' join depends on datesQuery starting the query with '?'. For example, dates
        // of 5000 and 9999 ms give '?date_from=5&date_to=9&lang=' followed by the language.
        super(String.format(RestUrls.HOTEL_EVENTS, hotelId) + HotelsRequestUtils.datesQuery(dateFrom, dateTo)
                + "&lang=" + UserPreferences.getLanguage(), null, listener, errorListener);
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
