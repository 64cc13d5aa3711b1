/*
 * Runnable that turns one captured Location into a JSON POST, adds the saved user token as a
 * header and hands the request to the shared Volley queue. It does nothing when either the
 * location or the token is missing, and each instance sends exactly the position it was built
 * with.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

/**
 * Posts one position of the current user to the taxi server's geo endpoint as
 * {"pos_lat": .., "pos_lng": ..}. The server keeps it as the user's current position (and the one
 * before as the last position), which fellow passengers then read with GetLocationRequest.
 */
public class SendMyLocationRunnable implements Runnable {

    private static final String TAG = SendMyLocationRunnable.class.getSimpleName();

    private final Location mLocation;
    private final Context mContext;

    public SendMyLocationRunnable(Location location, Context context) {
        mLocation = location;
        mContext = context;
    }

    @Override
    public void run() {
        // Without a token the request could not be authenticated, and a null location has nothing
        // to send, so both cases return before any request is built.
        if (mLocation == null || UserPreferences.getToken() == null) {
            return;
        }
        JSONObject body = new JSONObject();
        // JSONObject.put throws JSONException for NaN or infinite doubles; the position is then
        // logged and dropped instead of sent.
        try {
            body.put("pos_lat", mLocation.getLatitude());
            body.put("pos_lng", mLocation.getLongitude());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }
        // Volley calls the listeners back after run() has returned, so run() only builds and
        // queues the request and reports nothing to its caller.
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                CallTaxiApiContract.REQUEST_SAVE_USER_GEO_LOCATION, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "location sent : " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A lost position is replaced by the next one, so errors are only logged.
                        Log.e(TAG, "error : " + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("USER-AUTH", UserPreferences.getToken());
                return headers;
            }
        };
        RequestQueueUtil.addRequest(mContext, request);
    }
}
