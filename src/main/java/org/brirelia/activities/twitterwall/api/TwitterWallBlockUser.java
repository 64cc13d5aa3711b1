/*
 * A Volley JSON request that blocks an author on one event's twitter wall. It has the same body
 * and header as the unblock request but targets the block URL. It logs both the URL and the body
 * at verbose level while building them.
 */
package org.brirelia.activities.twitterwall.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class TwitterWallBlockUser extends JsonObjectRequest {

	public TwitterWallBlockUser(long eventId, String authorId, String _source, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Both helpers are static, as they run before super. Passing a non-null body makes Volley
		// send the request as POST.
		super(buildURL(eventId), buildRequestObj(authorId, _source), listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// The token is read fresh on every header build rather than fixed at construction.
		headers.put("USER-AUTH", UserPreferences.getToken());
		return headers;
	}

	private static String buildURL(long eventId){
		// The URL is formatted twice, once for the log and once for the return; both calls yield
		// the same string.
		Log.v("TwitterWallBlockUser",""+String.format(RestUrls.TWITTERWALL_BLOCK_USER, String.valueOf(eventId)));
		return String.format(RestUrls.TWITTERWALL_BLOCK_USER, String.valueOf(eventId));
	}

	private static JSONObject buildRequestObj(String authorId, String _source){
		JSONObject obj = new JSONObject();
		try {
			obj.put("author_id", authorId);
			obj.put("platform", _source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the whole body, including the author id and platform.
		Log.v("TwitterWallBlockUser", ""+obj.toString());
		return obj;
	}
}
