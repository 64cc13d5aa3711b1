/*
 * Creates a check-in by POSTing a CheckinRequest built by the caller to CHECK_IN. A default Gson
 * serialises it, and the result is reparsed into the JSONObject body. Every instance reports the
 * same tag, the class name, so queued check-ins can be found or cancelled as a group. The request
 * makes one 60-second attempt with the USER-AUTH token header.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.transport.api.entities.CheckinRequest;
import org.brirelia.web.params.RestUrls;

public class CheckInJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;
    public CheckInJSONRequest(CheckinRequest checkinRequest,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(RestUrls.CHECK_IN, buildRequestObj(checkinRequest), listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(CheckinRequest checkinRequest) {
        Gson gson = new Gson();
        // With default Gson settings, all non-transient fields are written and null ones are
        // omitted.
        String json = gson.toJson(checkinRequest);
        Log.e(CheckInJSONRequest.class.getSimpleName(),"request : " + json);
        JSONObject jo = null;
        try {
            // If parsing fails, jo stays null and the body becomes null; getMethod still returns
            // POST.
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public Object getTag() {
        // Overriding the getter means any setTag call on this request has no effect on the tag
        // Volley sees.
        return CheckInJSONRequest.class.getName();
    }

    @Override
    public int getMethod() {
        // Needed because a null body from buildRequestObj would otherwise make JsonObjectRequest
        // choose GET.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
