/*
 * Fetches the polls of one event as a JSON array with a GET request carrying the user token, and
 * logs the URL it built.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class PollsRequest extends JsonArrayRequest {

	public PollsRequest(String eventId,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(getRequestUrl(RestUrls.EVENT_POLLS, eventId), listener, errorListener);
		L.d(getUrl());
	}
	
	private static String getRequestUrl(String url, String eventId){
		return String.format(url, eventId);
		
	}
	
	@Override
	public int getMethod() {
		return Method.GET;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Only the token header is sent, read from UserPreferences each time Volley asks for
		// headers rather than when the request is built.
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}

}
