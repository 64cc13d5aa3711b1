/*
 * Sends a POST to the profile update URL whose body holds only the chosen city id, authenticated
 * by the stored user token. The body is built once, in the constructor, by serializing a small
 * holder with Gson.
 */
package org.brirelia.transport.api;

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
import org.brirelia.web.params.RestUrls;

public class SaveCityRequest extends JsonObjectRequest {
    public SaveCityRequest(long city, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(RestUrls.PROFILE_UPDATE, buildRequestObj(city), responseListener,
                errorListener);
    }

    @Override
    public int getMethod() {
        // Forces POST whatever method the two-argument JsonObjectRequest constructor picked from
        // the body.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The token is read on each header build, so a token changed after construction is still
        // the one sent.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

    private static JSONObject buildRequestObj(long city) {
        ProfileRequest trainRequest = new ProfileRequest();
        trainRequest.setCity(city);
        Gson gson = new Gson();
        // Plain Gson ignores @Expose but honours @SerializedName, so a city of 5 serializes as
        // {"city":5}.
        String json = gson.toJson(trainRequest);
        Log.e("SaveCityRequest", "request : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a parse failure the request is built with a null body.
        return null;
    }

    private static class ProfileRequest {

        @Expose(serialize = true)
        @SerializedName("city")
        private long city;

        public void setCity(long city) {
            this.city = city;
        }

    }
}
