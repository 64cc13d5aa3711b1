/*
 * Fetches one user's location from the server and stores it in a shared holder. run only enqueues
 * a request; the listener fields handle the reply later.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.brirelia.taxi.api.GetLocationRequest;
import org.brirelia.taxi.entity.UserLocation;
import org.brirelia.taxi.holders.PassengersLocationHolder;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class GetLocationRunnable implements Runnable {

    /**
     * Evaluates to "GetLocationRunnable_ACTION_GET_USER_LOCATION".
     */
    public final static String ACTION_GET_USER_LOCATION = GetLocationRunnable.class.getSimpleName() + "_ACTION_GET_USER_LOCATION";
    public final static String USER_LOCATION = "USER LOCATION";

    private Context context;
    private String userId;
    private PassengersLocationHolder passengersLocationHolder;

    public GetLocationRunnable(Context context, String userId, PassengersLocationHolder passengersLocationHolder) {
        this.context = context;
        this.userId = userId;
        this.passengersLocationHolder = passengersLocationHolder;
    }

    @Override
    public void run() {
        // The listener fields are set by their initializers before the constructor body runs, so
        // they are ready here.
        GetLocationRequest request = new GetLocationRequest(userId, listener, errorListener);
        RequestQueueUtil.addRequest(context, request);

    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            UserLocation userLocation = gson.fromJson(response.toString(), UserLocation.class);
            // The parsed object's user id is overwritten with the requested id, which also keys
            // the holder entry and replaces any earlier location for that user.
            userLocation.setUserId(userId);
            passengersLocationHolder.setPassengerLocation(userId, userLocation);
        }
    };

    /**
     * Errors are dropped, so the holder keeps whatever location it already had.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };

}
