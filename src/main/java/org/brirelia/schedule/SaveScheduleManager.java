/*
 * Writes a downloaded schedule into the ORMLite database. saveAllSchedule first deletes the stored
 * events of one event and day, narrowed to one thread when given. It then upserts each event by id
 * and stores its speakers, tagged with the session, start date and event. Events come from both
 * the grouped lists and the flat list of the EventDay, and each goes through the same query, then
 * update or create, step. getInstance hands out one lazily created instance.
 */
package org.brirelia.schedule;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.utils.L;

public class SaveScheduleManager {

    private static SaveScheduleManager mInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SaveScheduleManager getInstance() {
        if (mInstance == null) {
            mInstance = new SaveScheduleManager();
        }
        return mInstance;
    }

    /**
     * Deletion happens only when the grouped list is non-empty; the flat list plays no part in
     * this guard. The conditions are attached to the delete builder's own where clause, so
     * delete() removes only rows matching event_id, day_id equal to time, and the thread when it
     * is non-null.
     */
    private void deleteAllSchedule(Context context, EventDay eventDay, String eventId, long time, String thread) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            DeleteBuilder<ScheduleEvent, Long> scheduleDeleteBuilder = helper.getScheduleEventDao().deleteBuilder();
            if (eventDay.getListEvents() != null && eventDay.getListEvents().size() > 0) {
                Where<ScheduleEvent, Long> where = scheduleDeleteBuilder.where().eq("event_id", eventId).and().eq("day_id", time);
                if (thread != null) {
                    where.and().eq("thread", thread);
                }
                scheduleDeleteBuilder.delete();
                Log.e("Schedule", "Delete all in event:");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preconditions: eventDay.getListEvents() must be non-null because size() is called on it, and
     * eventId must parse as a long because a NumberFormatException is not caught. A SQLException
     * stops the rest of the save and leaves the rows already written in place.
     */
    public void saveAllSchedule(Context context, EventDay eventDay, String eventId, long time, String thread) {
        deleteAllSchedule(context, eventDay, eventId, time, thread);
        try {
            List<List<ScheduleEvent>> listDays = eventDay.getListEvents();
            int size = listDays.size();
            for (int i = 0; i < size; i++) {
                List<ScheduleEvent> listEvents = listDays.get(i);
                int sizeEvents = listEvents.size();
                for (int j = 0; j < sizeEvents; j++) {
                    ScheduleEvent event = listEvents.get(j);
                    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                    Dao<ScheduleEvent, Integer> dao = databaseHelper.getDao(ScheduleEvent.class);
                    // Looking up by id decides between update and create. An event id present in
                    // both lists ends up as one row, updated by whichever pass comes last.
                    ScheduleEvent databaseEvent = dao.queryBuilder().where().eq("id", event.getId()).queryForFirst();
                    if (databaseEvent != null) {
                        dao.update(event);
                    } else {
                        dao.create(event);
                    }
                    if (event.getListSpeakers() != null && event.getListSpeakers().size() > 0) {
                        saveSpeakersNew(context, event.getListSpeakers(), event.getId(), event.getStartDate(), Long.parseLong(eventId));
                    }
                }
            }
            // In the flat list, speakers are saved before their event and without a size check.
            // Each of these events therefore needs a non-null speaker list, or size() throws
            // inside saveSpeakersNew.
            List<ScheduleEvent> listDay = eventDay.getListEvent();
            if (listDay != null) {
                for (ScheduleEvent scheduleEvent : listDay) {
                    saveSpeakersNew(context, scheduleEvent.getListSpeakers(), scheduleEvent.getId(), scheduleEvent.getStartDate(), Long.parseLong(eventId));
                    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                    Dao<ScheduleEvent, Integer> dao = databaseHelper.getDao(ScheduleEvent.class);
                    ScheduleEvent databaseEvent = dao.queryBuilder().where().eq("id", scheduleEvent.getId()).queryForFirst();
                    if (databaseEvent != null) {
                        dao.update(scheduleEvent);
                    } else {
                        dao.create(scheduleEvent);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each speaker is stamped with the session, start date, event and schedule flag, then
     * upserted. The match uses those same values plus speaker_id. Every where() call starts a
     * fresh clause, so reusing one QueryBuilder does not stack conditions across speakers. A null
     * context saves nothing.
     */
    private void saveSpeakersNew(Context context, List<Speaker> newListSpeakers, long sessionId, long startDate, long eventId) {
        if (context != null) {
            try {
                Dao<Speaker, Long> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Speaker.class);
                QueryBuilder<Speaker, Long> queryBuilder = dao.queryBuilder();
                int size = newListSpeakers.size();
                for (int position = 0; position < size; position++) {
                    Speaker speaker = newListSpeakers.get(position);
                    speaker.setSessionId(sessionId);
                    speaker.setStartDate(startDate);
                    speaker.setEventId(eventId);
                    speaker.setScheduleSpeaker(true);
                    Speaker dataBaseSpeaker = queryBuilder.where().eq("event_id", eventId)
                            .and().eq("session_id", sessionId)
                            .and().eq("start_date", startDate)
                            .and().eq("is_schedule", true)
                            .and().eq("speaker_id", speaker.getSpeakerId())
                            .queryForFirst();
                    // update and create both return the number of rows changed, and that count is
                    // what gets logged.
                    L.d("Result of speaker update/create : " + (dataBaseSpeaker != null ? dao.update(speaker) : dao.create(speaker)));
                }
            } catch (SQLException e) {
                // A SQLException is logged, and any speakers after the failing one are skipped.
                L.e(e.toString());
            }
        }
    }
}
