/*
 * Loads all stored events off the main thread and posts them back. run queries through the
 * DatabaseHelper, ordered by the WHEN column ascending. deliver posts to the main looper and calls
 * whichever listener the constructor was given; the other listener slot always holds null. Every
 * reference is weak: a collected helper skips the work, and a collected listener drops the result
 * silently.
 */
package org.brirelia.event.thread_utils;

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
 * Reads every event stored in the local database on a worker thread and hands the list, earliest
 * first, to the listener on the main thread: to showAllEventResult, or for a listener of the
 * database fallback, to showMyEventResult.
 */
public class GetAllEventsRunnable implements Runnable {

    /**
     * Receives the stored events on the main thread. The list is empty when nothing is stored and
     * null when the query failed.
     */
    public interface OnMainThreadShowAllEventResultListener {
        void showAllEventResult(List<Event> eventList);
    }

    private final WeakReference<OnMainThreadShowAllEventResultListener> mAllEventListener;
    private final WeakReference<GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener> mDbEventListener;
    private final WeakReference<DatabaseHelper> mDatabaseHelper;

    /**
     * Used by screens that show all stored events through showAllEventResult.
     */
    public GetAllEventsRunnable(OnMainThreadShowAllEventResultListener listener, DatabaseHelper databaseHelper) {
        mAllEventListener = new WeakReference<>(listener);
        mDbEventListener = new WeakReference<>(null);
        mDatabaseHelper = new WeakReference<>(databaseHelper);
    }

    /**
     * Sends the result to showMyEventResult(List) instead; the all-events slot stays empty.
     */
    public GetAllEventsRunnable(GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener listener, DatabaseHelper databaseHelper) {
        mAllEventListener = new WeakReference<>(null);
        mDbEventListener = new WeakReference<>(listener);
        mDatabaseHelper = new WeakReference<>(databaseHelper);
    }

    @Override
    public void run() {
        DatabaseHelper databaseHelper = mDatabaseHelper.get();
        // The helper is only weakly held; once it has been collected, nothing is queried and no
        // callback is posted.
        if (databaseHelper == null) {
            return;
        }
        // Stays null if the query throws, which listeners treat as a failure.
        List<Event> events = null;
        try {
            events = databaseHelper.getDao(Event.class).queryBuilder()
                    .orderBy(EventDbContract.WHEN, true)
                    .query();
        } catch (SQLException e) {
            L.e(e.toString());
        }
        deliver(events);
    }

    private void deliver(final List<Event> events) {
        // A Handler bound to the main looper can be built on any thread, so run may execute on any
        // worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listeners are read on the main thread just before the call, so one collected
                // in the meantime is skipped.
                OnMainThreadShowAllEventResultListener allEventListener = mAllEventListener.get();
                if (allEventListener != null) {
                    allEventListener.showAllEventResult(events);
                }
                GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener dbEventListener = mDbEventListener.get();
                if (dbEventListener != null) {
                    dbEventListener.showMyEventResult(events);
                }
            }
        });
    }
}
