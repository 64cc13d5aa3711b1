/*
 * Posts a train search to the train search URL and expects a JSON array of results. The
 * constructor builds the body once: RequestFactory fills cities, station ids and optional dates, a
 * language code is added, and Gson turns the object into JSON. Each call sends the stored user
 * token, waits up to 60 seconds and is not retried.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SearchTrainsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;


    public SearchTrainsJSONRequest(String citiFrom, String cityTo, long cityCodeFrom, long cityCodeTo, long startDate, long endDate, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, RestUrls.TRAIN_SEARCH, buildRequestObj(citiFrom, cityTo, cityCodeFrom,
                        cityCodeTo, startDate, endDate),
                responseListener, errorListener
        );
        // With zero retries and a 60000 ms timeout, a slow search fails after a single attempt.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(String citiFrom, String cityTo, long cityCodeFrom,
                                              long cityCodeTo, long startDate, long endDate) {
        TrainsSearchRequest trainRequest = RequestFactory.getTrainsSearchRequest(citiFrom, cityTo,
                cityCodeFrom, cityCodeTo, startDate, endDate);
        // The language is set after the factory call because the factory does not fill it.
        trainRequest.setLang(getLocale());
        Gson gson = new Gson();
        String json = gson.toJson(trainRequest);
        Log.e("SearchTrainsJSONRequest", "json : " + json);
        try {
            // A failed parse returns null, so the request then goes out with no body.
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the stored language "ua" to "uk" and passes any other value through, so "en" stays
     * "en".
     */
    private static String getLocale() {
        return UserPreferences.getLanguage().equals("ua") ?
                "uk" : UserPreferences.getLanguage();
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        // The same token header is used by the other authenticated requests here.
        return headers;
    }

}
