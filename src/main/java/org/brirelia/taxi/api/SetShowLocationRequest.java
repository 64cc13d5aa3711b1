/*
 * Tells the server whether the user's location should be shown for a ride, via an authenticated
 * POST to the save-geo-location endpoint. The constructor hands the flag and ride id to
 * buildRequestObj, which fills a ShowLocation model. It turns the model into JSON with Gson and
 * parses that string back as the body. getHeaders adds the stored user token.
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

public class SetShowLocationRequest extends JsonObjectRequest {

    /**
     * The flag is a short and is sent as a number; the code puts no limit on its value.
     */
    public SetShowLocationRequest(short isShowLocation,
                                  String rideId,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(
                Method.POST,
                CallTaxiApiContract.REQUEST_SAVE_USER_GEO_LOCATION,
                buildRequestObj(isShowLocation, rideId),
                listener, errorListener);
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
    private static JSONObject buildRequestObj(short isShowLocation, String rideId) {
        // Null if parsing fails. With isShowLocation 1 and rideId "12" the body is
        // {"show_location":1,"ride_id":"12"}; a null rideId leaves only show_location.
        JSONObject result = null;
        ShowLocation showLocation = new ShowLocation();
        showLocation.setShowLocation(isShowLocation);
        showLocation.setRideId(rideId);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(showLocation);

        try {
            // Logged under the class's simple name before the second parse.
            Log.e(SetShowLocationRequest.class.getSimpleName(), "request : " + new JSONObject(jsonStr).toString());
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
     * Write-only model: it has setters but no getters, and its fields are public as well.
     */
    public static class ShowLocation {

        @SerializedName("show_location")
        @Expose(serialize = true)
        public short showLocation;

        @SerializedName("ride_id")
        @Expose(serialize = true)
        public String rideId;

        public void setShowLocation(short showLocation) {
            this.showLocation = showLocation;
        }

        public void setRideId(String rideId) {
            this.rideId = rideId;
        }
    }
}
