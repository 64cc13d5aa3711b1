/*
 * Looks up one ScheduleEvent in the local database by event id, day id and row id, and passes it
 * to onResult. The result is null when no row matches or when the query throws SQLException, which
 * is only printed.
 */
package org.brirelia.schedule.api;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.model.Task;

public abstract class LoadScheduleEventFromDBTask extends Task<ScheduleEvent> {

    /**
     * Held as a strong reference for the lifetime of the task.
     */
    private Context context;
    private long dayId;
    private long eventId;
    private long id;

    protected LoadScheduleEventFromDBTask(Context context, long eventId, long dayId, long id) {
        this.context = context;
        this.dayId = dayId;
        this.eventId = eventId;
        this.id = id;
    }

    @Override
    public void run() {
        ScheduleEvent scheduleEvent = getEvent(eventId, dayId, id);
        onResult(scheduleEvent);
    }

    private ScheduleEvent getEvent(long eventId, long dayId, long id) {
        ScheduleEvent scheduleEvent = null;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            QueryBuilder<ScheduleEvent, Long> scheduleQueryBuilder = helper.getScheduleEventDao().queryBuilder();
            scheduleQueryBuilder.where().eq(ScheduleEvent.DB.EVENT_ID, eventId)
                    .and().eq(ScheduleEvent.DB.DAY_ID, dayId)
                    .and().eq(ScheduleEvent.DB.ID, id);
            // ID is the table's primary key, so at most one row can match; queryForFirst returns
            // null when none does.
            scheduleEvent = scheduleQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scheduleEvent;
    }
}
