/*
 * Volley request for the news list; both its URL and its auth header come from UserPreferences.
 */
package org.brirelia.activities.news.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

/**
 * GET of the news list, in the user's language: [{id, title, text, image, created_at}].
 */
public class NewsListRequest extends JsonArrayRequest {

    public NewsListRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The language is read once, here, so a request built before the user switches language
        // still asks for the old one.
        super(RestUrls.NEWS + "?lang=" + UserPreferences.getLanguage(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read whenever Volley asks for headers, not when the request is built.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
