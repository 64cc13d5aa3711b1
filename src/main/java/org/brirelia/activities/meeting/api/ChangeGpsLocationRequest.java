/*
 * Builds an authenticated POST that reports whether the current user shares GPS location for a
 * meeting. The URL embeds the meeting's request id. The body holds one "value" field, 1 or 0,
 * taken from the owner's or the invitee's flag depending on isOwner.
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

public class ChangeGpsLocationRequest extends JsonObjectRequest {

    public ChangeGpsLocationRequest(MeetingVO invite, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        // buildUrl and buildRequest are static because the URL and body must exist before the
        // super constructor runs.
        super(buildUrl(invite), buildRequest(invite), listener, errorListener);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = new HashMap<>();
        // Every call sends the stored token in the USER-AUTH header.
        result.put("USER-AUTH", UserPreferences.getToken());
        return result;
    }

    private static String buildUrl(MeetingVO meetingVO) {
        return String.format(RestUrls.MEETING_GEO_CHANGE, meetingVO.getRequestId());
    }

    private static JSONObject buildRequest(MeetingVO invite) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The owner reports ownerGpsLocation and the invitee reports invitedGpsLocation. For
            // example, an invitee who shares location sends {"value":1}.
            if (invite.isOwner()) {
                jsonObject.put("value", booleanToInt(invite.isOwnerGpsLocation()));
            } else {
                jsonObject.put("value", booleanToInt(invite.isInvitedGpsLocation()));
            }
            Log.d(ChangeGpsLocationRequest.class.getSimpleName(), "jsonObject : " + jsonObject);
        } catch (JSONException e) {
            Log.d(ChangeGpsLocationRequest.class.getSimpleName(), "buildRequest JSONException : " + e);
        }
        return jsonObject;
    }

    private static int booleanToInt(boolean bool) {
        return bool ? 1 : 0;
    }
}
