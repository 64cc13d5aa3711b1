/*
 * Volley request that posts a question. The body is the JSONObject built by the given IRequest,
 * and the target is RestUrls.EVENT_POST_QUESTION with the sub-event id appended. The user's token
 * goes in a USER-AUTH header. A fixed tag lets callers cancel all pending posts of this kind
 * together.
 */
package org.brirelia.schedule.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.IRequest;
import org.brirelia.web.params.RestUrls;

public class PostQuestionJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    @Override
    public Object getTag() {
        // Every instance shares the class name as its tag, so RequestQueue.cancelAll with that tag
        // cancels every pending question post at once.
        return PostQuestionJSONRequest.class.getName();
    }

    public PostQuestionJSONRequest(long subEventId, IRequest checkin, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(
                RestUrls.EVENT_POST_QUESTION + subEventId,
                checkin.build(),
                listener,
                errorListener
        );
        // Single attempt with a 60-second timeout, since max retries is 0.
        setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Volley's four-argument JsonObjectRequest constructor picks POST only for a non-null body and
     * GET otherwise; this override sends POST even when build() returned null.
     */
    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }
}
