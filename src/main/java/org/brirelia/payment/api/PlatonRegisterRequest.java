/*
 * Requests an event's ticket list: the URL is RestUrls.PLATON_TICKETS with the event id appended,
 * sent as a GET with the user's token in a header.
 */
package org.brirelia.payment.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.web.params.RestUrls;

public class PlatonRegisterRequest extends JSONObjectRequest {

    public PlatonRegisterRequest(long eventId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.PLATON_TICKETS + String.valueOf(eventId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        // 0 is the value of Volley's Request.Method.GET.
        return 0;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<String, String>();

        // The token is read on every call, so a token changed after construction is still sent.
        result.put("USER-AUTH", UserPreferences.getToken());

        return result;
    }

}
