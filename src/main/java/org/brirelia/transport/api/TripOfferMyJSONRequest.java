/*
 * Posts a user id to the trip offer search URL and expects a JSON array of that user's offers. The
 * constructor parses the id string into an int, wraps it in a small holder and serializes it with
 * the Gson from GsonUtils. The stored user token is sent as a header, and each attempt waits up to
 * 60 seconds with no retry.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

public class TripOfferMyJSONRequest extends JsonArrayRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public TripOfferMyJSONRequest(String userId, Response.Listener<JSONArray> responseListener,
                                  Response.ErrorListener errorListener) {
        // The body is built before the superclass call, so a bad user id fails in the constructor
        // before anything is queued.
        super(Method.POST, RestUrls.TRIP_OFFER_SEARCH, buildRequestObj(userId),
                responseListener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(String userId) {
        Request request = new Request();
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and
        // for values past the int range such as "3000000000".
        request.setUser_id(Integer.parseInt(userId));
        Gson gson = GsonUtils.getGson(false);
        String json = gson.toJson(request);
        Log.e("TripOfferCreateJSONRequest", "request json : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure leaves the request with a null body.
        return null;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    /**
     * Holds the single user_id field of the body.
     */
    private static class Request {

        @Expose(serialize = true)
        @SerializedName("user_id")
        private int user_id;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }

}
