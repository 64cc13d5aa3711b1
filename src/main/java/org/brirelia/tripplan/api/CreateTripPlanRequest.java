/*
 * Adds an item to a trip plan by POSTing a JSON body, built from a checkin id and an item type, to
 * RestUrls.TRIPPLAN_CREATE_TRIP with the USER-AUTH token header. The body is made by filling a
 * TripPlanRequest, turning it into JSON text with Gson and parsing that text back into a
 * JSONObject for Volley.
 */
package org.brirelia.tripplan.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.tripplan.model.TripPlanRequest;
import org.brirelia.web.params.RestUrls;

public class CreateTripPlanRequest extends JsonObjectRequest {

    public CreateTripPlanRequest(int checkin_id, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.TRIPPLAN_CREATE_TRIP, buildRequestObj(checkin_id, type), listener, errorListener);
    }

    /**
     * Must be static because it runs inside the super(...) call, before the instance exists. On a
     * JSONException it only prints the trace and returns null.
     */
    private static JSONObject buildRequestObj(int id, int type) {
        JSONObject request = null;
        TripPlanRequest requestBody = new TripPlanRequest();
        requestBody.setId(id);
        requestBody.setType(type);
        Gson gson = new Gson();
        String requestStr = gson.toJson(requestBody);
        try {
            Log.e("TrainJSONRequest", "request : " + new JSONObject(requestStr).toString());
            request = new JSONObject(requestStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public int getMethod() {
        // POST is forced here, so the verb does not depend on whether buildRequestObj returned a
        // body.
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
