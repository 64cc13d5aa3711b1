/*
 * Fetches an event's sponsors as a JSON array by GET with the user token; the constructors differ
 * only in an optional role or lang query parameter.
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

public class SponsorsJSONRequest extends JSONArrayRequest {

	public SponsorsJSONRequest(long eventId,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(String.format(RestUrls.SPONSORS, String.valueOf(eventId)), null, listener, errorListener);
	}

	public SponsorsJSONRequest(long eventId, int role,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// For eventId 12 and role 2 the URL is the formatted SPONSORS path plus "?role=2"; only
		// one parameter can be sent, and the base must not already hold a query.
		super(String.format(RestUrls.SPONSORS, String.valueOf(eventId)) + "?role=" + role, null, listener, errorListener);
	}

	public SponsorsJSONRequest(long eventId, String lang,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// lang is appended exactly as given, so a null lang yields "?lang=null".
		super(String.format(RestUrls.SPONSORS, String.valueOf(eventId)) + "?lang=" + lang, null, listener, errorListener);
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
