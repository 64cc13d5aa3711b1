/*
 * Sends three kinds of request to one QR-scan endpoint, chosen by constructor: a POST with event
 * and user ids updates a ticket's status, a GET has no body, and a DELETE with a scan id undoes an
 * update. The two buildRequestBody overloads make the bodies. Each super call fixes its HTTP
 * method, and every send carries the stored user token as USER-AUTH.
 */
package org.brirelia.activities.event.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class EventScanQrRequest extends JsonObjectRequest {
    /**
     * update ticket status
     */
    public EventScanQrRequest(String eventId, String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(Method.POST, RestUrls.EVENT_SCAN_QR, buildRequestBody(eventId, userId), listener, errorListener);
    }

    public EventScanQrRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(Method.GET, RestUrls.EVENT_SCAN_QR, listener, errorListener);
    }

    /**
     * undo update ticket status
     */
    public EventScanQrRequest(String scanId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(Method.DELETE, RestUrls.EVENT_SCAN_QR, buildRequestBody(scanId), listener, errorListener);
    }

    /**
     * Returns null, so no body is sent, only when both ids are null or empty. If only one id is
     * present, both keys are still written; for example ("7", "") gives
     * {"user_id":"","event_id":"7"}. A null id is left out, because JSONObject.put with a null
     * value removes the key.
     */
    private static JSONObject buildRequestBody(String eventId, String userId){
        JSONObject jsonObject = null;
        if(!TextUtils.isEmpty(eventId) || !TextUtils.isEmpty(userId)){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("event_id", eventId);
            }catch (JSONException ex){
                Log.e(EventScanQrRequest.class.getSimpleName(), ex.toString());
            }
        }
        return jsonObject;
    }

    /**
     * A null or empty scanId gives a null body, so the DELETE goes out with no JSON.
     */
    private static JSONObject buildRequestBody(String scanId){
        JSONObject jsonObject = null;
        if(!TextUtils.isEmpty(scanId)){
            jsonObject = new JSONObject();
            try {
                jsonObject.put("scan_id", scanId);
            }catch (JSONException ex){
                Log.e(EventScanQrRequest.class.getSimpleName(), ex.toString());
            }
        }
        return jsonObject;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
