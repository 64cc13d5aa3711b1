/*
 * A Volley POST to the Uber revoke endpoint that revokes the stored access token. The JSON body is
 * built once, in the constructor, from the client id, the client secret and the stored token,
 * using Gson. The Authorization header reads the token again at send time. If the stored token
 * changes between construction and sending, the body and the header carry different tokens.
 */
package org.brirelia.taxi.uber_api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;

/**
 * POST /oauth/revoke
 */
public class UberRevokingTokensRequest extends JsonObjectRequest {

    public UberRevokingTokensRequest(Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        // buildRequestObj is static because it has to run before super is called. That is why the
        // body's token is fixed here.
        super(Request.Method.POST, UberApiContract.REVOKING_URL, buildRequestObj(), responseListener, errorListener);
    }


    @Override
    public int getMethod() {
        return Request.Method.POST;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so the bearer value reflects the token stored at the
        // moment the request is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + UserPreferences.getUberToken());
        return headers;
    }


    private static JSONObject buildRequestObj() {
        RevokingToken token = new RevokingToken();
        token.setClientSecret(UberApiContract.UBER_CLIENT_SECRET);
        token.setClientId(UberApiContract.UBER_CLIENT_ID);
        token.setTokent(UserPreferences.getUberToken());


        final Gson gson = new Gson();
        // Gson uses the @SerializedName keys client_id, client_secret and token. By default Gson
        // omits null fields, so with no stored token the token key is left out.
        String jsonRequest = gson.toJson(token);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonRequest);
        } catch (JSONException e) {
            // When parsing fails, the exception is printed and the method returns null.
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * A plain carrier for Gson serialization. Only the setters are called here, and Gson reads the
     * fields directly.
     */
    private static class RevokingToken {

        @SerializedName("client_id")
        private String clientId;

        @SerializedName("client_secret")
        private String clientSecret;

        @SerializedName("token")
        private String tokent;

        public String getClientSecret() {
            return clientSecret;
        }

        public void setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getTokent() {
            return tokent;
        }

        public void setTokent(String tokent) {
            this.tokent = tokent;
        }

    }
}
