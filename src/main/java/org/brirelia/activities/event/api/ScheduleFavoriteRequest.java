/*
 * Sends a request to one schedule element's favorite URL with the HTTP method picked by the caller
 * and the user token, expects a JSON object back, and logs the URL.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class ScheduleFavoriteRequest extends JsonObjectRequest {

	public ScheduleFavoriteRequest(int method, String scheduleElementId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, getRequestUrl(RestUrls.EVENT_SCHEDULE_FAVORITE, scheduleElementId), listener, errorListener);
		L.d(getUrl());
	}

	/**
	 * The parameter is named eventId but receives the schedule element id; it fills the single
	 * placeholder of EVENT_SCHEDULE_FAVORITE.
	 */
	private static String getRequestUrl(String url, String eventId){
		return String.format(url, eventId);

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}
}
