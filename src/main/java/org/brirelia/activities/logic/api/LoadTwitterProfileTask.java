/*
 * Loads the signed-in Twitter user's profile from a TwitterApp set through setmTwitterApp, which
 * must happen before run. run stores the user id and OAuth token in UserPreferences, looks the
 * user up by screen name and hands it to onResult. An IllegalStateException or TwitterException
 * ends in onError.
 */
package org.brirelia.activities.logic.api;

import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.exaption.BadAutorizationExaption;
import org.brirelia.model.Task;
import org.brirelia.twitter.TwitterApp;

import twitter4j.TwitterException;
import twitter4j.User;

public abstract class LoadTwitterProfileTask extends Task<User> {

    private TwitterApp mTwitterApp;

    @Override
    public void run() {
        try {
            User user;

            UserPreferences.setTwitter(String.valueOf(mTwitterApp.getTwitter().getId()));
            String oauthAcessToken = mTwitterApp.getTwitter().getOAuthAccessToken().getToken();
            UserPreferences.setToken(oauthAcessToken);
            user = mTwitterApp.getTwitter().showUser(mTwitterApp.getTwitter().getScreenName());
            onResult(user);
            // Returning here keeps the shared onError call below for the two failure branches
            // only.
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        onError(new BadAutorizationExaption());
    }

    public void setmTwitterApp(TwitterApp mTwitterApp) {
        this.mTwitterApp = mTwitterApp;
    }
}
