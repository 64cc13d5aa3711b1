/*
 * Groups the remaining taxi endpoints as static methods: each builds a Volley request, attaches
 * the token header through authHeaders, and adds it to the caller's queue, which sends it and
 * calls the listeners. Nothing is returned; results arrive only through the listeners.
 */
package org.brirelia.taxi.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

/**
 * Builds the taxi server requests that have no request class of their own and puts them on the
 * given queue. Every request carries the stored token in USER-AUTH.
 */
public class TaxiRequestHelper {

    private static final String TAG = TaxiRequestHelper.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private TaxiRequestHelper() {
    }

    /**
     * GET of one ride by its id; the answer is the ride as TaxiRideDeserializer reads it.
     */
    public static void doGetGroupByIdTaxiRequest(Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener,
                                                 String rideId, RequestQueue queue) {
        // The ride id is appended to the URL as given; with a null body JsonObjectRequest sends no
        // body.
        queue.add(new AuthJsonObjectRequest(Request.Method.GET,
                CallTaxiApiContract.REQUEST_GET_GROUP_BY_ID_TAXI_URL + rideId, null, listener, errorListener));
    }

    /**
     * GET of every ride of the current user; the answer is a group list
     * {count, limit, offset, riders: [TaxiRide]}.
     */
    public static void doGetAllUserTaxiRequest(Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener, RequestQueue queue) {
        // No parameters: the server works out the current user from the token header.
        queue.add(new AuthJsonObjectRequest(Request.Method.GET,
                CallTaxiApiContract.REQUEST_GET_ALL_USER_TAXI_GROUP_URL, null, listener, errorListener));
    }

    /**
     * POST of the car details of a ride (ride_id, taxi_service_name, car_identifier). The params
     * are sent as one JSON object, the same body RideInfoRequest sends, and the answer is handed
     * over as text.
     */
    public static void doRideInfoRequest(Response.Listener<String> listener,
                                         Response.ErrorListener errorListener,
                                         Map<String, String> params, RequestQueue queue) {
        // The body is built from the map once, when this method runs, and captured by the
        // anonymous request.
        final JSONObject body = new JSONObject(params);
        queue.add(new StringRequest(Request.Method.POST, CallTaxiApiContract.REQUEST_TAXI_RIDE_INFO_URL,
                listener, errorListener) {

            @Override
            public String getBodyContentType() {
                // Replaces Volley's default form-encoded content type, since the body is JSON
                // text.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset named in the content type.
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "doRideInfoRequest : " + e);
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley asks for them, not when the request is created.
                return authHeaders();
            }
        });
    }

    /**
     * POST of a new ride order. The serializer decides the body: OrderTaxiSerializer for a group
     * ride, TaxiOrderOnlineSerializer or UberOrderSerializer for an order placed with a carrier.
     * The answer is the created ride.
     */
    public static void doOrderTaxiRequest(TaxiRide taxiRide, JsonSerializer<TaxiRide> serializer,
                                          Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener, RequestQueue queue) {
        // A fresh Gson per call, so each order uses only the serializer passed in; passing
        // TaxiRide.class makes Gson pick that adapter for the declared type.
        String json = new GsonBuilder().registerTypeAdapter(TaxiRide.class, serializer).create()
                .toJson(taxiRide, TaxiRide.class);
        JSONObject body = null;
        try {
            // The text is parsed back into an object because JsonObjectRequest takes a JSONObject
            // body.
            body = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "doOrderTaxiRequest : " + e);
        }
        queue.add(new AuthJsonObjectRequest(Request.Method.POST, CallTaxiApiContract.REQUEST_ORDER_TAXI_URL,
                body, listener, errorListener));
    }

    private static Map<String, String> authHeaders() {
        // A new map on every call, so one request's headers never share a map with another's.
        Map<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    /**
     * JSON request that sends the token header.
     */
    private static class AuthJsonObjectRequest extends JsonObjectRequest {

        /**
         * The method is passed explicitly, so a GET with a null body stays a GET.
         */
        AuthJsonObjectRequest(int method, String url, JSONObject body,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return authHeaders();
        }
    }
}
