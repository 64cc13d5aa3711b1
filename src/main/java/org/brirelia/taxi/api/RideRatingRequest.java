/*
 * Posts a rating for a ride to the endpoint held in REQUEST_TAXI_RIDE_INFO_URL, authenticated by
 * the USER-AUTH token header. buildRequestObj packs the ride id, the like value and the rater's id
 * into a RideRating model whose Java field names differ from their JSON keys. It then converts the
 * model through Gson into the JSON body.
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

public class RideRatingRequest extends JsonObjectRequest {

    /**
     * The listeners come first, then the rating values; like is an int and rideId a long.
     */
    public RideRatingRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, long rideId,
                             int like, String userRateId) {
        super(
                Method.POST,
                CallTaxiApiContract.REQUEST_TAXI_RIDE_INFO_URL,
                buildRequestObj(rideId, like, userRateId),
                listener,
                errorListener
        );
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    /**
     * build request object
     *
     * @return object
     */
    private static JSONObject buildRequestObj(long rideId, int like, String userRateId) {
        // Null only when parsing fails. rideId and like are primitives, so they always appear,
        // while a null userRateId is dropped; e.g. rideId 42, like 1 and userRateId "7" give
        // ride_id 42, like 1 and user_rate_id "7".
        JSONObject result = null;
        RideRating joinTaxi = new RideRating();
        joinTaxi.setRideId(rideId);
        // Despite the setter names, this line stores the like value and the next line stores the
        // rater id.
        joinTaxi.setTaxiServiceName(like);
        joinTaxi.setCarIdentifier(userRateId);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(joinTaxi);
        try {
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
     * The SerializedName keys, not the field names, decide the JSON: taxiServiceName is sent as
     * like and carIdentifier as user_rate_id.
     */
    public static class RideRating {

        @SerializedName("ride_id")
        @Expose(serialize = true)
        public long rideId;
        @SerializedName("like")
        @Expose(serialize = true)
        public int taxiServiceName;
        @SerializedName("user_rate_id")
        @Expose(serialize = true)
        public String carIdentifier;

        public long getRideId() {
            return rideId;
        }

        public void setRideId(long rideId) {
            this.rideId = rideId;
        }

        public int getTaxiServiceName() {
            return taxiServiceName;
        }

        public void setTaxiServiceName(int taxiServiceName) {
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
