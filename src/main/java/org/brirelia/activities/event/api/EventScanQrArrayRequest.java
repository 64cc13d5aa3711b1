/*
 * The constructor takes the EVENT_SCAN_QR URL and the Volley listeners. getMethod and getHeaders
 * are overridden, and parsing is left to JsonArrayRequest, which hands the parsed array to the
 * listener on Volley's delivery thread.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Reads the scans the signed-in user made with the QR scanner as a JSON array
 * [{id, event, crdate, user:{user_id, first_name, last_name, company, position, status,
 * avatar_url}}]; the server tells the user by the USER-AUTH token.
 */
public class EventScanQrArrayRequest extends JsonArrayRequest {

    public EventScanQrArrayRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(RestUrls.EVENT_SCAN_QR, listener, errorListener);
    }

    @Override
    public int getMethod() {
        // Fixed to GET whatever the constructor chose, so no body is sent.
        return Request.Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map replaces Volley's default headers. The token is read when Volley asks for
        // the headers at send time, not when the request is built.
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
