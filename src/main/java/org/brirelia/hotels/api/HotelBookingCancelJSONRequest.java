/*
 * Sends an authenticated POST that cancels one booking, addressed by its itinerary id in the path,
 * with a small JSON body made from the e-mail and reason. buildBody is static because it runs
 * inside the super call, before any instance exists.
 */
package org.brirelia.hotels.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * POST cancelling a hotel booking: body {"email": the booking's e-mail, "reason": a
 * HotelCancelReason code such as "COP"}; answer: any JSON object (the cancellation).
 */
public class HotelBookingCancelJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelBookingCancelJSONRequest(long itineraryId, String email, String reason,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        super(String.format(RestUrls.HOTEL_BOOKING_CANCEL, itineraryId), buildBody(email, reason), listener,
                errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildBody(String email, String reason) {
        JSONObject body = new JSONObject();
        try {
            // A null e-mail is sent as an empty string, so the key is always present.
            body.put("email", email != null ? email : "");
            // org.json's put with a null value removes the key, so a null reason leaves 'reason'
            // out of the body.
            body.put("reason", reason);
        } catch (JSONException e) {
            // On a JSON error the body built so far is still returned and sent.
            e.printStackTrace();
        }
        return body;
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
