/*
 * Volley GET request for a JSON array tied to one thread id. It targets
 * RestUrls.EVENT_POST_QUESTION with the id appended and sends the user's token in a USER-AUTH
 * header. The parsed array goes to the supplied listener and failures go to the error listener.
 */
package org.brirelia.schedule.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class GetQuestionsJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public GetQuestionsJSONRequest(long threadId, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        // The id is concatenated directly onto the base URL, and an empty string is passed as the
        // request body.
        super (
                Method.GET,
                RestUrls.EVENT_POST_QUESTION + threadId,
                "",
                listener,
                errorListener
        );
        Log.e(getClass().getName(), "url : " + getUrl());
        // A max-retries value of 0 means Volley makes a single attempt, waiting up to 60 seconds;
        // the backoff multiplier then never applies.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<>();
        // The token is read when Volley asks for the headers, not when the request is constructed.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }
}
