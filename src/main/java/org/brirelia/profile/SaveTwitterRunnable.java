/*
 * Fetches the screen name of the account held by a TwitterApp, appends it to the Twitter base
 * address, and stores that link on the profile of the proxy under "profile.proxy". Screen name
 * abc, for example, gives a link ending in /abc.
 */
package org.brirelia.profile;

import java.lang.ref.WeakReference;

import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.twitter.TwitterApp;

import twitter4j.TwitterException;

public class SaveTwitterRunnable implements Runnable {

	/**
	 * Held weakly so a pending runnable does not keep the TwitterApp alive; run returns without
	 * change once it has been collected.
	 */
	private WeakReference<TwitterApp> mTwitterApp;

	public SaveTwitterRunnable(TwitterApp twitterApp) {
		mTwitterApp = new WeakReference<TwitterApp>(twitterApp);
	}

	@Override
	public void run() {

		try {
			if (mTwitterApp.get() == null) {
				return;
			}

			String twitterLink = "https://twitter.com/" + mTwitterApp.get().getTwitter().getScreenName();
			ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
			profileProxy.getProfile().setTwitter(twitterLink);

		} catch (IllegalStateException | TwitterException e) {
			e.printStackTrace();
		}
	}
}
