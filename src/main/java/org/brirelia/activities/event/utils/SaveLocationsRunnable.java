/*
 * Parses a JSON array of locations with EventLocationDeserializer and stores them for one event in
 * the local database, skipping any the event already has at the same address. After the loop, an
 * optional OnRefreshFragment is told to refresh. The Context is held weakly; if it is gone when
 * run executes, nothing is stored and no refresh fires.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;

public class SaveLocationsRunnable implements Runnable {

    private JSONArray mResponse;

    private WeakReference<Context> mWeakReference;

    private OnRefreshFragment mOnRefreshFragment;

    private long mEventId;

    public SaveLocationsRunnable(Context context, JSONArray response, long eventId) {
        this.mResponse = response;
        this.mWeakReference = new WeakReference<>(context);
        this.mEventId = eventId;
    }

    public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
        this.mOnRefreshFragment = onRefreshFragment;
    }

    @Override
    public void run() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(EventLocation.class, new EventLocationDeserializer());
        Gson gson = gsonBuilder.create();
        List<EventLocation> locationsList = gson.fromJson(mResponse.toString(), new TypeToken<EventLocation>() {
        }.getType());

        // Any SQLException ends the loop early and skips the refresh; it is only logged.
        try {
            if (mWeakReference.get() != null) {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class);
                Dao<EventLocation, Long> dao = databaseHelper.getDao(EventLocation.class);
                for (EventLocation tempLocation : locationsList) {
                    // The event id is set before the lookup so that a newly created row belongs to
                    // this event.
                    tempLocation.setEventId(mEventId);
                    // Duplicates are found by event id plus address. A location already stored is
                    // left as it is, not updated, and if two entries in the same response share an
                    // address, only the first is stored, because the second lookup finds it.
                    EventLocation locationOld = dao.queryBuilder().where().eq("event_id", mEventId).and().eq("address", tempLocation.getAddress()).queryForFirst();
                    if (locationOld == null) {
                        dao.create(tempLocation);
                    }
                }
                if (mOnRefreshFragment != null) {
                    mOnRefreshFragment.onRefresh();
                }
            }
        } catch (SQLException e) {
            Log.e(SaveDataToDbRunnable.class.getSimpleName(), " : " + e);
        }
    }
}
