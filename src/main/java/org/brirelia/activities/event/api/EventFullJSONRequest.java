/*
 * GETs the full details of one event as a JSONObject, sending the stored user token as USER-AUTH.
 * The URL is RestUrls.EVENT_INFO plus the id plus "?lang=" and the language; for id 42 it is
 * EVENT_INFO + "42?lang=" + language.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class EventFullJSONRequest extends JsonObjectRequest {

    public EventFullJSONRequest(long eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // The body is null, so no JSON goes with the GET.
        super(RestUrls.EVENT_INFO + eventId + "?lang=" + UserPreferences.getLanguage(), null, listener, errorListener);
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
