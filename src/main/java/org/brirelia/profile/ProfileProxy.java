/*
 * Deprecated holder of one model Profile reference, passing the name "profile.proxy" to the Proxy
 * base constructor.
 */
package org.brirelia.profile;

import org.brirelia.model.Proxy;
import org.brirelia.profile.model.Profile;

@Deprecated
public class ProfileProxy extends Proxy {

	public static final String NAME = "profile.proxy";

	private Profile profile;

	public ProfileProxy() {
		super(NAME);
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
