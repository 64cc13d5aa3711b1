/*
 * Sends a meeting invitation and waits for the answer on the thread that runs it. setInvite must
 * be called first with the invite and a Context. run then posts a SendMeetingJsonRequest and
 * blocks on a RequestFuture. A positive request id is stored on the invite and saved through the
 * "meeting.proxy" MeetingProxy before onResult is called. An id of -1, or any wait or JSON
 * failure, ends in onError with an IOException.
 */
package org.brirelia.activities.meeting.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

/**
 * Task for sending meeting request.
 */
public abstract class SendInviteTask extends Task<MeetingVO> {
    /**
     * Set by setInvite. While it is null, run returns without calling onResult or onError.
     */
    private MeetingVO invite;
    private Context mContext;
    @Override
    public void run() {
        if (invite != null) {
            // The future serves as both the success and the error listener. get() blocks until one
            // of them fires.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            SendMeetingJsonRequest jsonRequest = new SendMeetingJsonRequest(invite,
                    Integer.parseInt(mContext.getResources().getString(R.string.app_id)), future, future);
            RequestQueueUtil.getQueue(mContext).add(jsonRequest);
            JSONObject response;
            try {
                response = future.get();
                // A response whose request_id is missing or null calls neither onResult nor
                // onError.
                if (!response.isNull(RESPONSE_TEG)) {
                    int id = response.getInt(RESPONSE_TEG);
                    if (id == -1) {
                        onError(new IOException());
                    } else {
                        // The id is set before saving, so the stored meeting and the one given to
                        // onResult carry the server id.
                        invite.setRequestId(id);
                        MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy(
                                "meeting.proxy");
                        meetingProxy.saveMeeting(invite);
                        L.d(invite.toString());
                        onResult(invite);
                    }
                }
            } catch (InterruptedException e) {
                // Interruption, request failure and a non-integer id are all reported as a plain
                // IOException.
                Log.e(SendInviteTask.class.getSimpleName(), "future.get() : " + e);
                onError(new IOException());
            } catch (ExecutionException e) {
                Log.e(SendInviteTask.class.getSimpleName(), "future.get() : " + e);
                onError(new IOException());
            } catch (JSONException e) {
                Log.e(SendInviteTask.class.getSimpleName(), "response.getString(RESPONSE_TEG) : " + e);
                onError(new IOException());
            }
        }
    }


    public void setInvite(MeetingVO invite, Context context) {
        this.invite = invite;
        mContext = context;
    }
    /**
     * The response key that holds the new meeting's request id.
     */
    private final String RESPONSE_TEG = "request_id";
}
