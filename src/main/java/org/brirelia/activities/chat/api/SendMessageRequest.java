/*
 * Volley requests for group chat messages, each sending the stored token in a USER-AUTH header and
 * using the caller's HTTP method. One constructor sends a new message to a group with a Gson-built
 * JSON body. The other addresses a single message by id, at SEND_MESSAGE followed by "/" and the
 * id.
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

public class SendMessageRequest extends JsonObjectRequest {

    private static final String MESSAGE = "message";
    private static final String GROUP_ID = "group_id";
    private static final String MESSAGE_ID = "message_id";

    public SendMessageRequest(int method, String message, long group_id, int appId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        super(method, RestUrls.SEND_MESSAGE, getRequest(message, group_id, appId), listener, errorListener);
    }

    public SendMessageRequest(int method, long messageId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // The message id is carried in the URL path.
        super(method, getUrl(messageId),  listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<String, String>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    public static String getUrl(long message_id) {
        // Message id 17 gives RestUrls.SEND_MESSAGE followed by "/17"; the string is passed to
        // String.format with no arguments.
        return String.format(RestUrls.SEND_MESSAGE + "/" + String.valueOf(message_id));
    }

    public static JSONObject getRequest(String message, long group_id, int appId) {

        final Message body = new Message();
        body.setMessage(message);
        body.setGroupId(group_id);
        body.setAppId(appId);

        Gson gson = new Gson();
        String json = gson.toJson(body);
        JSONObject object = null;
        try {
            Log.e(SendMessageRequest.class.getSimpleName(), "request : " + new JSONObject(json).toString());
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

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        @Expose(serialize = true)
        @SerializedName(MESSAGE)
        public String message;

        @Expose(serialize = true)
        @SerializedName(GROUP_ID)
        public long groupId;

        public int appId;
    }
}
