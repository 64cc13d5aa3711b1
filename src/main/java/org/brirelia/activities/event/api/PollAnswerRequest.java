/*
 * Posts the chosen option for one event poll as the JSON body {"option_id": ...}, sends the user
 * token header, and logs the final URL.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class PollAnswerRequest extends JsonObjectRequest {

	public PollAnswerRequest(String eventId,String pollId,String optionId,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Both helpers are static because they run inside the super(...) call, before the instance
		// exists.
		super(Method.POST, getRequestUrl(RestUrls.EVENT_POLLS_ANSWERS, eventId, pollId), buildRequestBody(optionId), listener, errorListener);
		L.d(getUrl());
	}
	
	private static JSONObject buildRequestBody(String optionId){
		JSONObject jsonObject = new JSONObject();
		try {
			// A null optionId leaves "option_id" out, since org.json's put removes the name for a
			// null value; on a JSONException the error is only logged and the object is still
			// sent.
			jsonObject.put("option_id", optionId);
		} catch (JSONException e) {
			Log.e(PollAnswerRequest.class.getSimpleName(), e.toString());
		}
		return jsonObject;
	}
	
	private static String getRequestUrl(String url, String eventId, String pollId){
		return String.format(url, eventId, pollId);
		
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}

}
