/*
 * Abstract task that, when run, fetches the profile for the stored user id through
 * BaseApplication.poster and passes it to onResult; setUserId must come first.
 */
package org.brirelia.profile.api;

import org.brirelia.BaseApplication;
import org.brirelia.model.Task;
import org.brirelia.profile.model.Profile;

@Deprecated
public abstract class LoadProfileTask extends Task<Profile> {
    private String userId;

    @Override
    public void run() {
        Profile result = BaseApplication.poster.getProfile(userId);
        onResult(result);
    }

    /**
     * Set userId for which to load profile.
     */
    public void setUserId(String theUserId) {
        userId = theUserId;
    }
}
