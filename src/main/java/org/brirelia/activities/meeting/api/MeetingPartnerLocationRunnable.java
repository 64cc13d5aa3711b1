/*
 * Fetches a meeting partner's location and hands it to the map. run queues a UserLocationRequest
 * for the meeting's user id. On success the parsed User is filled with profile data from the
 * meeting, and a ShowUsersLocationRunnable is passed to the shared single-thread executor to draw
 * it on the GoogleMap. On failure it logs the error and shows a toast.
 */
package org.brirelia.activities.meeting.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.event.user_location.entity.User;
import org.brirelia.event.user_location.runnable.ShowUsersLocationRunnable;

public class MeetingPartnerLocationRunnable implements Runnable {

    private MeetingVO mMeeting;
    private RequestQueue mRequestQueue;
    private Activity mContext;
    private GoogleMap mMap;
    private ExecutorService mSingleThreadService;

    public MeetingPartnerLocationRunnable(RequestQueue requestQueue, Activity context, GoogleMap map, MeetingVO meeting,
                                          ExecutorService singleThreadService) {

        this.mRequestQueue = requestQueue;
        this.mContext = context;
        this.mMap = map;
        this.mMeeting = meeting;
        this.mSingleThreadService = singleThreadService;
    }

    @Override
    public void run() {
        // A user id of 0 sends no request, so neither listener runs.
        if(mMeeting.getUserId()!=0) {

            UserLocationRequest locationJSONRequest = new UserLocationRequest(mMeeting.getUserId(),
                    getUserLocationSuccessListener(),
                    getErrorListener());
            // The queue sends the request asynchronously, so run returns at once.
            mRequestQueue.add(locationJSONRequest);
        }
    }

    private Response.Listener<JSONObject> getUserLocationSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                // Only the location data comes from the server. The name, avatar, position,
                // company and id below are overwritten from the meeting.
                User user = new Gson().fromJson(jsonObject.toString(), User.class);
                //todo what if json does not have parameters?
                user.setAvatarUrl(mMeeting.getUserAvatarUrl());
                user.setFirstName(mMeeting.getFirstName());
                user.setLastName(mMeeting.getLastName());
                user.setPosition(mMeeting.getPosition());
                user.setCompany(mMeeting.getCompanyName());
                user.setUserId(String.valueOf(mMeeting.getUserId()));
                ShowUsersLocationRunnable showUsersLocationRunnable = new ShowUsersLocationRunnable(user, mContext, mMap);
                // Drawing is queued on the single-thread executor, so marker updates from repeated
                // runs are handled one at a time, in order.
                mSingleThreadService.execute(showUsersLocationRunnable);
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only logs and shows a toast. No retry is scheduled here.
                Log.e(getClass().getSimpleName(), error.toString());
                Toast.makeText(mContext, R.string.no_visitors_location_on_server,  Toast.LENGTH_SHORT).show();
            }
        };
    }
}
