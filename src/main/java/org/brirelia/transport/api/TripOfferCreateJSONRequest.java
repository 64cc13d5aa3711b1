/*
 * Posts a new trip offer to the trip offer URL, serializing the TripOffer with Gson so that only
 * fields marked for serialization are sent and any field whose name holds "trip_offer_id" is left
 * out. The body is built in the constructor, the stored user token is sent in a header, and each
 * attempt waits up to 60 seconds with no retry.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.web.params.RestUrls;

public class TripOfferCreateJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;

    public TripOfferCreateJSONRequest(TripOffer tripOffer, Response.Listener<JSONObject> responseListener,
                                      Response.ErrorListener errorListener) {
        super(RestUrls.TRIP_OFFER, buildRequestObj(tripOffer),
                responseListener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(TripOffer tripOffer) {
        // the offer id is assigned by the server, so it is never sent on create
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // FieldAttributes.getName gives the Java field name, and contains matches
                // anywhere, so both trip_offer_id and a field such as parent_trip_offer_id are
                // skipped.
                return !f.getName().contains("trip_offer_id")
                        ? !f.getAnnotation(Expose.class).serialize() : true;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(tripOffer);
        Log.e("TripOfferCreateJSONRequest", "request json : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a parse failure the offer is sent with a null body.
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
}
