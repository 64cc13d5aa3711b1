/*
 * Requests one carriage's data by POSTing the session id to TICKETS_CARRIAGE, with the carriage id
 * appended to the path. The body is built statically from a CarriageRequest, serialised by a
 * default Gson and reparsed into a JSONObject. The request makes one 60-second attempt and sends
 * the stored token as USER-AUTH.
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
import org.brirelia.web.params.RestUrls;

public class CarriageJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public CarriageJSONRequest(String sessionId, long carriageId,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The long id is concatenated as decimal digits with no separator; for example, carriageId
        // 7 gives TICKETS_CARRIAGE + "7".
        super(RestUrls.TICKETS_CARRIAGE + carriageId, buildRequestObj(sessionId), listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(String sessionId) {
        CarriageRequest request = new CarriageRequest();
        request.setSessionId(sessionId);
        // This Gson has no @Expose filtering, unlike the one in BookTicketsJSONRequest, so every
        // non-transient field of CarriageRequest is serialised. Null fields are omitted by
        // default.
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Log.e("TrainJSONRequest","request json : " + json);
        JSONObject jo = null;
        try {
            // The string is parsed once for this log line and again for the returned object.
            Log.e("TrainJSONRequest","request : " + new JSONObject(json).toString());
            jo = new JSONObject(json);
        } catch (JSONException e) {
            // On a parse failure the method returns null, which the superclass receives as the
            // body.
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public int getMethod() {
        // Forcing POST matters when the body is null, because JsonObjectRequest would otherwise
        // pick GET.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
