/*
 * Sends an authenticated check-out for one event and reports the reply as a JSONObject. The event
 * id is appended to the URL with no separator, and getHeaders adds the token. parseNetworkResponse
 * lets an empty reply succeed with an empty object, while a non-empty one is parsed by
 * JsonObjectRequest as usual.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * Checks the user out of an event: DELETE on the planned-event URL followed by the event id. The
 * server's answer is not read, so an empty body counts as success too.
 */
public class RemoveEventCheckinJSONRequest extends JsonObjectRequest {

    public RemoveEventCheckinJSONRequest(int eventId, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        super(Method.DELETE, RestUrls.EVENT_DELETE_PLANNED + eventId, (JSONObject) null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Without this check an empty body would go to the JSON parser, fail, and reach the error
        // listener even on a successful status.
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
