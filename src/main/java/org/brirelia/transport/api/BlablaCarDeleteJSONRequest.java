/*
 * Builds the authenticated DELETE that removes the user's check-in from a BlaBlaCar ride. The
 * check-in id is appended to the URL at construction. A fixed tag lets pending deletes be
 * cancelled together. parseNetworkResponse turns any successful reply into a JSONObject, an empty
 * one when the body is empty or unreadable.
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Removes the user's check-in from a BlaBlaCar ride: DELETE on the BlaBlaCar check-in URL with the
 * check-in id added on. Any answer counts as done.
 */
public class BlablaCarDeleteJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public BlablaCarDeleteJSONRequest(long checkInId, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        // The id is appended with no separator, e.g. 42 gives TRIP_OFFER_BLABLACAR_CHECKIN + "42",
        // so any slash has to come from the constant itself.
        super(Method.DELETE, RestUrls.TRIP_OFFER_BLABLACAR_CHECKIN + checkInId, (JSONObject) null, listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * BlaBlaCheckInService cancels its pending requests by this class name.
     */
    @Override
    public Object getTag() {
        return BlablaCarDeleteJSONRequest.class.getName();
    }

    /**
     * A successful status is enough: an empty or non-JSON body is handed on as an empty object.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Starts as {} so that an empty body still reaches the listener as an empty object.
        JSONObject result = new JSONObject();
        if (response.data != null && response.data.length > 0) {
            try {
                String json = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // A body that is not a JSON object leaves result as {} instead of turning into an
                // error.
                result = new JSONObject(json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only network or HTTP failures reach errorListener for this request; body problems never
        // do.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public int getMethod() {
        return Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
