/*
 * Keeps one Volley request queue for check-in and check-out calls on BlaBlaCarOfferTrip objects.
 * checkIn and checkout each enqueue a request with its own success listener. That listener changes
 * the trip in place and calls notifyDataSetChanged on the CarsTransportAdapter. Both requests
 * share errorListener, which only logs. clearQueue cancels both kinds of request by their
 * class-name tags.
 */
package org.brirelia.transport;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.transport.api.BlablaCarCheckInJSONRequest;
import org.brirelia.transport.api.BlablaCarDeleteJSONRequest;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;

/**
 * Sends BlaBlaCar check-in and check-out requests and updates the adapter with the results.
 */

public class BlaBlaCheckInService {
    protected static final String TAG = BlaBlaCheckInService.class.getName();

    /**
     * Created for each service by Volley.newRequestQueue, which also starts it.
     */
    private RequestQueue mCheckInQueue;
    private CarsTransportAdapter mAdapter;

    /**
     * @param context
     * @param adapter is the current adapter to control carTransport
     */
    public BlaBlaCheckInService(Context context, CarsTransportAdapter adapter) {
        mCheckInQueue = Volley.newRequestQueue(context);
        mAdapter = adapter;
    }

    /**
     * Cancels all pending check-in and check-out requests.
     */
    public void clearQueue() {
        // Reaches only requests whose tag equals these class names.
        mCheckInQueue.cancelAll(BlablaCarCheckInJSONRequest.class.getName());
        mCheckInQueue.cancelAll(BlablaCarDeleteJSONRequest.class.getName());
    }

    /**
     * @param offerTrip is the transport information
     * @param id
     * @param context
     */
    public void checkIn(BlaBlaCarOfferTrip offerTrip, int id, Context context) {
        // The success listener captures offerTrip, so the response updates that same object.
        BlablaCarCheckInJSONRequest request = new BlablaCarCheckInJSONRequest(offerTrip, getResponseListener(offerTrip, id), errorListener ,context);
        mCheckInQueue.add(request);
    }

    /**
     * @param offerTrip is the transport information
     * @param checkInId
     * @param id
     */
    public void checkout(BlaBlaCarOfferTrip offerTrip, long checkInId, int id) {
        BlablaCarDeleteJSONRequest request = new BlablaCarDeleteJSONRequest(checkInId, getRemoveResponseListener(offerTrip, id), errorListener);
        mCheckInQueue.add(request);
    }

    /**
     * Logs errors of the check-in and check-out requests.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // With a network response, logs the body as text in the platform default charset, or
            // logs the status code when the body is empty. Without a network response, logs the
            // error message.
            NetworkResponse response = error.networkResponse;
            String json = null;
            if (null != response) {
                final int statusCode = error.networkResponse.statusCode;
                final byte[] date = error.networkResponse.data;

                if (date.length != 0) {
                    json = new String(date);
                    Log.e(TAG, "error : " + json);
                } else {
                    Log.e(TAG, "error : " + String.valueOf(statusCode));
                }
            } else {
                Log.e(TAG, "count of rows : " + error.getMessage());
            }
        }
    };

    /**
     * @param carOfferTrip is the transport information
     * @param position in specific array
     * @return listener that marks the trip as checked in by the current user
     */
    private Response.Listener<JSONObject> getResponseListener(final BlaBlaCarOfferTrip carOfferTrip, final int position) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or JSON-null checkin_id leaves the trip unchanged.
                if (null != response && !response.isNull("checkin_id")) {
                    try {
                        long checkInId = response.getLong("checkin_id");
                        Profile profile = ProfileUtil.getProfile();
                        BlaBlaCarOfferTrip.People people = null;
                        // Without a stored profile, or without an adapter, the trip is not updated
                        // even though the reply carried a check-in id.
                        if (null != profile)
                            people = new BlaBlaCarOfferTrip.People(profile);
                        if (null != mAdapter && null != people) {
                            // Stores the server's id on the trip, marks the trip as the user's and
                            // adds the user to its people before the list redraws.
                            carOfferTrip.setCheckInId(checkInId);
                            carOfferTrip.setIsMy(true);
                            carOfferTrip.addPeople(people);
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private Response.Listener<JSONObject> getRemoveResponseListener(final BlaBlaCarOfferTrip carOfferTrip, final int position) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not read. Any success reply marks the trip as not the
                // user's and, when a profile exists, removes a People built from it.
                if (null != mAdapter) {
                    carOfferTrip.setIsMy(false);
                    Profile profile = ProfileUtil.getProfile();
                    if (null != profile) {
                        BlaBlaCarOfferTrip.People people = new BlaBlaCarOfferTrip.People(profile);
                        carOfferTrip.removePeople(people);
                    }
                    // Called even when no profile exists, so the list still redraws with the
                    // changed flag.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

}
