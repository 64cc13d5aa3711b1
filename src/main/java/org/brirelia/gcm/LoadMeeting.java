/*
 * Task that fetches a meeting by its request id through BaseApplication.poster and hands it to
 * onResult; setMeetingId must be called before run.
 */
package org.brirelia.gcm;

import org.brirelia.BaseApplication;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Task;

public abstract class LoadMeeting extends Task<MeetingVO> {

    String meetingId;

    @Override
    public void run() {
        MeetingVO meetingObj = BaseApplication.poster.getMeetingByRequestId(meetingId);
        onResult(meetingObj);
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
