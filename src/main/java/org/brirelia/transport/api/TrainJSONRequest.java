/*
 * Posts one train lookup to the tickets order URL, with a body holding the train number, a
 * formatted date, the two station codes and a language code. The body is built once in the
 * constructor through RequestFactory and Gson. The stored user token goes in a header, and each
 * attempt waits up to 60 seconds without retry.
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

public class TrainJSONRequest extends JsonObjectRequest {

    private static final int MY_SOCKET_TIMEOUT_MS = 60000;


    public TrainJSONRequest(String fullNumber, long date, long from, long to,
                            Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {
        // This constructor lets Volley choose the method from the body, but getMethod below always
        // returns POST.
        super(RestUrls.TICKETS_ORDER, buildRequestObj(fullNumber, date, from, to),
                responseListener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static JSONObject buildRequestObj(String fullNumber, long date, long from, long to) {
        // The date is always formatted here, so 0 becomes the epoch day rather than being dropped.
        TrainRequest trainRequest = RequestFactory.getTrainRequest(fullNumber, date, from, to);
        trainRequest.setLang(getLocale());
        Gson gson = new Gson();
        String json = gson.toJson(trainRequest);
        Log.e("TrainJSONRequest", "request : " + json);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException yields a null body.
        return null;
    }

    private static String getLocale() {
        // "ua" is sent as "uk"; any other stored language goes out as it is.
        return UserPreferences.getLanguage().equals("ua") ?
                "uk" : UserPreferences.getLanguage();
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
