/*
 * Loads a user's trip plans as one JSON object through the project's own JSONObjectRequest base,
 * with the id given as a string and formatted into RestUrls.TRIPPLAN_BY_USER_ID.
 */
package org.brirelia.tripplan.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.web.params.RestUrls;

public class AllUserTripPlanRequest extends JSONObjectRequest {

    public AllUserTripPlanRequest(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(String.format(RestUrls.TRIPPLAN_BY_USER_ID, id), listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read inside getHeaders, not in the constructor, so it reflects
        // UserPreferences at the moment Volley asks for headers.
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }
}
