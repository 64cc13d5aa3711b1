/*
 * Fetches the groups for a city with an authenticated GET to the caller-supplied base url, always
 * filtering with status=1; e.g. url "U" and city "New York" give "U/?city=New%20York&status=1".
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

public class GroupTaxiForCityRequest extends JsonObjectRequest {

    public GroupTaxiForCityRequest(String url, String city, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        // The city is URL encoded, so spaces or ampersands stay part of its value.
        super(Method.GET, url + "/?city=" + Uri.encode(city) + "&status=1", listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the USER-AUTH header is sent, read from the stored token when the request goes out.
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
