/*
 * Loads every stored Event row from the local ORMLite database on a background thread and returns
 * it as the loader result. A query failure is printed and yields an empty list rather than an
 * exception.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;

public class CashedEventsLoader extends AsyncTaskLoader {

    public static final int ID = 1863;

    public CashedEventsLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        List<Event> eventList = new ArrayList<Event>();

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {

            // queryForAll applies no filter, so the list mirrors the whole Event table.
            eventList.addAll(databaseHelper.getDao(Event.class).queryForAll());


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }
}
