/*
 * A Volley GET with no body: Volley parses the reply into a JSONObject for the listener or calls
 * the error listener on failure, and getHeaders adds the user's token.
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

/**
 * GET of the current user's chat groups, answered as {"groups": [...]}, each group with its last
 * message and its count of unread messages.
 */
public class GroupListRequest extends JsonObjectRequest {

    public GroupListRequest(Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, RestUrls.CHAT_GROUPS, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map replaces the inherited headers, so USER-AUTH is the only header this request
        // adds; the token is read each time the headers are built.
        Map<String, String> result = new HashMap<String, String>();
        // The user whose groups are listed is the owner of this token.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }
}
