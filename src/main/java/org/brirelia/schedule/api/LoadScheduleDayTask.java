/*
 * Fetches an event's schedule for one day through BaseApplication.poster and delivers it via
 * onResult. Before delivering, it hands the result to SaveScheduleManager together with the ids
 * and thread to store it. Saving and delivery run in that order on the task's thread. The Context
 * is kept only weakly.
 */
package org.brirelia.schedule.api;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.SaveScheduleManager;

public abstract class LoadScheduleDayTask extends Task<EventDay> {

    private String eventId;
    private String time;
    private String thread;
    private WeakReference<Context> mContextWeakReference;

    protected LoadScheduleDayTask(String eventId, String time, Context context, String thread) {
        this.eventId = eventId;
        this.time = time;
        this.thread = thread;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void run() {
        EventDay eventDay = BaseApplication.poster.getEventSchedule(eventId, time);
        // time must parse as a long; otherwise Long.parseLong throws NumberFormatException before
        // anything is saved or delivered.
        SaveScheduleManager.getInstance().saveAllSchedule(mContextWeakReference.get(), eventDay, eventId, Long.parseLong(time), thread);
        onResult(eventDay);
    }
}
