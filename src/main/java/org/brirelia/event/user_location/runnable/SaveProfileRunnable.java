/*
 * Saves a Profile through a ProfileProxy on whichever thread runs it. Both objects are held only
 * weakly, so a queued task does not keep them alive. If either has been collected, run does
 * nothing.
 */
package org.brirelia.event.user_location.runnable;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class SaveProfileRunnable implements Runnable {

    /**
     * Weak, so once no other code holds the profile or proxy they can be reclaimed and the save is
     * skipped.
     */
    private WeakReference<Profile> mProfileWeakReference;
    private WeakReference<ProfileProxy> mProfileProxyWeakReference;

    public SaveProfileRunnable(Profile profile, ProfileProxy proxy) {
        mProfileWeakReference = new WeakReference<>(profile);
        mProfileProxyWeakReference = new WeakReference<>(proxy);
    }

    @Override
    public void run() {
        if (mProfileWeakReference.get() != null && mProfileProxyWeakReference.get() != null) {
            try {
                mProfileProxyWeakReference.get().saveProfile(mProfileWeakReference.get());
            } catch (SQLiteException exception) {
                // The SQLite error is logged at debug level and swallowed, so whoever ran the task
                // gets no sign that the save failed.
                Log.d(getClass().getSimpleName(), exception.toString());
            }
        }
    }

}
