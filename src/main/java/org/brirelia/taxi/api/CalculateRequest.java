/*
 * Builds an authenticated POST that asks the server to calculate a ride cost. The constructor
 * passes the addresses, both coordinate pairs and the carrier ids to buildRequestObj. That method
 * fills a Calculate object, serializes it with Gson and parses the string back into the JSON body
 * before Volley sends it. getHeaders then adds the user token when the request goes out. The body
 * is fixed at construction, so later changes to the caller's carrier list do not reach the
 * request.
 */
package org.brirelia.taxi.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

public class CalculateRequest extends JsonObjectRequest {

    /**
     * The body must exist as an argument to super, so it is built by a static helper that uses no
     * instance state.
     */
    public CalculateRequest(String from,
                            String to,
                            double fromLat,
                            double fromLng,
                            double toLat,
                            double toLng,
                            List<Integer> carriesIds,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(
                Method.POST,
                CallTaxiApiContract.REQUEST_TAXI_CALCULATE_COST_URL,
                buildRequestObj(from, to, fromLat, fromLng, toLat, toLng, carriesIds),
                listener, errorListener);
    }

    /**
     * Pins the method to POST, matching the value passed to super.
     */
    @Override
    public int getMethod() {
        return Method.POST;
    }

    /**
     * build request object
     *
     * @return object
     */
    private static JSONObject buildRequestObj(String from,
                                              String to,
                                              double fromLat,
                                              double fromLng,
                                              double toLat,
                                              double toLng,
                                              List<Integer> carriesIds) {
        // Stays null if parsing fails, in which case the request is created with a null JSON body.
        JSONObject result = null;
        Calculate calculate = new Calculate();
        calculate.setRideFromAddress(from);
        calculate.setRideToAddress(to);
        calculate.setFromLat(fromLat);
        calculate.setFromLng(fromLng);
        calculate.setToLat(toLat);
        calculate.setToLng(toLng);
        calculate.setCarriesIds(carriesIds);
        // A default Gson leaves out null fields, so a null address or carrier list produces no key
        // at all. The coordinates are primitives, so they always appear and default to 0.0. For
        // example, carriesIds [3, 5] with from "A" yields carrier_ids [3,5], ride_from_address "A"
        // and the four coordinates. A default Gson also throws IllegalArgumentException on NaN or
        // infinite doubles.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(calculate);
        // Logging parses the string once and the result is parsed again; both sit in the try, so a
        // failure in either leaves result null.
        try {
            Log.e("CalculateRequest ", new JSONObject(jsonStr).toString());
            result = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, holding only USER-AUTH; the token is read from UserPreferences
        // when Volley asks for headers at send time, not when the request is built.
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }

    /**
     * Serialization model for the cost request; the SerializedName values fix the JSON keys the
     * server sees, so renaming the Java fields does not change the body.
     */
    public static class Calculate {
        @Expose(serialize = true)
        @SerializedName("carrier_ids")
        private List<Integer> carriesIds;
        @Expose(serialize = true)
        @SerializedName("ride_from_address")
        private String rideFromAddress;
        @Expose(serialize = true)
        @SerializedName("ride_to_address")
        private String rideToAddress;
        @Expose(serialize = true)
        @SerializedName("from_lat")
        private double fromLat;
        @Expose(serialize = true)
        @SerializedName("from_lng")
        private double fromLng;
        @Expose(serialize = true)
        @SerializedName("to_lat")
        private double toLat;
        @Expose(serialize = true)
        @SerializedName("to_lng")
        private double toLng;

        public String getRideFromAddress() {
            return rideFromAddress;
        }

        public void setRideFromAddress(String rideFromAddress) {
            this.rideFromAddress = rideFromAddress;
        }

        public String getRideToAddress() {
            return rideToAddress;
        }

        public void setRideToAddress(String rideToAddress) {
            this.rideToAddress = rideToAddress;
        }

        public double getFromLat() {
            return fromLat;
        }

        public void setFromLat(double fromLat) {
            this.fromLat = fromLat;
        }

        public double getFromLng() {
            return fromLng;
        }

        public void setFromLng(double fromLng) {
            this.fromLng = fromLng;
        }

        public double getToLat() {
            return toLat;
        }

        public void setToLat(double toLat) {
            this.toLat = toLat;
        }

        public double getToLng() {
            return toLng;
        }

        public void setToLng(double toLng) {
            this.toLng = toLng;
        }

        public List<Integer> getCarriesIds() {
            return carriesIds;
        }

        public void setCarriesIds(List<Integer> carriesIds) {
            this.carriesIds = carriesIds;
        }
    }
}
