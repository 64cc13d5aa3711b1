/*
 * Reads the favorite schedule events of one event from the ORMLite database and passes them,
 * wrapped in an EventDay, to the subclass's onResult. run does the query and the callback on the
 * same thread, so callers decide which thread that is through how the task is executed.
 */
package org.brirelia.schedule;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.model.Task;
import org.brirelia.schedule.api.ScheduleEvent;

abstract class LoadFavoriteScheduleDBTask extends Task<EventDay> {
    private long eventId;
    private Context context;

    LoadFavoriteScheduleDBTask(Context context, long eventId) {
        this.eventId = eventId;
        this.context = context;
    }

    @Override
    public void run() {
        EventDay eventDay = new EventDay();
        List<ScheduleEvent> listScheduleEvent = getFavorite(eventId);
        eventDay.setListEvent(listScheduleEvent);
        onResult(eventDay);
    }

    /**
     * Matches rows with event_id equal to eventId and favorite equal to 1. On SQLException it
     * returns null instead of an empty list, so onResult then gets an EventDay whose list is null.
     */
    private List<ScheduleEvent> getFavorite(long eventId) {
        List<ScheduleEvent> scheduleEventList = null;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            QueryBuilder<ScheduleEvent, Long> scheduleQueryBuilder = helper.getScheduleEventDao().queryBuilder();
            scheduleQueryBuilder.where().eq("event_id", eventId).and().eq("favorite", 1);
            scheduleEventList = scheduleQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return scheduleEventList;
    }
}
