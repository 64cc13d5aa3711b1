/*
 * Fetches the tickets bought for one event as a JSONArray with a GET request, sending the stored
 * user token as USER-AUTH. The URL is the base plus the raw eventId plus "?lang=" and the stored
 * language. Because eventId is not encoded, it must already be URL-safe.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class BoughtTicketJSONRequest extends JsonArrayRequest {

    public BoughtTicketJSONRequest(String eventId,
                             Response.Listener<JSONArray> listener,
                             Response.ErrorListener errorListener){
        super(RestUrls.EVENT_BOUGHT_TICKETS+eventId+"?lang="+UserPreferences.getLanguage(), listener, errorListener);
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
