/*
 * Posts a taxi token to the token-check endpoint as {"taxi_token": ...}, authenticated with the
 * stored user token in the USER-AUTH header. Unlike the other request builders here, it does not
 * log the body.
 */
package org.brirelia.taxi.api;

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

public class CheckUberTokenRequest extends JsonObjectRequest {

    public CheckUberTokenRequest(String taxiToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, CallTaxiApiContract.CHECK_UBER_TOKEN_REQUEST, buildRequestObj(taxiToken), listener, errorListener);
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
    private static JSONObject buildRequestObj(String taxiToken) {
        // Left null if the Gson output cannot be parsed; a null taxiToken is omitted by Gson,
        // giving an empty {} body.
        JSONObject result = null;
        TaxiToken mTaxiToken = new TaxiToken();
        mTaxiToken.taxiToken = taxiToken;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mTaxiToken);
        try {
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
     * The field is public and set directly, so no setters are needed; its JSON key is taxi_token.
     */
    public static class TaxiToken {
        @SerializedName("taxi_token")
        @Expose(serialize = true)
        public String taxiToken;
    }
}
