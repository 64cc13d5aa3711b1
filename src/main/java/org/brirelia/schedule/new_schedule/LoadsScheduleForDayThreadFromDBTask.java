/*
 * Runs as a Task and reports through its abstract onResult. run reads the matching rows from the
 * local ScheduleEvent table, reports them flat or grouped, then starts a LoadScheduleDayTask; when
 * that task answers, its day is narrowed to the requested thread by selectThread and reported
 * again. Cancellation is checked after the database read, before the server call, and when the
 * server answers.
 */
package org.brirelia.schedule.new_schedule;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.model.Task;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.EventUtils;
import org.brirelia.schedule.api.LoadScheduleDayTask;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.utils.L;

/**
 * Loads the sessions of one day of an event, for one thread when a thread is given. The stored
 * sessions come first (if there are any), then the day is fetched from the server, stored, and
 * reported again, so onResult may run twice, on the worker thread.
 * <p>
 * With a thread the result holds that thread's sessions in {@link EventDay#getListEvent()};
 * without one, or when the server knows no such thread, {@link EventDay#getListEvents()} holds
 * the day's sessions grouped by thread and the caller picks its group by position.
 */
public abstract class LoadsScheduleForDayThreadFromDBTask extends Task<EventDay> {

    private final long mEventId;
    private final long mDayId;
    private final String mThread;
    /**
     * Only used in the log line when the thread is not found.
     */
    private final int mPosition;
    /**
     * Weak so a pending task does not keep a closed screen alive; once it is cleared, both the
     * database read and the server call are skipped.
     */
    private final WeakReference<Context> mContextWeakReference;

    protected LoadsScheduleForDayThreadFromDBTask(long eventId, long dayId, String thread, int position, Context context) {
        mEventId = eventId;
        mDayId = dayId;
        // An empty thread name means no thread filter, the same as null.
        mThread = TextUtils.isEmpty(thread) ? null : thread;
        mPosition = position;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void run() {
        List<ScheduleEvent> storedEvents = getStoredEvents();
        if (isCancelled()) {
            return;
        }
        // An empty or failed read reports nothing, so the caller then hears only from the server.
        if (storedEvents != null && storedEvents.size() > 0) {
            EventDay eventDay = new EventDay();
            // With a thread the query has already filtered the rows; without one they are grouped
            // by thread.
            if (mThread != null) {
                eventDay.setListEvent(storedEvents);
            } else {
                eventDay.setListEvents(EventUtils.sortEventsByThreads(storedEvents));
            }
            onResult(eventDay);
        }
        // Runs even after stored rows were reported, so the server's day follows as a second
        // result.
        loadFromServer();
    }

    private List<ScheduleEvent> getStoredEvents() {
        Context context = mContextWeakReference.get();
        if (context == null) {
            return null;
        }
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            QueryBuilder<ScheduleEvent, Long> queryBuilder = helper.getScheduleEventDao().queryBuilder();
            Where<ScheduleEvent, Long> where = queryBuilder.where()
                    .eq(ScheduleEvent.DB.EVENT_ID, mEventId)
                    .and()
                    .eq(ScheduleEvent.DB.DAY_ID, mDayId);
            // The thread filter is added only when a thread was given; otherwise every thread of
            // the day is returned.
            if (mThread != null) {
                where.and().eq(ScheduleEvent.DB.THREAD, mThread);
            }
            return queryBuilder.query();
        } catch (SQLException e) {
            L.e(e.toString());
            // Null here is handled by run like no stored rows.
            return null;
        }
    }

    private void loadFromServer() {
        Context context = mContextWeakReference.get();
        if (context == null || isCancelled()) {
            return;
        }
        LoadScheduleDayTask loadDayTask = new LoadScheduleDayTask(String.valueOf(mEventId), String.valueOf(mDayId),
                context, mThread) {
            @Override
            protected void onResult(EventDay result) {
                // A null day is dropped, so no second onResult happens for it.
                if (result == null || LoadsScheduleForDayThreadFromDBTask.this.isCancelled()) {
                    return;
                }
                LoadsScheduleForDayThreadFromDBTask.this.onResult(selectThread(result));
            }
        };
        loadDayTask.execute();
    }

    /**
     * Picks the group whose first session has the requested thread; only that first element is
     * compared. The returned day keeps all groups as well as the chosen list. Without a match the
     * server's day goes back unchanged, with no single-thread list set.
     */
    private EventDay selectThread(EventDay day) {
        if (mThread == null || day.getListEvents() == null) {
            return day;
        }
        for (List<ScheduleEvent> threadEvents : day.getListEvents()) {
            if (threadEvents != null && threadEvents.size() > 0 && mThread.equals(threadEvents.get(0).getThread())) {
                EventDay threadDay = new EventDay();
                threadDay.setDay(day.getDay());
                threadDay.setListEvent(threadEvents);
                threadDay.setListEvents(day.getListEvents());
                return threadDay;
            }
        }
        L.d("No sessions of thread " + mThread + " at position " + mPosition);
        return day;
    }
}
