/*
 * Stores a list of check-in people for an event through ORMLite. After attaching the list to the
 * event, it either adds only the missing people to an existing event row and updates that row, or
 * creates the event, gives it an empty foreign collection, and inserts every person. SQL errors
 * are logged and swallowed, so callers get no failure signal.
 */
package org.brirelia.activities.event.fragment.interfaces;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;

public class SaveEventUserRunnable implements Runnable {

    private List<CheckInPeopleResponse> mResult;
    private Event mEvent;
    private DatabaseHelper mDatabaseHelper;

    public SaveEventUserRunnable(Event event, List<CheckInPeopleResponse> result, Context context) {
        mEvent = event;
        mResult = result;
        // The helper is taken from OpenHelperManager when the runnable is built, on the thread
        // that constructs it.
        mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public void run() {
        // A null or empty result leaves both the event object and the database untouched.
        if (mResult == null || mResult.size() == 0) {
            return;
        }
        mEvent.setCheckinPeopleList(mResult);
        try {
            Dao<Event, Long> eventDao = mDatabaseHelper.getDao(Event.class);
            Dao<CheckInPeopleResponse, Long> peopleResponceDao = mDatabaseHelper.getDao(CheckInPeopleResponse.class);
            if (eventDao.idExists(mEvent.getId())) {
                for (CheckInPeopleResponse checkinPeople : mResult) {
                    QueryBuilder<CheckInPeopleResponse, Long> queryBuilder = peopleResponceDao.queryBuilder();
                    // A person already stored for this event, matched by user_id and event, is
                    // skipped, so a repeated response adds no duplicates.
                    CheckInPeopleResponse cpp = queryBuilder.where().eq("user_id", checkinPeople.getUserId()).and().eq("event", mEvent).queryForFirst();
                    if (cpp == null) {
                        checkinPeople.setEvent(mEvent);
                        peopleResponceDao.createIfNotExists(checkinPeople);
                    }
                }
                eventDao.update(mEvent);
            } else {
                eventDao.create(mEvent);
                // Gives the newly created event an empty checkin_people collection before the
                // child rows that point to it are inserted.
                eventDao.assignEmptyForeignCollection(mEvent, "checkin_people");
                for (CheckInPeopleResponse checkinPeople : mResult) {
                    checkinPeople.setEvent(mEvent);
                    peopleResponceDao.create(checkinPeople);
                }
            }
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
    }
}
