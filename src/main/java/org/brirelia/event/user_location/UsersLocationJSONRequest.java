/*
 * Volley request that GETs a JSON array from the users-location URL for one event, sending the
 * stored user token in the USER-AUTH header. The URL comes from formatting RestUrls.USERS_LOCATION
 * with the event id and then appending optional filter_from and only_friends query parameters.
 */
package org.brirelia.event.user_location;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class UsersLocationJSONRequest extends JsonArrayRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 20000;
    public static final int NO_FILTER_FROM = 0;

    public UsersLocationJSONRequest(long eventId, int filterFrom, boolean isFriendsOnly, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(buildRequestUrl(eventId, filterFrom, isFriendsOnly), listener, errorListener);
        // Sets a 20-second timeout with zero retries and a backoff multiplier of 1.0, so a slow or
        // failed request is not sent again.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                1.0f));
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    private static String buildRequestUrl(long eventId, int filterFrom, boolean isFriendsOnly) {
        final String QUESTION_MARK = "?";
        final String AMPERSAND = "&";

        String url = String.format(RestUrls.USERS_LOCATION, eventId);

        StringBuilder builder = new StringBuilder(url);
        // Passing NO_FILTER_FROM (0) leaves out filter_from. For example, filterFrom 0 with
        // friends only adds ?only_friends=true, while filterFrom 5 with friends only adds
        // ?filter_from=5&only_friends=true.
        if (filterFrom != NO_FILTER_FROM) {
            builder.append(QUESTION_MARK).append("filter_from=").append(filterFrom);
        }
        if (isFriendsOnly) {
            if (filterFrom == NO_FILTER_FROM) {
                builder.append(QUESTION_MARK);
            } else {
                builder.append(AMPERSAND);
            }
            builder.append("only_friends=").append(isFriendsOnly);
        }

        return builder.toString();
    }

}
