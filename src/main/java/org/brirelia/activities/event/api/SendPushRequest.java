/*
 * Posts a push message for an event: the text and app id become a JSONObject body via Gson, the
 * URL is the push base plus the event id and "/push", and the token is sent as a header.
 */
package org.brirelia.activities.event.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class SendPushRequest extends JsonArrayRequest {

	public SendPushRequest(String eventId, String message, int appId,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.POST, getRequestUrl(eventId), buildRequestObj(message, appId),
				listener, errorListener);
	}
	
	private static JSONObject buildRequestObj(String msg, int appId){
		Message message = new Message();
		message.setMessage(msg);
		message.setAppId(appId);
		
		// A plain Gson ignores @Expose, but SerializedName still applies, so the text "Hi" with
		// appId 3 becomes {"msg":"Hi","appId":3}; a null message is left out, as Gson skips nulls
		// by default.
		Gson gson = new Gson();
		String json = gson.toJson(message);
		JSONObject object = null;
		try {
			object = new JSONObject(json);
		} catch (JSONException e) {
			// If parsing fails, object stays null and null is sent as the body.
			e.printStackTrace();
		}
		
		return object;
	}
	
	private static String getRequestUrl(String eventId){
		// Plain concatenation, so eventId "7" gives EVENT_PUSH_FOR_USER + "7/push"; the base must
		// already end where the id belongs.
		StringBuilder sb = new StringBuilder();
		sb.append(RestUrls.EVENT_PUSH_FOR_USER);
		sb.append(eventId);
		sb.append("/push");
		return sb.toString();
	}
	
	public static class Message{
		@Expose(serialize = true)
		@SerializedName(value = "msg")
		public String message;
		
		@Expose(serialize = true)
		@SerializedName(value = "appId")
		public int appId;

		public int getAppId() {
			return appId;
		}

		public void setAppId(int appId) {
			this.appId = appId;
		}
		
		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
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
