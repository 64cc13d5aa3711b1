/*
 * Background task that fetches the meeting notification schedule from BaseApplication.poster and
 * hands the list to onResult. The class is abstract, so it is used through a subclass.
 */
package org.brirelia.activities.meeting.notification;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Task;

public abstract class LoadNotificationShedule extends Task<List<MeetingVO>> {

    @Override
    public void run() {
        List<MeetingVO> result = BaseApplication.poster.getNotificationShedule();
        onResult(result);
    }
}
