/*
 * Builds the authenticated POST that creates a meeting request. The JSON body holds the invitee's
 * id, the message, start and end times, the company, position and place, the app id and the
 * owner's GPS flag. Coordinates are added only when both are set.
 */
package org.brirelia.activities.meeting.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.web.params.RestUrls;

public class SendMeetingJsonRequest extends JsonObjectRequest {

    public SendMeetingJsonRequest(MeetingVO invite, int appId, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        // The body is built statically before the super call. The URL is fixed, and the meeting id
        // is not part of it.
        super(RestUrls.PROFILE_MEETING_REQ, buildRequest(invite, appId), listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<>();
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    private static JSONObject buildRequest(MeetingVO invite, int appId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", invite.getUserId());
            jsonObject.put("msg", invite.getMessage());
            jsonObject.put("timeStart", invite.getStartDate());
            jsonObject.put("timeEnd", invite.getEndDate());
            jsonObject.put("company", invite.getCompanyName());
            jsonObject.put("position", invite.getPosition());
            jsonObject.put("appId", appId);
            jsonObject.put("where", invite.getWhere());
            // "geo" is sent as a JSON boolean, while ChangeGpsLocationRequest sends 1 or 0.
            jsonObject.put("geo", invite.isOwnerGpsLocation());
            // The check uses && on two nonzero values. Lat 0 with lng 30 therefore omits both
            // keys, as does lat 10 with lng 0.
            if(invite.getLat()!=0 && invite.getLng()!=0) {
                jsonObject.put("lat", invite.getLat());
                jsonObject.put("lng", invite.getLng());
            }
            Log.d(SendMeetingJsonRequest.class.getSimpleName(), "jsonObject : " + jsonObject);
        } catch (JSONException e) {
            // On a JSON error the exception is only logged, and the body may be missing any fields
            // after the one that failed.
            Log.d(SendMeetingJsonRequest.class.getSimpleName(), "buildRequest : " + e);
        }
        return jsonObject;
    }
}
