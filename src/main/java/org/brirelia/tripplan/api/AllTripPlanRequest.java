/*
 * Fetches the trip plan for one trip id as a JSON array through Volley, with the stored user token
 * sent in a USER-AUTH header; the array goes to the listener and failures go to the error
 * listener.
 */
package org.brirelia.tripplan.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class AllTripPlanRequest extends JsonArrayRequest {
    public AllTripPlanRequest(int id, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, String.format(RestUrls.TRIPPLAN_BY_TRIP_ID, id), "", listener, errorListener);
        // The URL is formatted a second time, from the same template and id, only for the verbose
        // log, so the logged address always matches the requested one.
        Log.v("AllTripPlanRequest", String.format(RestUrls.TRIPPLAN_BY_TRIP_ID, id));
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
