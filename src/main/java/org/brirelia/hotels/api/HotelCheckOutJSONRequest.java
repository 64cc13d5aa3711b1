/*
 * Sends an authenticated DELETE for one check-in and accepts a server reply with no content. The
 * null body would make the parent choose GET, so the getMethod override is what turns it into a
 * DELETE. parseNetworkResponse replaces the parent's parsing so that an empty or blank body
 * becomes an empty JSONObject.
 */
package org.brirelia.hotels.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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
 * DELETE of a hotel check-in by its id. The server may answer with any JSON object or with an
 * empty body; an empty body is delivered as an empty JSONObject.
 */
public class HotelCheckOutJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public HotelCheckOutJSONRequest(int checkinId, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        // The id and a trailing slash are appended to the check-in URL, so id 42 gives
        // HOTEL_CHECK_IN followed by '42/'.
        super(RestUrls.HOTEL_CHECK_IN + checkinId + "/", null, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        return Method.DELETE;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // This check comes before decoding because org.json rejects empty text, which would turn a
        // bodiless success into an error.
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8. Trimming
            // makes a whitespace-only body count as empty.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();
            JSONObject result = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Either failure reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
