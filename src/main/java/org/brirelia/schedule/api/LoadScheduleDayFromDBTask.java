/*
 * Shows a schedule day from the local database first, then refreshes it from the server. run
 * queries the ScheduleEvent rows that match both eventId and dayId. If any exist, it groups them
 * through EventUtils.sortEventsByThreads and delivers them via onResult. Either way it then starts
 * a LoadScheduleDayTask, passing a flag that says whether cached data was already delivered. The
 * network result goes through onDataLoaded, which sets a day label before calling onResult again,
 * so a subclass can receive onResult twice for one run.
 */
package org.brirelia.schedule.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.EventUtils;

public abstract class LoadScheduleDayFromDBTask extends Task<EventDay> {

    private long dayId;
    private long eventId;
    /**
     * Held weakly so a long-running task does not keep the Context alive; loadEvents stops early
     * once it has been collected.
     */
    private WeakReference<Context> mContextWeakReference;

    protected LoadScheduleDayFromDBTask(long eventId, long dayId, Context context) {
        this.dayId = dayId;
        this.eventId = eventId;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void run() {
        EventDay eventDay = new EventDay();
        List<ScheduleEvent> listScheduleEvent = getEventsForDay(eventId, dayId);

        // A null list, which getEventsForDay returns after an SQLException, is treated the same as
        // no cached rows.
        if (listScheduleEvent != null && listScheduleEvent.size() > 0) {
            eventDay.setListEvents(EventUtils.sortEventsByThreads(listScheduleEvent));
            onResult(eventDay);
            loadEvents(true);
        } else {
            loadEvents(false);
        }

    }

    private List<ScheduleEvent> getEventsForDay(long eventId, long dayId) {
        List<ScheduleEvent> scheduleEventList = null;
        try {
            // SQL failures are only printed, which leaves the returned list null.
            DatabaseHelper helper = OpenHelperManager.getHelper(mContextWeakReference.get(), DatabaseHelper.class);
            QueryBuilder<ScheduleEvent, Long> scheduleQueryBuilder = helper.getScheduleEventDao().queryBuilder();
            scheduleQueryBuilder.where()
                    .eq(ScheduleEvent.DB.EVENT_ID, eventId)
                    .and()
                    .eq(ScheduleEvent.DB.DAY_ID, dayId);
            scheduleEventList = scheduleQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scheduleEventList;
    }

    /**
     * cachedShown is true when onResult has already received the database copy of this day.
     */
    private void loadEvents(final boolean cachedShown) {
        if (mContextWeakReference.get() == null) {
            return;
        }
        // dayId is passed as the time string that LoadScheduleDayTask parses back into a long;
        // thread is null.
        LoadScheduleDayTask loadDayTask = new LoadScheduleDayTask(String.valueOf(eventId), String.valueOf(dayId),
                mContextWeakReference.get(), null) {
            @Override
            protected void onResult(EventDay result) {
                // An empty day is shown only when no cached day was shown, so it never replaces the
                // cached data; the loaded day fills only the grouped lists.
                if (result.getListEvents() != null &&
                        (!cachedShown || result.getListEvents().size() > 0)) {
                    onDataLoaded(result);
                }
            }
        };
        loadDayTask.execute();
    }

    private void onDataLoaded(EventDay eventDay) {
        // The pattern gives day.month, a newline, then the full weekday name in the user's locale.
        // new Date(dayId) treats dayId as epoch milliseconds, so 0 gives "01.01 \n Thursday" in
        // English at UTC.
        SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM \n EEEE", UserPreferences.getLocale());
        String cellTestDate = outFormat.format(new Date(dayId));

        eventDay.setDay(cellTestDate);

        onResult(eventDay);

    }
}
