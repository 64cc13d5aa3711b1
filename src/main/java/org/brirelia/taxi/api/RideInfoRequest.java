/*
 * Posts an authenticated request for information about one ride, naming the ride id, taxi service
 * name and car identifier. The constructor passes them to buildRequestObj, which fills a RideInfo
 * model. Gson serializes it to the keys ride_id, taxi_service_name and car_identifier, and the
 * string is parsed back as the JSON body. getHeaders supplies the stored user token at send time.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;

public class RideInfoRequest extends JsonObjectRequest {

    /**
     * Here the listener arguments come first, before the ride fields.
     */
    public RideInfoRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String rideId,
                           String taxiServiceName, String carIdentifier) {
        super(
                Method.POST,
                CallTaxiApiContract.REQUEST_TAXI_RIDE_INFO_URL,
                buildRequestObj(rideId, taxiServiceName, carIdentifier),
                listener,
                errorListener
        );
    }

    /**
     * Keeps the method POST, as passed to super.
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
    private static JSONObject buildRequestObj(String rideId, String taxiServiceName, String carIdentifier) {
        // Remains null if either parse throws, leaving the request without a body. Null arguments
        // are left out of the JSON by Gson, so passing only rideId "9" gives {"ride_id":"9"}.
        JSONObject result = null;
        RideInfo joinTaxi = new RideInfo();
        joinTaxi.setRideId(rideId);
        joinTaxi.setTaxiServiceName(taxiServiceName);
        joinTaxi.setCarIdentifier(carIdentifier);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(joinTaxi);
        try {
            // Logged under the RegisterUserRequest tag.
            Log.e("RegisterUserRequest", "request : " + new JSONObject(jsonStr).toString());
            result = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("USER-AUTH", UserPreferences.getToken());
        return params;
    }

    /**
     * All three fields are public strings with setters; values are sent as strings, so a numeric
     * ride id still appears quoted.
     */
    public static class RideInfo {

        @SerializedName("ride_id")
        @Expose(serialize = true)
        public String rideId;
        @SerializedName("taxi_service_name")
        @Expose(serialize = true)
        public String taxiServiceName;
        @SerializedName("car_identifier")
        @Expose(serialize = true)
        public String carIdentifier;

        public String getRideId() {
            return rideId;
        }

        public void setRideId(String rideId) {
            this.rideId = rideId;
        }

        public String getTaxiServiceName() {
            return taxiServiceName;
        }

        public void setTaxiServiceName(String taxiServiceName) {
            this.taxiServiceName = taxiServiceName;
        }

        public String getCarIdentifier() {
            return carIdentifier;
        }

        public void setCarIdentifier(String carIdentifier) {
            this.carIdentifier = carIdentifier;
        }
    }
}
