/*
 * Moves a trip plan item by POSTing to RestUrls.TRIPPLAN_UPDATE_TRIP, formatted with the trip id,
 * with the USER-AUTH token header. The body names the item by checkin id and type, a sort
 * direction stored as isBefore, and a parent checkin id and parent type. It is built as in the
 * create request: a TripPlanRequest is serialised by Gson and parsed back into a JSONObject.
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

public class UpdateTripPlanRequest extends JsonObjectRequest {

    public UpdateTripPlanRequest(int tripId, int checkinId, int type, int sortDirection, int parentCheckinId, int parentType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // For example, tripId 7, checkinId 42, type 3, sortDirection 1, parentCheckinId 10 and
        // parentType 1 give the URL for trip 7 and a body with id 42, type 3, isBefore 1, parent
        // checkin 10 and parent type 1. Only tripId reaches the URL.
        super(String.format(RestUrls.TRIPPLAN_UPDATE_TRIP, tripId), buildRequestObj(checkinId, type, sortDirection, parentCheckinId, parentType), listener, errorListener);
    }

    /**
     * Static because it runs inside super(...); it returns null if the Gson output fails to parse.
     */
    private static JSONObject buildRequestObj(int id, int type, int sortDirection, int parentCheckinId, int parentType) {
        JSONObject request = null;
        TripPlanRequest requestBody = new TripPlanRequest();
        requestBody.setId(id);
        requestBody.setType(type);
        requestBody.setIsBefore(sortDirection);
        requestBody.setParentCheckinId(parentCheckinId);
        requestBody.setParentType(parentType);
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
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
