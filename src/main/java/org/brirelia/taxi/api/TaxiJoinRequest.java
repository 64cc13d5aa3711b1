/*
 * Builds an authenticated Volley POST that asks the server to add a user to a group taxi ride. The
 * constructor turns its four strings into a JSON body through the nested JoinTaxi bean and Gson,
 * and hands that body to JsonObjectRequest. getHeaders adds the stored user token to the request.
 * Responses and errors go straight to the caller's listeners.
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

public class TaxiJoinRequest extends JsonObjectRequest {

    private String phoneNumber;
    private String groupId;
    private String fromAddress;
    private String comment;

    public TaxiJoinRequest(String groupId, String phoneNumber, String fromAddress, String comment, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // buildRequestObj is static because it has to run before super returns, when no instance
        // fields are set yet; if it returns null, the request goes out with no JSON body.
        super(Method.POST, CallTaxiApiContract.REQUEST_JOIN_GROUP_TAXI_URL, buildRequestObj(groupId, phoneNumber, fromAddress, comment), listener, errorListener);
        this.groupId = groupId;
        this.phoneNumber = phoneNumber;
        this.fromAddress = fromAddress;
        this.comment = comment;
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    private static JSONObject buildRequestObj(String groupId, String phoneNumber, String fromAddress, String comment) {
        JoinTaxi joinTaxi = new JoinTaxi();
        joinTaxi.setId(groupId);
        joinTaxi.setPhoneNumber(phoneNumber);
        joinTaxi.setFromAddress(fromAddress);
        joinTaxi.setComment(comment);

        JSONObject object = null;
        Gson gson = new Gson();

        // A plain new Gson() ignores @Expose but honours @SerializedName and skips null fields. So
        // with groupId "12" and a null comment the body is
        // {"phone_number":…,"id":"12","from_address":…}, with no comment key.
        String json = gson.toJson(joinTaxi);

        try {
            // The JSON is parsed twice, once for the log line and once for the result; a
            // JSONException leaves object null.
            Log.e("RegisterUserRequest", "request : " + new JSONObject(json).toString());
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // A fresh map is built on each call, carrying only the token read from UserPreferences at
        // send time.
        headers.put("USER-AUTH", UserPreferences.getToken());

        return headers;
    }


    /**
     * Serialization bean whose fields map to the snake_case keys of the request body.
     */
    public static class JoinTaxi {

        @Override
        public String toString() {
            return super.toString();
        }

        @SerializedName("phone_number")
        @Expose(serialize = true)
        private String phoneNumber;

        @SerializedName("id")
        @Expose(serialize = true)
        private String id;

        @SerializedName("from_address")
        @Expose(serialize = true)
        private String fromAddress;

        @SerializedName("comment")
        @Expose(serialize = true)
        private String comment;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }


}
