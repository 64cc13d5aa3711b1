/*
 * Posts a people search with two city names and optional dates to the peoples search URL and
 * expects a JSON array back. The body comes from RequestFactory and Gson at construction time, and
 * every call carries the stored user token. Each attempt waits up to 60 seconds and is never
 * retried.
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

public class SearchPeoplesJSONRequest extends JsonArrayRequest {

    /**
     * Socket timeout for one attempt, in milliseconds.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 60000;


    public SearchPeoplesJSONRequest(String citiFrom, String cityTo, long startDate, long endDate, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, RestUrls.PEOPLES_SEARCH, buildRequestObj(citiFrom, cityTo, startDate, endDate),
                responseListener, errorListener
        );
        // Zero retries means a timed-out search fails at once instead of being resent.
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * The body carries the two city names and the dates.
     */
    private static JSONObject buildRequestObj(String citiFrom, String cityTo, long startDate, long endDate) {
        // Dates of 10000 or less are left out of the body by the factory, so 0 can be passed for
        // an open date.
        PeoplesTrainsSearchRequest trainRequest = RequestFactory.getPeoplesTrainsSearchRequest(citiFrom, cityTo, startDate, endDate);
        Gson gson = new Gson();
        String json = gson.toJson(trainRequest);
        Log.e("SearchPeoplesRequest", "peoples request : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves the request with a null body.
        return null;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header value is fetched when Volley asks for headers, not at construction.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }


}
