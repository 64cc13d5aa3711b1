/*
 * Parses a JSON array of sponsor categories with SponsorDeserializer and stores the resulting
 * sponsors for one event, skipping those already found for it. After the loop, an optional
 * OnRefreshFragment is told to refresh. The Context is held weakly; if it has been collected when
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
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.sponsor.SponsorDeserializer;

public class SaveSponsorsRunnable implements Runnable {
    private JSONArray mResponse;

    private WeakReference<Context> mWeakReference;

    private OnRefreshFragment mOnRefreshFragment;

    private long mEventId;

    public SaveSponsorsRunnable(Context context, JSONArray response, long eventId) {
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
        gsonBuilder.registerTypeAdapter(Sponsors.class, new SponsorDeserializer());
        Gson gson = gsonBuilder.create();
        List<Sponsors> photoGalleries = gson.fromJson(mResponse.toString(), new TypeToken<Sponsors>() {
        }.getType());

        // Any SQLException ends the loop and skips the refresh; it is only logged.
        try {
            if (mWeakReference.get() != null) {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class);
                Dao<Sponsors, Long> dao = databaseHelper.getDao(Sponsors.class);
                for (Sponsors sponsors : photoGalleries) {
                    // Set before the insert so that every stored sponsor is linked to this event.
                    sponsors.setEventId(mEventId);
                    // Only the event id and the company name take part in the lookup, and the
                    // category plays no part. An existing match is left untouched rather than
                    // updated.
                    Sponsors photoOld = dao.queryBuilder().where().eq("event_id", mEventId).and().eq("name", sponsors.getCompanyName()).queryForFirst();
                    if (photoOld == null) {
                        dao.create(sponsors);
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
