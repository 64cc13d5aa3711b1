/*
 * Parses a JSON array of QR users with QrUserDeserializer and writes each one into the local
 * ORMLite database, then tells an optional OnRefreshFragment listener that the data changed. The
 * Context is held weakly, so if it has been collected by the time run executes, nothing is written
 * and no refresh is sent. Set the listener before the runnable starts, since run reads it only
 * after all writes.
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
import org.brirelia.activities.event.entity.QrUser;
import org.brirelia.activities.event.entity.QrUserDeserializer;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;

public class SaveDataToDbRunnable implements Runnable {
    private JSONArray mResponse;
    /**
     * Held weakly so that a queued runnable does not keep an activity alive.
     */
    private WeakReference<Context> mWeakReference;
    private OnRefreshFragment mOnRefreshFragment;
    private long mEventId;

    public SaveDataToDbRunnable(JSONArray response, Context context, long eventId) {
        mResponse = response;
        mWeakReference = new WeakReference<>(context);
        mEventId = eventId;
    }

    public void setOnRefreshFragment(OnRefreshFragment onRefreshFragment) {
        this.mOnRefreshFragment = onRefreshFragment;
    }

    @Override
    public void run() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(QrUser.class, new QrUserDeserializer());
        Gson gson = gsonBuilder.create();
        List<QrUser> result = gson.fromJson(mResponse.toString(), new TypeToken<QrUser>() {
        }.getType());
        try {
            // A SQLException from any write stops the remaining rows and skips the refresh; it is
            // only logged.
            if (mWeakReference.get() != null) {
                Dao<QrUser, Long> qrUserDao = OpenHelperManager.getHelper(mWeakReference.get(), DatabaseHelper.class).getDao(QrUser.class);
                for (QrUser qrUser : result) {
                    // createOrUpdate inserts a row or updates the one with the same id, so sending
                    // the same users again does not duplicate them.
                    qrUserDao.createOrUpdate(qrUser);
                }
                if (mOnRefreshFragment != null) {
                    mOnRefreshFragment.onRefresh();
                }
            }
        } catch (SQLException e) {
            Log.e(SaveDataToDbRunnable.class.getSimpleName(), "getSuccessQrScanListener : " + e);
        }
    }
}
