/*
 * Sends a POST that asks for a number of seats on a trip offer. Before the Volley request exists,
 * the static builder fills a private holder with the offer id and seat count. It serializes the
 * holder with the project's Gson into the keys trip_offer_id and seats, then reparses that text as
 * the JSONObject body. Each send adds the stored token as a USER-AUTH header.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

public class TripOfferRequestSONRequest extends JsonObjectRequest {
	private static final int MY_SOCKET_TIMEOUT_MS = 60000;

	public TripOfferRequestSONRequest(int tripOfferId,int seats, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// buildRequestObj runs before the parent constructor because it is an argument; if
		// reparsing fails, a null body is passed on.
		super(Method.POST, RestUrls.TRIP_OFFER_REQUEST, buildRequestObj(tripOfferId,seats),
				listener, errorListener);
		// The wait is sixty seconds with zero retries, so a timed-out POST goes straight to
		// errorListener and is not sent again.
		setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private static JSONObject buildRequestObj(int tripOfferId, int seats) {
		JSONObject _obj;
		Request requestObj = new Request();
		requestObj.tripOfferId = tripOfferId;
		requestObj.seats = seats;

		Gson gson = GsonUtils.getGson(false);
		String json = gson.toJson(requestObj);
		Log.e("TripOfferCreateJSONRequest", "request json : " + json);

		try {
			_obj = new JSONObject(json);
		} catch (JSONException e) {
			_obj = null;
			e.printStackTrace();
		}

		return _obj;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> headers = new HashMap<String, String>();
		// The token is read each time headers are built, so a token changed after construction
		// still applies to the next send.
		headers.put("USER-AUTH", UserPreferences.getToken());
		return headers;
	}

	private static class Request {
		@Expose(serialize = true)
		@SerializedName("trip_offer_id")
		private int tripOfferId;

		@Expose(serialize = true)
		@SerializedName("seats")
		private int seats;

		public int getTripOfferId() {
			return tripOfferId;
		}

		public int getSeats() {
			return seats;
		}
	}
}
