/*
 * Sends the stored push registration id with the given app id through the shared poster and passes
 * the poster's Boolean result to onResult.
 */
package org.brirelia.activities.logic.api;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.model.Task;

public abstract class SendPushRegistration extends Task<Boolean> {

    private String mAppId;

    public SendPushRegistration(String appId) {
        mAppId = appId;
    }

    @Override
    public void run() {
        onResult(BaseApplication.poster.sendPushRegistrationId(UserPreferences.getGcmId(), mAppId));
    }

}
