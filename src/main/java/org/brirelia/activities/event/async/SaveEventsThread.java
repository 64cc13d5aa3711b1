/*
 * Stores a batch of events and their attached maps in the local database on its own thread. Each
 * event is inserted only if absent. Its map, when present, is linked back to the event and given
 * the event's id, then inserted the same way.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Map;

public class SaveEventsThread extends Thread {

    private Context context;
    private List<Event> events;

    public SaveEventsThread(Context context, List<Event> events) {
        this.context = context;
        // Copying the list lets the caller keep changing its own list while this thread iterates
        // the copy.
        this.events = new ArrayList<Event>(events);

    }

    @Override
    public void run() {
        super.run();

        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Event, Integer> eventDao = databaseHelper.getDao(Event.class);
            Dao<Map, Long> mapDao = databaseHelper.getDao(Map.class);
            for (Event event : events) {
                try {
                    Map map = event.getMap();
                    if (map != null) {
                        map.setEvent(event);
                        map.setId(event.getEventId());
                    }


                    eventDao.createIfNotExists(event);
                    if (map != null) {
                        mapDao.createIfNotExists(map);
                    }

                }catch (SQLException| SQLiteConstraintException e){
                    // Handling errors per event means a constraint or SQL failure skips only that
                    // event. The outer handler covers a failing DAO lookup, which ends the whole
                    // run.
                    e.printStackTrace();
                }
            }


           } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
