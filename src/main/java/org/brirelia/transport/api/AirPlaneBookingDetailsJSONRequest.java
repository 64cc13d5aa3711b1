/*
 * Builds the authenticated GET that reads the user's flight bookings and picks its URL from the
 * locator before Volley sends it. The static buildUrl runs inside the super call, so it can't use
 * instance state. The retry policy, the fixed tag, the method override and the USER-AUTH header
 * then decide how the request is sent, cancelled and authorised.
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Fetches the user's flight bookings (an AirPlaneUserBooking answer, {bookings:[…]}). An empty
 * locator asks for all of them, a locator for that one booking only.
 */
public class AirPlaneBookingDetailsJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public AirPlaneBookingDetailsJSONRequest(String locator, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        super(Method.GET, buildUrl(locator), (JSONObject) null, listener, errorListener);
        // Zero retries with a one-minute timeout: a slow answer reaches errorListener once instead
        // of being sent again.
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static String buildUrl(String locator) {
        // A locator of only spaces counts as empty, so "  " gives the plain list URL with nothing
        // appended.
        if (locator == null || locator.trim().isEmpty()) {
            return RestUrls.AIRPLANE_BOOKINGS;
        }
        String encoded;
        try {
            // Trimmed and URL-encoded so the locator stays one path segment, e.g. "AB 12" becomes
            // "AB+12" and a slash becomes "%2F".
            encoded = URLEncoder.encode(locator.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw trimmed locator is not
            // expected to run.
            encoded = locator.trim();
        }
        // The locator is followed by a slash, so locator X gives AIRPLANE_BOOKINGS + "X/".
        return RestUrls.AIRPLANE_BOOKINGS + encoded + "/";
    }

    /**
     * A fixed tag, so all pending booking requests can be cancelled together.
     */
    @Override
    public Object getTag() {
        return AirPlaneBookingDetailsJSONRequest.class.getName();
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read when Volley asks for headers, not at construction, so a token stored
        // in UserPreferences after the request was built is still used.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
