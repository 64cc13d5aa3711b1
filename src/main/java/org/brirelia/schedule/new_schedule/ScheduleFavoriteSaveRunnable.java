/*
 * Writes one favourite flag to two tables and then broadcasts. The flag is read from the
 * ScheduleEvent itself, so the caller changes it first and then runs this. The day-schedule row is
 * updated by id, the speaker rows by schedule_id, and the broadcast goes out only when both writes
 * finish without an SQLException.
 */
package org.brirelia.schedule.new_schedule;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.BaseApplication;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;

/**
 * Stores a session's new favourite mark (in the day schedule and in the speakers' session lists)
 * and then tells the open schedule screens through {@link UpdateFavoriteReceiver#ACTION_UPDATE}.
 * Runs off the UI thread; without a context the application's one is used.
 */
public class ScheduleFavoriteSaveRunnable implements Runnable {

    private final Context mContext;
    private final ScheduleEvent mEvent;

    public ScheduleFavoriteSaveRunnable(Context context, ScheduleEvent event) {
        // Only an application context is kept, so a pending save does not hold an activity.
        mContext = context != null ? context.getApplicationContext() : BaseApplication.context;
        mEvent = event;
    }

    @Override
    public void run() {
        // Without a context or session nothing is saved and nothing is broadcast.
        if (mContext == null || mEvent == null) {
            return;
        }
        // Stored as the int FAVORITE or NOT_FAVORITE, the values ScheduleEvents.isFavorite
        // compares against.
        int favorite = mEvent.isFavorite() ? ScheduleEvent.FAVORITE : ScheduleEvent.NOT_FAVORITE;
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);

            Dao<ScheduleEvent, Long> scheduleDao = helper.getScheduleEventDao();
            UpdateBuilder<ScheduleEvent, Long> scheduleUpdate = scheduleDao.updateBuilder();
            scheduleUpdate.updateColumnValue(ScheduleEvent.DB.FAVORITE, favorite)
                    .where().eq(ScheduleEvent.DB.ID, mEvent.getId());
            if (scheduleUpdate.update() == 0) {
                // A session not stored yet is stored whole.
                scheduleDao.create(mEvent);
            }

            Dao<ScheduleEvents, Long> speakerSessionsDao = helper.getScheduleEventsDao();
            UpdateBuilder<ScheduleEvents, Long> speakerSessionsUpdate = speakerSessionsDao.updateBuilder();
            // Updates every speaker's copy of the session; zero matching rows is not an error.
            speakerSessionsUpdate.updateColumnValue(ScheduleEvents.DB.FAVORITE, favorite)
                    .where().eq(ScheduleEvents.DB.SCHEDULE_ID, mEvent.getId());
            speakerSessionsUpdate.update();
        } catch (SQLException e) {
            Log.e(ScheduleFavoriteSaveRunnable.class.getSimpleName(), e.toString());
            // No broadcast on failure, so open screens keep what they show.
            return;
        }
        Intent intent = new Intent(UpdateFavoriteReceiver.ACTION_UPDATE);
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
