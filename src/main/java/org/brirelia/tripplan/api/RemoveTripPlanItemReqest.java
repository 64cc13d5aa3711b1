/*
 * Deletes one checkin from a trip plan. Both ids are formatted, in that order, into
 * RestUrls.CHECKIN_DELETE, and the USER-AUTH token header is attached.
 */
package org.brirelia.tripplan.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class RemoveTripPlanItemReqest extends JsonObjectRequest {

    public RemoveTripPlanItemReqest(int id, int checkinId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(String.format(RestUrls.CHECKIN_DELETE, id, checkinId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        // The constructor passes neither a body nor a method, so this override is what makes
        // Volley send the request as DELETE.
        return Request.Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }

}
