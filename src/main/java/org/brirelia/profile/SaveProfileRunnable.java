/*
 * Looks up the proxy stored as "profile.proxy", reads its profile and hands it to saveProfile. An
 * SQLiteException is logged at debug level under this class's name; any other exception propagates
 * to the caller of run.
 */
package org.brirelia.profile;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class SaveProfileRunnable implements Runnable {

	@Override
	public void run() {
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		Profile profile = null;
		try {
			profile = profileProxy.getProfile();
			profileProxy.saveProfile(profile);
		} catch (SQLiteException e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}

	}
}
