/*
 * Sends an authenticated POST with a prepared booking object for one hotel, with the hotel id
 * formatted into the path, and gives the server's JSON answer to the listener. The parent turns
 * the booking into text when it is constructed, so changes made to the object afterwards are not
 * sent.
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
 * POST of a room booking at a hotel (body built by BookingDetailsFragment; answer:
 * BookingResponse).
 */
public class HotelBookingJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelBookingJSONRequest(long hotelId, JSONObject booking, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(String.format(RestUrls.HOTEL_BOOKING, hotelId), booking, listener, errorListener);
        // No retries: a resent booking could reserve the room twice.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        // POST is stated here explicitly, though the parent would pick it anyway for a non-null
        // body.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
