/*
 * Converts any Volley failure of a hotels request into a HotelsError, logs it and passes it to the
 * subclass's onError. parseError reads the HTTP status and decodes the body. readMessage then
 * picks the message out of the body.
 */
package org.brirelia.hotels.model;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error listener of the hotels requests: turns the Volley error into a HotelsError and hands it
 * to onError. The message is read from a JSON body {"message": "..."}, {"error": "..."} or
 * {"error": {"message": "..."}}; any other non-empty body is taken as the message itself.
 */
public abstract class HotelsVolleyErrorListener implements Response.ErrorListener {

	private static final String TAG = HotelsVolleyErrorListener.class.getName();

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		HotelsError error = parseError(volleyError);
		Log.e(TAG, "error : " + error);
		onError(error);
	}

	protected abstract void onError(HotelsError error);

	/**
	 * Volley leaves networkResponse null when no answer arrived, which becomes status 0 and no
	 * message.
	 */
	static HotelsError parseError(VolleyError volleyError) {
		NetworkResponse response = volleyError.networkResponse;
		if (response == null) {
			return new HotelsError(0, null);
		}
		String body = null;
		if (response.data != null && response.data.length > 0) {
			try {
				// The body is trimmed, so a body of only whitespace ends up empty and gives no
				// message.
				body = new String(response.data, "UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform's default charset.
				body = new String(response.data).trim();
			}
		}
		return new HotelsError(response.statusCode, readMessage(body));
	}

	private static String readMessage(String body) {
		if (body == null || body.length() == 0) {
			return null;
		}
		try {
			// A JSON array or plain text throws here and is returned whole as the message.
			JSONObject json = new JSONObject(body);
			// "message" wins over "error" when both are present.
			if (json.has("message") && !json.isNull("message")) {
				return json.getString("message");
			}
			if (json.has("error") && !json.isNull("error")) {
				// Null when "error" is a string, so {"error": "Bad dates"} yields "Bad dates".
				JSONObject inner = json.optJSONObject("error");
				if (inner == null) {
					return json.getString("error");
				}
				if (inner.has("message") && !inner.isNull("message")) {
					return inner.getString("message");
				}
			}
			// Reached when the JSON has neither usable key, or when "error" is an object without
			// "message", such as {"error": {"code": 5}}.
			return null;
		} catch (JSONException e) {
			// Not JSON: the body is the message.
			return body;
		}
	}
}
