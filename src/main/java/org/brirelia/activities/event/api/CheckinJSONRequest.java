/*
 * Builds POST requests that add a planned check-in. Three inputs are accepted: an event with an
 * app id and a message, an event with an app id and about/interests text, or a venue. Each
 * constructor turns its arguments into an EventCheckin via RequestBuilder, serializes that with
 * Gson, and reparses the string into the JSONObject body. Every send carries the stored user token
 * as USER-AUTH.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class CheckinJSONRequest extends JsonObjectRequest {
	
	public CheckinJSONRequest(int eventId, int appId, String message,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // Message form: about and interests go out as empty strings.
        super(RestUrls.EVENT_ADD_PLANNED, buildRequestObj(eventId, appId, message, "", ""), listener, errorListener);
    }

	public CheckinJSONRequest(int eventId, int appId, String about, String interests,
                              Response.Listener<JSONObject> listener,
							  Response.ErrorListener errorListener) {
		// Profile form: message is null, and Gson skips null fields by default, so the body has no
		// message key.
		super(RestUrls.EVENT_ADD_PLANNED, buildRequestObj(eventId, appId, null, about, interests), listener, errorListener);
	}

	/**
	 * Venue form: only the venue id is set here, plus empty about and interests; other fields keep
	 * RequestBuilder's defaults.
	 */
	public CheckinJSONRequest(int venueId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(RestUrls.EVENT_ADD_PLANNED, buildRequestVenueId(venueId), listener, errorListener);
	}

	private static JSONObject buildRequestVenueId(int venueId) {
		JSONObject jsonObject = null;
		EventCheckin request = new RequestBuilder()
				.setVenueId(venueId)
				.setAbout("")
				.setInterests("")
				.build();

		Gson gson = new Gson();
		String jsonReqString = gson.toJson(request);
		Log.e("TrainJSONRequest", "request json : " + jsonReqString);
		// If the Gson output cannot be parsed, the stack trace is printed and null is returned as
		// the body.
		try {
			jsonObject = new JSONObject(jsonReqString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObject;
	}

	private static JSONObject buildRequestObj(int eventId, int appId, String message,
                                             String about, String interests) {
        JSONObject jsonObject = null;
        EventCheckin request = new RequestBuilder()
                .setEventId(eventId)
                .setMessage(message)
                .setAbout(about)
				.setInterests(interests)
                .setAppId(appId)
                .build();

        Gson gson = new Gson();
        String jsonReqString = gson.toJson(request);
        Log.e("TrainJSONRequest", "request json : " + jsonReqString);
        // Same as the venue builder: a parse failure leaves the body null.
        try {
            jsonObject = new JSONObject(jsonReqString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject;
    }

	/**
	 * The Volley constructor used here picks GET when the body is null; this override keeps every
	 * send a POST.
	 */
	@Override
	public int getMethod(){
		return Method.POST;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("USER-AUTH", UserPreferences.getToken());
		return headers;
	}
}
