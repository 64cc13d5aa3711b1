/*
 * Fetches one trip plan as a JSON object with the USER-AUTH token header; the id is formatted into
 * RestUrls.TRIPPLAN_BY_TRIP_ID.
 */
package org.brirelia.tripplan.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class TripPlanByCheckinIdRequest extends JsonObjectRequest {

    public TripPlanByCheckinIdRequest(int id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This is the same template as AllTripPlanRequest, so for an equal id both requests reach
        // the same address and differ only in parsing the reply as an object rather than an array.
        super(String.format(RestUrls.TRIPPLAN_BY_TRIP_ID, id), listener, errorListener);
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
