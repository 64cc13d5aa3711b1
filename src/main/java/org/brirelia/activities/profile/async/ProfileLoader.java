/*
 * Loads the profile off the main thread by fetching the proxy registered as "profile.proxy" in the
 * shared Model and returning its getProfile() result as loader data.
 */
package org.brirelia.activities.profile.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;

public class ProfileLoader extends AsyncTaskLoader {

    public static final int ID = 2184;

    public ProfileLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        return profileProxy.getProfile();
    }
}
