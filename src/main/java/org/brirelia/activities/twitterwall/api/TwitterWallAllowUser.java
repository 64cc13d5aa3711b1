/*
 * A Volley JSON request that asks the server to unblock an author on one event's twitter wall. The
 * URL is built from the event id, the body carries author_id and platform, and each send adds the
 * stored user token as a USER-AUTH header.
 */
package org.brirelia.activities.twitterwall.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class TwitterWallAllowUser extends JsonObjectRequest {

	public TwitterWallAllowUser(long eventId, String authorId, String _source, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// The URL and body come from static helpers because instance methods can't be called
		// before super. Since a body is passed, Volley sends the request as POST.
		super(buildURL(eventId), buildRequestObj(authorId, _source), listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read each time headers are built, so a token stored after the request was
		// created is still used.
		headers.put("USER-AUTH", UserPreferences.getToken());
		return headers;
	}

	private static String buildURL(long eventId){
		return String.format(RestUrls.TWITTERWALL_UNBLOCK_USER, String.valueOf(eventId));
	}

	/**
	 * On JSONException the stack trace is printed and the object built so far is still returned.
	 */
	private static JSONObject buildRequestObj(String authorId, String _source){
		JSONObject obj = new JSONObject();
		try {
			obj.put("author_id", authorId);
			obj.put("platform", _source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
