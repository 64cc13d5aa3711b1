/*
 * Removes a check-in by sending an authenticated DELETE with no body to CHECK_IN with the check id
 * appended. This is the same base path that CheckInJSONRequest posts to and GetCheckinsJSONRequest
 * reads. For example, checkId 5 gives CHECK_IN + "5".
 */
package org.brirelia.transport.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class CheckOutJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;
    public CheckOutJSONRequest(int checkId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener) {
        // No separator is inserted, so the id follows whatever CHECK_IN ends with.
        super(RestUrls.CHECK_IN + checkId, null, listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Object getTag() {
        // A fixed tag shared by every instance, overriding anything passed to setTag.
        return CheckOutJSONRequest.class.getName();
    }

    @Override
    public int getMethod() {
        // Without this override, the null body would make JsonObjectRequest send a GET.
        return Method.DELETE;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
