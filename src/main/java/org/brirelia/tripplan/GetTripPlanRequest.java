/*
 * Volley request that POSTs an event id and user id as a JSON body to the trip-plan-by-event URL,
 * with the user's token in a USER-AUTH header. The body is built once in the constructor by
 * serializing a TripPlanByEventRequest with Gson and parsing that text back into a JSONObject;
 * responses and failures go to the listeners passed in.
 */
package org.brirelia.tripplan;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class GetTripPlanRequest extends JsonObjectRequest {
    public GetTripPlanRequest(long eventId, int userId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(RestUrls.TRIPPLAN_BY_EVENT_ID,
                buildRequestObj(eventId, userId),
                listener,
                errorListener);

    }

    /**
     * Returns null when Gson's output fails to parse as JSON; the superclass constructor then
     * receives null in place of a body.
     */
    private static JSONObject buildRequestObj(long eventId, int userId) {
        JSONObject jsonObject;

        TripPlanByEventRequest tripPlanRequest = new TripPlanByEventRequest();
        tripPlanRequest.setEventId(eventId);
        tripPlanRequest.setUserId(userId);

        // A Gson made with new Gson() does not apply @Expose, so both ids are written under their
        // user_id and event_id names.
        Gson gson = new Gson();
        String requestData = gson.toJson(tripPlanRequest);
        try {
            jsonObject = new JSONObject(requestData);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public int getMethod() {
        // Volley reads the HTTP method through getMethod, so every instance is sent as POST.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // A fresh map is built on each call and holds only the token header.
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
