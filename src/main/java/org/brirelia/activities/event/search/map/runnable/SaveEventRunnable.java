/*
 * Writes one Event and its Map to the database through ORMLite DAOs taken from a weakly held
 * DatabaseHelper. If the helper has been collected, nothing is written.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Map;

public class SaveEventRunnable implements Runnable {

    private Event mEvent;
    private WeakReference<DatabaseHelper> mDatabaseHelperWeakReference;

    public SaveEventRunnable(Event event, DatabaseHelper databaseHelper) {
        mEvent = event;
        mDatabaseHelperWeakReference = new WeakReference<>(databaseHelper);
    }

    @Override
    public void run() {
        try {
            if (mDatabaseHelperWeakReference.get() != null) {
                Dao<Event, Long> eventDao = mDatabaseHelperWeakReference.get().getDao(Event.class);
                Dao<Map, Long> mapDao = mDatabaseHelperWeakReference.get().getDao(Map.class);
                Map map = mEvent.getMap();
                if (map != null) {
                    // The map gets the event as its owner and the event's id as its own id, so
                    // each event has at most one stored map, keyed by the event id.
                    map.setEvent(mEvent);
                    map.setId(mEvent.getEventId());
                }
                // createOrUpdate inserts a new row or updates the row with the same id. The event
                // is written before the map, which refers to it.
                eventDao.createOrUpdate(mEvent);
                if (map != null) {
                    mapDao.createOrUpdate(map);
                }
            }
        }catch (SQLException throwable){
            // A SQLException is logged and dropped. If the event write fails, the map is not
            // written.
            Log.e(getClass().getSimpleName(), throwable.toString());
        }
    }
}
