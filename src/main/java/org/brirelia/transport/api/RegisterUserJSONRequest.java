/*
 * Registers a user by POSTing a name, email and phone to TICKETS_REGISTRATION. The body is built
 * statically from a RegisterUserRequest, serialised by a default Gson and reparsed into a
 * JSONObject. The request makes one 60-second attempt and still sends whatever token
 * UserPreferences holds as USER-AUTH.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.web.params.RestUrls;

public class RegisterUserJSONRequest extends JsonObjectRequest {
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;

    public RegisterUserJSONRequest(String name, String email, String phone,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.TICKETS_REGISTRATION, buildRequestObj(name, email, phone), listener, errorListener);
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * This must be static because it runs inside the super(...) argument list, before the instance
     * exists.
     */
    private static JSONObject buildRequestObj(String name, String email, String phone) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setName(name);
        request.setEmail(email);
        request.setPhone(phone);
        // A default Gson omits null fields, so a null email or phone is left out of the body
        // rather than sent as null.
        Gson gson = new Gson();
        String json = gson.toJson(request);
        Log.e("RegisterUserRequest","request json : " + json);
        JSONObject jo = null;
        try {
            // The JSON is parsed once for this log line and again for the returned object.
            Log.e("RegisterUserRequest","request : " + new JSONObject(json).toString());
            jo = new JSONObject(json);
        } catch (JSONException e) {
            // On failure the method returns null, and the superclass gets a null body.
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public int getMethod() {
        // Keeps the request a POST even if the body is null, where JsonObjectRequest would
        // otherwise choose GET.
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The header is sent whatever token is stored, even if none has been saved yet.
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }

}
