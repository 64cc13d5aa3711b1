/*
 * Fetches groups near a point with an authenticated GET, appending a query built by createUrl to
 * the caller's base url. The request carries no body, and the token travels in the USER-AUTH
 * header.
 */
package org.brirelia.taxi.api;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;

public class GroupTaxiWithRadiusRequest extends JsonObjectRequest {

    public GroupTaxiWithRadiusRequest(String url, String lat, String log, String address, byte status,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url + createUrl(lat, log, address, status), listener, errorListener);
    }

    /**
     * Coordinates win only when both lat and log are non-null; otherwise the address is used,
     * URL-encoded. The status argument is ignored: radius 2.0 and status 1 are always sent.
     */
    private static String createUrl(String lat, String log, String address, byte status) {
        // Example: lat "52.1" and log "21.0" give "/?lat=52.1&lng=21.0&radius=2.0&status=1", while
        // lat null and address "Main St" give "/?address=Main%20St&radius=2.0&status=1".
        // Coordinates are appended as given, without encoding.
        StringBuilder builder = new StringBuilder("/?");
        if (lat != null && log != null) {
            builder.append("lat=").append(lat).append("&lng=").append(log);
        } else {
            builder.append("address=").append(Uri.encode(address));
        }
        builder.append("&radius=").append(2.0).append("&status=").append(1);
        return builder.toString();
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read when Volley asks for headers, so a token change after construction
        // still applies.
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
