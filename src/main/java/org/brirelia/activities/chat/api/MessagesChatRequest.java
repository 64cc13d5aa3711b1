/*
 * Volley GET request for chat history with one user or in one group, answered as a JSON object and
 * authenticated by the stored token in a USER-AUTH header.
 */
package org.brirelia.activities.chat.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class MessagesChatRequest extends JsonObjectRequest {

    private static final String USER_ID = "user_id";
    private static final String GROUP_ID = "group_id";

    /**
     * The two constructors differ only in argument order: an id first means a user id, an id after
     * the listener means a group id.
     */
    public MessagesChatRequest(long userId, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(getUrl(USER_ID, userId), null, listener, errorListener);
    }

    public MessagesChatRequest(Response.Listener<JSONObject> listener, long groupId,
                               Response.ErrorListener errorListener) {
        super(getUrl(GROUP_ID, groupId), null, listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<String, String>();
        // Only this header is sent, since the map is built from scratch.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    /**
     * Fills RestUrls.CHAT_MESSAGE with the parameter name and then the id; for a user that is
     * "user_id" and, for example, 15.
     */
    public static String getUrl(String parameter, long id) {
        return String.format(RestUrls.CHAT_MESSAGE, parameter, id);
    }
}
