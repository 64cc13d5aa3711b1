/*
 * Volley request that sends one chat message to a company at SEND_COMPANY_MESSAGE, using the
 * caller's HTTP method. The JSON body is made by Gson from the nested Message class, and the
 * stored token goes in a USER-AUTH header.
 */
package org.brirelia.activities.chat.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SendCompanyMessageRequest extends JsonObjectRequest {

    private static final String MESSAGE = "message";
    private static final String COMPANY_ID = "company_id";

    public SendCompanyMessageRequest(int method, String message, int appId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, RestUrls.SEND_COMPANY_MESSAGE, getRequest(message, appId), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<String, String>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    public static JSONObject getRequest(String message, int appId) {

        final Message body = new Message();
        body.setMessage(message);
        body.setAppId(appId);
        // The company id is a fixed string, not taken from the caller.
        body.setCompanyId("3456");

        Gson gson = new Gson();
        String json = gson.toJson(body);
        JSONObject object = null;
        try {
            // The body is logged at error level before it is returned.
            Log.e(SendCompanyMessageRequest.class.getSimpleName(), "request : " + new JSONObject(json).toString());
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static class Message {

        public void setAppId(int appId) {
            this.appId = appId;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }
        @Expose(serialize = true)
        @SerializedName(MESSAGE)
        public String message;

        @Expose(serialize = true)
        @SerializedName(COMPANY_ID)
        public String companyId;

        public int appId;
    }
}
