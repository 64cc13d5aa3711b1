/*
 * Loads the stored events flagged IS_MY off the main thread, ordered by WHEN ascending, and posts
 * the list to the listener's showMyEventResult(List). Both the listener and the helper are weak
 * references. Without the helper nothing runs; without the listener the result is dropped.
 */
package org.brirelia.event.thread_utils;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

/**
 * Reads the user's own events (rows flagged "is_my") from the local database on a worker thread
 * and hands them, earliest first, to the listener on the main thread.
 */
public class GetMyEventsFromDbRunnable implements Runnable {

    /**
     * Receives the stored events on the main thread. The list is empty when nothing is stored and
     * null when the query failed.
     */
    public interface OnMainThreadShowMyEventResultListener {
        void showMyEventResult(Cursor cursor);

        void showMyEventResult(List<Event> eventList);
    }

    private final WeakReference<OnMainThreadShowMyEventResultListener> mListener;
    private final WeakReference<DatabaseHelper> mDatabaseHelper;

    public GetMyEventsFromDbRunnable(OnMainThreadShowMyEventResultListener listener, DatabaseHelper databaseHelper) {
        mListener = new WeakReference<>(listener);
        mDatabaseHelper = new WeakReference<>(databaseHelper);
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = mDatabaseHelper.get();
        if (databaseHelper == null) {
            return;
        }
        List<Event> events = null;
        try {
            // These are the rows ParseEventResultRunnable writes for an isMy answer, after
            // deleting the earlier flagged set.
            events = databaseHelper.getDao(Event.class).queryBuilder()
                    .orderBy(EventDbContract.WHEN, true)
                    .where().eq(EventDbContract.IS_MY, true)
                    .query();
        } catch (SQLException e) {
            // events stays null and is still delivered, so the listener learns that the query
            // failed.
            L.e(e.toString());
        }
        deliver(events);
    }

    private void deliver(final List<Event> events) {
        // The callback runs on the main looper whatever thread ran the query.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMainThreadShowMyEventResultListener listener = mListener.get();
                if (listener != null) {
                    listener.showMyEventResult(events);
                }
            }
        });
    }
}
