/*
 * GETs the people checked in to an event as a JSONArray, sending the stored user token as
 * USER-AUTH. The URL is RestUrls.EVENT_CHECKIN_PEOPLE formatted with the event id.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class CheckinListPeopleOnEventRequest extends JsonArrayRequest {

    public CheckinListPeopleOnEventRequest(long eventId, Response.Listener<JSONArray> listener,
                                           Response.ErrorListener errorListener) {
        super(Method.GET, String.format(RestUrls.EVENT_CHECKIN_PEOPLE, eventId), "", listener, errorListener);
        // The URL is formatted a second time only for this log line; it must match the one passed
        // to super for the log to be accurate.
        Log.e("CheckinListPeople", "getSuccessCheckinListListener request : " + String.format(RestUrls.EVENT_CHECKIN_PEOPLE, eventId));
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
