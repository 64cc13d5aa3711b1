/*
 * Builds a GET request for one event's locations that carries the user token header; the project's
 * JSONArrayRequest base sends it and parses a JSON array.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.web.params.RestUrls;

public class LocationsArraysRequest extends JSONArrayRequest {

	public LocationsArraysRequest(long eventId,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// The id is passed as a String, so the LOCATIONS format needs a %s placeholder; %d would
		// make String.format throw.
		super(String.format(RestUrls.LOCATIONS, String.valueOf(eventId)), null, listener, errorListener);
	}
	
	@Override
	public int getMethod(){
		return Method.GET;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}
	
}
