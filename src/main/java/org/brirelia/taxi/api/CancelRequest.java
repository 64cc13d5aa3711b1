/*
 * Sends an authenticated POST that names a ride by id to the delete-group endpoint. The body
 * {"id": rideId} is built through Gson and the Cancel model, and the user token goes in the
 * USER-AUTH header at send time.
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

public class CancelRequest extends JsonObjectRequest {

    public CancelRequest(String rideId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, CallTaxiApiContract.REQUEST_DELETE_GROUP_BY_ID_TAXI_URL, buildRequestObj(rideId), listener, errorListener);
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
    private static JSONObject buildRequestObj(String rideId) {
        // Returned as null when parsing fails, giving the request a null body; a null rideId is
        // dropped by Gson, so the body becomes {}.
        JSONObject result = null;
        Cancel cancel = new Cancel();
        cancel.setId(rideId);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(cancel);
        try {
            // The body is logged under the tag RegisterUserRequest, which is where it shows up
            // when filtering logs.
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
     * Single-field model; the id travels as a JSON string even when it holds digits, e.g. "17"
     * rather than 17.
     */
    public static class Cancel {
        @Expose(serialize = true)
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
