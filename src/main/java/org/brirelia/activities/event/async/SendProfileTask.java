/*
 * On a background thread, sends the profile currently held by the profile proxy through
 * BaseApplication.poster.updateProfile, without changing it or returning a result.
 */
package org.brirelia.activities.event.async;

import android.os.AsyncTask;

import org.brirelia.BaseApplication;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class SendProfileTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        ProfileProxy profileProxy = (ProfileProxy)Model
                .instance()
                .getProxy("profile.proxy");

        // Get saved profile from the model
        Profile profile  = profileProxy.getProfile();

        BaseApplication.poster.updateProfile(profile);

        return null;
    }
}
