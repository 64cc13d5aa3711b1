/*
 * Builds an authenticated Volley GET for one user's check-ins at one hotel and hands the parsed
 * JSON array to the listener. The URL, including the URL-encoded user id, is fixed when the
 * request is constructed, while the token header is read each time Volley asks for headers.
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
 * GET of the check-ins one user has at one hotel (answer: [CheckinHotel]).
 */
public class GetHotelCheckinsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public GetHotelCheckinsJSONRequest(long hotelId, String userId, Response.Listener<JSONArray> listener,
                                       Response.ErrorListener errorListener) {
        // The hotel id is formatted into the path template, and a null user id is sent as an empty
        // user_id value.
        super(Method.GET, String.format(RestUrls.HOTEL_USER_CHECKINS, hotelId)
                + "?user_id=" + HotelsRequestUtils.encode(userId), "", listener, errorListener);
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
