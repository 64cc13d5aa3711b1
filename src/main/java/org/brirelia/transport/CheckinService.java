/*
 * Sends check-in and checkout requests for a transport through a Volley request queue. When the
 * server answers, it mirrors the result into the local check-in table and into the transport's
 * list of people. A check-in copies the request details into the returned Checkin, stores it, and
 * adds the current user (built from the profile and the stored user id) to the transport. A
 * checkout deletes the stored row by id and removes the first person whose user id matches the
 * current user. When an adapter is given, each successful change calls notifyDataSetChanged on it;
 * server failures are only logged, and database errors are printed and leave the people list
 * unchanged.
 */
package org.brirelia.transport;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.transport.api.CheckInJSONRequest;
import org.brirelia.transport.api.CheckOutJSONRequest;
import org.brirelia.transport.api.RequestFactory;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.CheckinRequest;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.Transport;

public class CheckinService {

    protected static final String TAG = CheckinService.class.getName();
    private DatabaseHelper dbHelper;
    /**
     * Each service makes its own queue from the given context, and clearQueue cancels only
     * requests on this queue.
     */
    private RequestQueue checkinQueue;
    /**
     * May be null, in which case the listeners skip the refresh.
     */
    private BaseAdapter adapter;

    public CheckinService(Context context, DatabaseHelper dbHelper, BaseAdapter adapter) {
        this.dbHelper = dbHelper;
        this.checkinQueue = Volley.newRequestQueue(context);
        this.adapter = adapter;
    }

    public CheckinService(Context context, DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.checkinQueue = Volley.newRequestQueue(context);
        this.adapter = null;
    }

    /**
     * Cancels pending requests whose tag equals the class name of either request type; Volley does
     * not deliver responses for cancelled requests, so neither listener runs for them.
     */
    public void clearQueue() {
        checkinQueue.cancelAll(CheckInJSONRequest.class.getName());
        checkinQueue.cancelAll(CheckOutJSONRequest.class.getName());
    }

    public void checkin(Transport transport, String departStationTrain, String arriveStationPassenger) {
        // The factory builds the request body from the transport and the two station names. The
        // listener keeps the same object so its fields can be copied into the server's reply.
        CheckinRequest requestObj = RequestFactory.getCheckinRequest(transport, departStationTrain, arriveStationPassenger);
        CheckInJSONRequest request = new CheckInJSONRequest(requestObj, new CheckinListener(transport, requestObj),
                errorListener);
        checkinQueue.add(request);
    }

    /**
     * The check-in id goes both to the request and to the listener, which deletes that row locally
     * after success.
     */
    public void checkout(Transport transport, int checkinId) {
        CheckOutJSONRequest request = new CheckOutJSONRequest(checkinId, new RemoveCheckinListener(transport, checkinId),
                errorListener);
        checkinQueue.add(request);
    }

    /**
     * One error listener is shared by all requests. Field initializers run before the constructor
     * body, so it is set before any request can be sent.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "count of rows : " + error.getMessage());
        }
    };

    private class CheckinListener extends VolleySuccessListener<Checkin, JSONObject> {

        private CheckinRequest requestObj;
        private Transport transport;

        public CheckinListener(Transport transport, CheckinRequest requestObj) {
            this.requestObj = requestObj;
            this.transport = transport;
        }

        @Override
        public void onResult(Checkin response) {
            response.setFullNumber(requestObj.getFullNumber());
            response.setDepartTime(requestObj.getDepartTimePassenger());
            response.setDepartStationPassenger(requestObj.getDepartStationPassenger());
            response.setDepartStationTrain(requestObj.getDepartStationTrain());
            response.setArriveTime(requestObj.getArriveTimePassenger());
            response.setArriveStationPassenger(requestObj.getArriveStationPassenger());
            response.setArriveStationTrain(requestObj.getArriveStationTrain());
            response.setTarget(requestObj.getTarget());
            response.setCheckinType("train");
            try {
                // The instance returned by the DAO replaces the reply and is the one linked to the
                // new person.
                response = dbHelper.getCheckinDao().createIfNotExists(response);
                People people = new People();
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                people.setCheckin(response);
                Profile profile = proxy.getProfile();
                people.setAvatarUrl(profile.getAvatarUrl());
                people.setUserId(UserPreferences.getUserId());
                people.setFirstName(profile.getFirstName());
                people.setLastName(profile.getLastName());
                transport.addPeople(people);
                // Refreshes only when an adapter was supplied.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Log.e("CheckinService", "user id : " + people.getUserId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    private class RemoveCheckinListener implements Response.Listener<JSONObject> {

        private Transport transport;
        private int checkinId;

        public RemoveCheckinListener(Transport transport, int checkinId) {
            this.transport = transport;
            this.checkinId = checkinId;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // The local row is deleted first; if the delete throws, the people list is left as
                // it is.
                dbHelper.getCheckinDao().deleteById(checkinId);

                List<People> listPeople = transport.getListPeople();
                // A null list is treated as empty, so nothing is removed.
                int len = listPeople != null ? listPeople.size() : 0;
                Log.e("CheckinService", "listPeople size : " + len);
                for (int i = 0; i < len; i++) {
                    Log.e("CheckinService", listPeople.get(i).getUserId() + " : " + UserPreferences.getUserId());
                    if (listPeople.get(i).getUserId().equals(UserPreferences.getUserId())) {
                        // Only the first match is removed; breaking right after the removal stops
                        // the loop from reading the shifted indices.
                        listPeople.remove(i);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Cleared once the response is handled, whether or not the local delete succeeded.
            checkinId = 0;
        }
    }
}
