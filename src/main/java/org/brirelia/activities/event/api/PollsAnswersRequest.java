/*
 * Builds a request on the same poll-answers URL as the single-answer post, with the HTTP method
 * chosen by the caller and no body passed; it carries the user token and expects a JSON array
 * back.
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

public class PollsAnswersRequest extends JsonArrayRequest {

	public PollsAnswersRequest(int method, String eventId,String pollId,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(method, getRequestUrl(RestUrls.EVENT_POLLS_ANSWERS, eventId, pollId), listener, errorListener);
		L.d(getUrl());
	}
	
	private static String getRequestUrl(String url, String eventId, String pollId){
		// The EVENT_POLLS_ANSWERS format takes eventId and pollId in that order, so swapping the
		// arguments builds a different URL.
		return String.format(url, eventId, pollId);
		
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<String, String>();
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}

}
