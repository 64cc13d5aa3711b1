/*
 * Gives subclasses a database helper that is opened on first use and kept until the fragment's
 * onDestroy.
 */
package org.brirelia.core;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.quaderex.db.DatabaseHelper;

/**
 * BaseFragment with access to the app database. The helper is taken from OpenHelperManager on
 * first use and released when the fragment is destroyed, so every getHelper() is paired with one
 * release.
 */
public abstract class BaseDBFragment extends BaseFragment {

    /**
     * Null until the first getHelper and again after the release.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Needs an attached fragment the first time it is called, since the helper is opened with the
     * activity's context.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The release runs after the base onDestroy; clearing the field keeps a repeated onDestroy
        // from releasing twice.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
