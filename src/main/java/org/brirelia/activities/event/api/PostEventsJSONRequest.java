/*
 * Posts to the all-events URL with an empty string body and the user token, and expects a JSON
 * array back; it waits up to 60 seconds for a single attempt.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class PostEventsJSONRequest extends JsonArrayRequest {

	/**
	 * Socket timeout in milliseconds, here 60 seconds.
	 */
	private static final int MY_SOCKET_TIMEOUT_MS = 60000;
	
	public PostEventsJSONRequest(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.POST, RestUrls.EVENT_ALL, "", listener, errorListener);
		// no retries: the request is not repeated after a timeout
		setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	@Override
	public int getMethod() {
		return Method.POST;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}
	
}
