/*
 * Sends an authenticated request about one user's favourite mark and always hands the caller a
 * JSONObject when the request succeeds. The constructor fills the user id into the URL template
 * and passes a null body. Volley then asks getHeaders for the token header and
 * parseNetworkResponse for the result, which is an empty object when nothing came back.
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
 * Marks a person as a favourite (method POST) or takes the mark away (method DELETE); no body is
 * sent, and an empty answer counts as success.
 */
public class FavoriteRequest extends JsonObjectRequest {

    public FavoriteRequest(int method, int userId, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, String.format(RestUrls.PEOPLE_FAVORITE, userId), (JSONObject) null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The returned map replaces the default headers, so USER-AUTH is the only header this
        // request sets itself.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
