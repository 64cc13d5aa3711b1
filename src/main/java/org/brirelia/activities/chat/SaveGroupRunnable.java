/*
 * Brings the local group table in line with a list from the server. The constructor copies the
 * list and keeps the application context; run, meant for a worker thread, gets the ORMLite helper
 * and creates or updates every given group by id in one batch. It then deletes every stored group
 * whose id was not in the list, and releases the helper in finally whatever happens.
 */
package org.brirelia.activities.chat;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.chat.entity.Group;

/**
 * Replaces the stored chat groups with the list the server just sent: every group is created or
 * updated by id, and stored groups missing from the list (the user left them) are deleted.
 */
public class SaveGroupRunnable implements Runnable {

    private static final String TAG = SaveGroupRunnable.class.getSimpleName();

    private final List<Group> mGroupList;

    private final Context mContext;

    public SaveGroupRunnable(List<Group> groupList, Context context) {
        // Copied here, on the caller's thread, so later changes to the caller's list are not
        // written.
        mGroupList = groupList != null ? new ArrayList<>(groupList) : new ArrayList<Group>();
        // The application context outlives the screen that started the save; a detached fragment
        // passes null and nothing is saved.
        mContext = context != null ? context.getApplicationContext() : null;
    }

    @Override
    public void run() {
        if (mContext == null) {
            return;
        }
        // Every getHelper needs a matching releaseHelper, which the finally block gives even when
        // getDao throws.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            final Dao<Group, Long> dao = databaseHelper.getDao(Group.class);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Set<Long> ids = new HashSet<>();
                    for (Group group : mGroupList) {
                        dao.createOrUpdate(group);
                        // A duplicate id in the list is written twice, so the later group's fields
                        // win.
                        ids.add(group.getId());
                    }
                    // An empty or null list therefore deletes every stored group.
                    for (Group stored : dao.queryForAll()) {
                        if (!ids.contains(stored.getId())) {
                            dao.delete(stored);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Errors are only logged, and the save is not retried.
            Log.e(TAG, "Can't save chat groups: " + e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
