/*
 * Fetches the Profile from the proxy registered as "profile.proxy" on the first call and caches it
 * statically; later calls return that same object without asking the proxy again.
 */
package org.brirelia.taxi.utility.util;

import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class ProfileUtil {
    private static Profile sProfile;

    public static Profile getProfile() {
        if (sProfile == null) {
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            sProfile = profileProxy.getProfile();
        }
        return sProfile;
    }

}
