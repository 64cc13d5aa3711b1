/*
 * Replaces the locally stored set of own events with a list passed in through the Bundle.
 * loadInBackground first deletes every Event row marked is_my, then writes each supplied event
 * back with its flag set, and returns the supplied list. The delete must come first so that events
 * missing from the new list disappear instead of lingering as own events.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;

public class MyEventsUpdateLoader extends AsyncTaskLoader {

    public static final int ID = 125241207;
    public static final String MY_EVENT_TAG = "MY_EVENT_TAG";
    private static final String TAG = "MyEventsLoader";

    /**
     * Defaults to an empty list, so without a MY_EVENT_TAG entry the loader only clears own events
     * and returns an empty list.
     */
    private List<Event> events = new CopyOnWriteArrayList<Event>();

    public MyEventsUpdateLoader(Context context, Bundle args) {
        super(context);

        if (args.containsKey(MY_EVENT_TAG)) {
            events = (List<Event>) args.getSerializable(MY_EVENT_TAG);
        }
    }

    @Override
    public Object loadInBackground() {

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {
            DeleteBuilder<Event, ?> deleteBuilder = databaseHelper.getDao(Event.class).deleteBuilder();
            deleteBuilder.where().eq("is_my", true);
            int count = deleteBuilder.delete();

            Log.e(TAG, "deleted : " + count);

        } catch (SQLException e) {
            e.printStackTrace();
        }


        int sz = events.size();
        for (int eventNum = 0; eventNum < sz; eventNum++) {

            try {
                Event event = events.get(eventNum);
                // Setting the flag before createOrUpdate keeps re-saved events reachable by the
                // is_my delete on the next run. A failure on one event is logged and the loop
                // continues.
                event.setMy(true);
                databaseHelper.getDao(Event.class).createOrUpdate(event);
            } catch (SQLException e) {
                Log.e(getClass().getSimpleName(), e.toString());
            } catch (ConcurrentModificationException e) {
                Log.e(MyEventsUpdateLoader.class.getSimpleName(), e.toString());

            }
        }

        return events;
    }


}
