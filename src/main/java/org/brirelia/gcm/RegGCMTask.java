/*
 * Sends the stored GCM registration id with the given app id through the application's poster,
 * then reports true via onResult.
 */
package org.brirelia.gcm;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

public abstract class RegGCMTask extends Task<Boolean> {
	private String mAppId;


	public RegGCMTask(String appId) {
		mAppId = appId;
	}

	@Override
	public void run() {
		BaseApplication.poster.sendPushRegistrationId(UserPreferences.getGcmId(), mAppId);
		onResult(true);
	}
}
