/*
 * Sends an authenticated POST that checks the user in to a hotel, using the JSON the check-in
 * object builds, and gives the server's reply to the listener. The body text is taken when the
 * parent constructor runs, so later changes to the check-in are not sent.
 */
package org.brirelia.hotels.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.CheckinHotel;
import org.brirelia.web.params.RestUrls;

/**
 * POST of a hotel check-in; the body is checkin.build() (hotel_id, in_date, out_date in seconds,
 * name, stars, photo_url, city) and the answer the new check-in's id: IdObject {"id": 42}.
 */
public class HotelCheckInJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelCheckInJSONRequest(CheckinHotel checkin, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        // checkin must be non-null, since build() is called on it directly.
        super(RestUrls.HOTEL_CHECK_IN, checkin.build(), listener, errorListener);
        // Logs, at debug level, the result of a second build() call rather than the body already
        // passed to the parent.
        Log.d(HotelCheckInJSONRequest.class.getSimpleName(), "request : " + checkin.build());
        // No retries, so a slow answer does not check the user in twice.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
