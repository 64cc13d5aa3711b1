/*
 * Picks a time window from time, calls getMyShedule with it, and passes the list to onResult or a
 * runtime failure to onError; subclasses supply both callbacks. setTime must be called before the
 * task runs to read a single day, and left at 0 the wide window is used.
 */
package org.brirelia.activities.meeting.api;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.brirelia.BaseApplication;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.model.Task;

/**
 * Loads the signed-in user's meetings (GET SCHEDULE?time=&timeStart=&timeEnd=) and reports them to
 * onResult off the UI thread. time is the 00:00 GMT of a picked day in epoch seconds, and the
 * meetings of that day (to 23:00, the window MyMeetingListFragment shows) are read; 0 reads the
 * whole planner window, from 120 days before today to 90 days after it.
 */
public abstract class LoadUserTimePlanTask extends Task<List<MeetingVO>> {

    private static final long HOUR = 60 * 60;
    private static final long DAY = 24 * HOUR;

    /**
     * Epoch seconds; stays 0 until setTime is called.
     */
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void run() {
        long startTime;
        long endTime;
        if (time > 0) {
            startTime = time;
            endTime = time + 23 * HOUR;
        } else {
            // Today's midnight in GMT, from the current instant with the time fields zeroed; the
            // window then runs from 120 × 86400 seconds before it to 23 hours plus 90 days after
            // it.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long today = calendar.getTimeInMillis() / 1000L;
            startTime = today - 120 * DAY;
            endTime = today + 23 * HOUR + 90 * DAY;
        }
        try {
            // time is passed as given, so the server gets 0 for a whole-window read.
            List<MeetingVO> result = BaseApplication.poster.getMyShedule(time, startTime, endTime);
            // A cancelled task drops the result, but an exception still goes to onError.
            if (!isCancelled()) {
                onResult(result);
            }
        } catch (RuntimeException e) {
            onError(e);
        }
    }
}
