/*
 * Volley GET for an event's speakers, answered with a JSON array.
 */
package org.brirelia.activities.event.search.map.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SpeakersRequest extends JsonArrayRequest {

    public SpeakersRequest(String eventId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(buildRequest(eventId), listener, errorListener);
    }

    /**
     * Puts eventId into the EVENT_GET_SPEAKERS format string. It is called in the super(...)
     * argument list, so it has to be static.
     */
    private static String buildRequest(String eventId) {
        return String.format(RestUrls.EVENT_GET_SPEAKERS, eventId);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a new map on each call that holds only the user token under USER-AUTH.
        Map<String, String> map = new HashMap<>();
        map.put("USER-AUTH", UserPreferences.getToken());
        return map;
    }
}
