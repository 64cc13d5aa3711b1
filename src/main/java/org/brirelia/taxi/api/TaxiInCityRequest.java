/*
 * Builds the authenticated GET for the carriers of one city. The URL is worked out once, in the
 * constructor through buildUrl, and Volley returns the parsed object or the error through the
 * listeners.
 */
package org.brirelia.taxi.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

/**
 * GET for the taxi services (carriers) of a city. The answer is {"collection": [TaxiService]},
 * each item read by plain Gson.
 */
public class TaxiInCityRequest extends JsonObjectRequest {

    public TaxiInCityRequest(String city, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, buildUrl(city), listener, errorListener);
    }

    /**
     * The city name is URL-encoded; a null city asks without the parameter.
     */
    private static String buildUrl(String city) {
        // With a null city this constant is the whole URL, unchanged.
        String url = CallTaxiApiContract.REQUEST_TAXI_IN_CITY_URL;
        if (city != null) {
            try {
                // A slash and the query are appended; for "New York" the URL ends in
                // /?city=New+York, since URLEncoder turns spaces into plus signs.
                url += "/?city=" + URLEncoder.encode(city, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java runtime must support, so this branch is not
                // expected to run; if it did, the URL stays without the city, as for a null city.
                Log.e(TaxiInCityRequest.class.getSimpleName(), e.toString());
            }
        }
        return url;
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
