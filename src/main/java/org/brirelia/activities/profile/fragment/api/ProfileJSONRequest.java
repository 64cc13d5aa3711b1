/*
 * Sends the profile info request to RestUrls.PROFILE_INFO as a Volley POST whose JSON body is a
 * Gson-serialized ProfileRequest and whose only header is the stored user auth token. Results and
 * errors go to the listeners passed to the constructor.
 */
package org.brirelia.activities.profile.fragment.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class ProfileJSONRequest extends JsonObjectRequest {

    public ProfileJSONRequest(String userId, String companyId, Response.Listener<JSONObject> resultListener, Response.ErrorListener errorListener) {
        super(RestUrls.PROFILE_INFO, buildRequestObj(userId, companyId), resultListener, errorListener);
    }

    /**
     * Static because it runs inside the super() call, before the instance exists. Gson serializes
     * the request to a string, which is then parsed into a JSONObject; on JSONException the error
     * is printed and null is returned.
     */
    private static JSONObject buildRequestObj(String userId, String companyId) {
        JSONObject result = null;

        final ProfileRequest request = new ProfileRequest(userId, companyId);
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Log.e("TrainJSONRequest", "request json : " + json);
        try {
            Log.e("TrainJSONRequest", "request : " + new JSONObject(json).toString());
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Forces POST no matter which method the superclass picked.
     */
    @Override
    public int getMethod() {
        return JsonObjectRequest.Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("USER-AUTH", UserPreferences.getToken());

        return params;
    }
}
