/*
 * Sends a seat reservation as an authenticated POST through Volley. The constructor turns the
 * session id and seat list into a BookTicketsRequest through RequestFactory, serialises it with a
 * filtering Gson and reparses the string into a JSONObject, which becomes the request body. The
 * request makes a single attempt with a 60-second timeout. getHeaders reads the current token from
 * UserPreferences each time it is called.
 */
package org.brirelia.transport.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.transport.api.entities.SeatToTicket;
import org.brirelia.web.params.RestUrls;

public class BookTicketsJSONRequest extends JsonObjectRequest {
    /**
     * 60 * 1000 gives 60000 ms, used as the socket timeout for the request's only attempt.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;
    public BookTicketsJSONRequest(String sessionId, List<SeatToTicket> seats,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(RestUrls.TICKETS_RESERVATION, buildRequestObj(sessionId, seats), listener, errorListener);
        // Zero retries means Volley gives up after the first timeout or failure rather than
        // sending the reservation again.
        this.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * This is static because it runs inside the super(...) argument list, where Java allows no
     * instance calls.
     */
    private static JSONObject buildRequestObj(String sessionId, List<SeatToTicket> seats) {
        BookTicketsRequest request = RequestFactory.getBookTicketsRequest(sessionId, seats);
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    // Fields whose names contain "id" are never sent
                    public boolean shouldSkipField(FieldAttributes fa) {
                        // The match is a case-sensitive substring test on the Java field name, not
                        // the JSON key. A field named userid or paid is dropped, but sessionId is
                        // kept because it contains "Id", not "id".
                        if(fa.getName().contains("id")){
                            return true;
                        }
                        // Fields that pass the name check are kept or dropped by the serialize
                        // flag of their @Expose annotation.
                        return !fa.getAnnotation(Expose.class).serialize();
                    }

                    // Nothing is excluded by class; all filtering is per field.
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String json = gson.toJson(request);
        Log.e("TrainJSONRequest","request json : " + json);
        JSONObject jo = null;
        try {
            Log.e("TrainJSONRequest","request : " + new JSONObject(json).toString());
            // If parsing throws, jo stays null and the superclass gets a null body.
            jo = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public int getMethod() {
        // JsonObjectRequest would pick GET for a null body. This override keeps the request a POST
        // even when buildRequestObj returns null.
        return Method.POST;
    }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            // The token is read when Volley asks for headers, not at construction, so the latest
            // stored token is used.
            headers.put("USER-AUTH", UserPreferences.getToken());
            return headers;
        }

}
