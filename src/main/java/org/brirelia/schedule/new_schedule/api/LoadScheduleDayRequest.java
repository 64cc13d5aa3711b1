/*
 * Builds an authenticated Volley GET request that fetches one day of an event's schedule as a JSON
 * array. The request carries the user's token in a USER-AUTH header and passes the day as the
 * "time" query parameter.
 */
package org.brirelia.schedule.new_schedule.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class LoadScheduleDayRequest extends JsonArrayRequest {

    public LoadScheduleDayRequest(String eventId, String dayId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(createUrl(eventId,dayId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        // The request is always sent as GET, whatever the superclass would choose.
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read again on every getHeaders call, so each send uses the token stored at
        // that moment.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    private static String createUrl(String eventId, String dayId) {
        // With eventId "5" and dayId "2", the URL is the event schedule URL formatted with "5"
        // followed by "?time=2".
        return String.format(RestUrls.EVENT_GET_SCHEDULE, eventId)+"?time="+dayId;
    }
}
