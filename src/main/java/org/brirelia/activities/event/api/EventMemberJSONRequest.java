/*
 * GETs the people of an event as a JSONObject from a fixed host, passing the event id as the
 * event_id query parameter. The stored user token goes in the USER-AUTH header.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;

public class EventMemberJSONRequest extends JsonObjectRequest {
    public EventMemberJSONRequest(int eventID, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://api2.eventhub.example/api/v3/people/?event_id="+eventID, null, listener, errorListener);
    }

    @Override
    public int getMethod(){
        return Method.GET;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
