/*
 * Loads the stored events of a fixed set of companies off the main thread. run converts the string
 * ids to integers and queries with an IN on COMPANY_ID, ordered by WHEN. It then posts the list to
 * the weakly held listener's showMyEventResult. If no id is usable, the listener gets an empty
 * list without a query; if the query fails, it gets null.
 */
package org.brirelia.event.thread_utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

/**
 * Reads the stored events of the given companies (the "company_id" column) on a worker thread and
 * hands them, earliest first, to the listener's showMyEventResult on the main thread.
 */
public class GetCompanyEventRunnable implements Runnable {

    private final WeakReference<GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener> mListener;
    private final String[] mCompanyIds;
    private final WeakReference<DatabaseHelper> mDatabaseHelper;

    public GetCompanyEventRunnable(GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener listener,
                                   String[] companyIds, DatabaseHelper databaseHelper) {
        mListener = new WeakReference<>(listener);
        // The array is copied, so later changes by the caller do not affect the query; a null
        // array becomes an empty one.
        mCompanyIds = companyIds == null ? new String[0] : companyIds.clone();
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
            List<Integer> ids = getCompanyIds();
            // With no valid id the query is skipped, and the listener gets an empty list, the same
            // result as nothing stored.
            if (ids.isEmpty()) {
                events = new ArrayList<>();
            } else {
                events = databaseHelper.getDao(Event.class).queryBuilder()
                        .orderBy(EventDbContract.WHEN, true)
                        .where().in(EventDbContract.COMPANY_ID, ids)
                        .query();
            }
        } catch (SQLException e) {
            // The listener is still called, with a null list.
            L.e(e.toString());
        }
        deliver(events);
    }

    /**
     * The ids come from a string resource; entries that are not numbers cannot match the integer
     * column and are skipped.
     */
    private List<Integer> getCompanyIds() {
        List<Integer> ids = new ArrayList<>();
        for (String companyId : mCompanyIds) {
            try {
                // trim accepts padded entries such as " 12 "; a null entry throws
                // NullPointerException, which the catch below handles.
                ids.add(Integer.valueOf(companyId.trim()));
            } catch (NumberFormatException | NullPointerException e) {
                L.e("company id is not a number: " + companyId);
            }
        }
        return ids;
    }

    private void deliver(final List<Event> events) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener listener = mListener.get();
                if (listener != null) {
                    listener.showMyEventResult(events);
                }
            }
        });
    }
}
