/*
 * Runs one query through the helper's DAO for HotelHistoryItem, ordered by id descending so the
 * highest id comes first, and delivers the list unless the task was cancelled.
 */
package org.brirelia.useractivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.model.Task;

/**
 * Reads the stored hotel history (check-ins and bookings), newest first, and hands it to
 * onResult on the worker thread. A database error gives an empty list.
 */
public abstract class LoadHotelsHistoryDBTask extends Task<List<HotelHistoryItem>> {

    private final DatabaseHelper helper;

    public LoadHotelsHistoryDBTask(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        List<HotelHistoryItem> result = new ArrayList<HotelHistoryItem>();
        try {
            result.addAll(helper.getDao(HotelHistoryItem.class).queryBuilder()
                    .orderBy("id", false)
                    .query());
        } catch (SQLException e) {
            // onError is followed by onResult with the list still empty, since the query throws
            // before anything is added.
            onError(e);
        }
        if (!isCancelled()) {
            onResult(result);
        }
    }
}
