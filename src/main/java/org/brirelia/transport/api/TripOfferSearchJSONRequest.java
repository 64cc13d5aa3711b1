/*
 * Builds the GET URL for a paged trip offer search and sends it with an auth header. Callers pass
 * a Bundle of search extras and a page number to buildURL, then hand the string it returns to the
 * constructor; no body is sent. The base JSONObjectRequest takes the URL and listeners. This class
 * sets a sixty-second timeout with no retries and adds the stored token as USER-AUTH on each send.
 */
package org.brirelia.transport.api;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

public class TripOfferSearchJSONRequest extends JSONObjectRequest {
	private static final int MY_SOCKET_TIMEOUT_MS = 60000;

	public TripOfferSearchJSONRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	private static JSONObject buildRequestObj(TripOffer tripOffer) {
		JSONObject _obj;
		Gson gson = GsonUtils.getGson(false);
		String json = gson.toJson(tripOffer);
		Log.e("TripOfferSearchJSON", "request json : " + json);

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
		return Request.Method.GET;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("USER-AUTH", UserPreferences.getToken());
		return headers;
	}

	public static String buildURL(Bundle bndl, int page) {
		long codeFrom = bndl.getLong("extra.from.code.place", 0);
		long codeTo = bndl.getLong("extra.to.code.place", 0);
		// Millisecond extras are cut to whole seconds and multiplied back below, so fractions are
		// dropped: 1,500 ms becomes 1 s, then 1,000 ms. A missing extra reads as 0.
		long startDate = bndl.getLong("extra.start.date", 0) / 1000;
		long endDate = bndl.getLong("extra.end.date", 0) / 1000;
		String lang = UserPreferences.getLanguage();

		// SimpleDateFormat uses the device's default time zone, so the day sent is the local
		// calendar day of the timestamp.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		Date dataStart = new Date(startDate * 1000);
		String dateStringStart = dateFormat.format(dataStart);

		StringBuilder builder = new StringBuilder(RestUrls.TRIP_OFFER_SEARCH_BLABLACAR);
		// from_date is always sent. With no start extra it is the day of timestamp 0 in the local
		// zone. Page 2 with codes 10 and 20 and no end date gives
		// ?page=2&city_from_code=10&city_to_code=20&from_date=<dd-MM-yyyy>&lang=<language>.
		builder.append("?").append("page").append("=")
				.append(String.valueOf(page)).append("&")
				.append("city_from_code").append("=").append(codeFrom).append("&")
				.append("city_to_code").append("=").append(codeTo).append("&")
				.append("from_date").append("=").append(dateStringStart);
		// A missing, zero or negative end extra leaves to_date out of the query.
		if (endDate > 0) {
			Date dataEnd = new Date(endDate * 1000);
			String dateStringEnd = dateFormat.format(dataEnd);
			builder.append("&").append("to_date").append("=")
					.append(dateStringEnd);
		}
		builder.append("&").append("lang").append("=").append(lang);
		Log.v("CarsTranspor", startDate + "" + " - " + endDate + "\n" + builder.toString());
		return builder.toString();
	}
}
