/*
 * Completes a Twitter login by loading the profile and saving it. call records the username and
 * token, then runs a LoadTwitterProfileTask whose result flows into saveLoginPreference and whose
 * failure reaches CallbackInterface.onError. setEmail must come before the profile arrives, since
 * the stored email comes only from that field.
 */
package org.brirelia.activities.logic.api;

import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginType;
import org.brirelia.twitter.TwitterApp;

import twitter4j.User;

public class TwitterLoginCallback extends LoginCallback<User> {

    private String email;
    private String userName;

    @Override
    public void saveLoginPreference(User user) {
        // The first-name slot gets the TwitterApp username captured in call. The Twitter
        // preference is overwritten, replacing the numeric id LoadTwitterProfileTask stored with a
        // profile address built from the screen name.
        UserPreferences.setUserFirstName(userName);
        UserPreferences.setEmail(email);
        UserPreferences.setUserAbout(user.getDescription());
        UserPreferences.setUserAvatarUrl(user.getProfileImageURL());
        UserPreferences.setTwitter("https://twitter.com/" + user.getScreenName());

        if (getCallbackInterface() != null) {
            getCallbackInterface().onComplete(LoginType.TWITTER);
        }
    }

    public void call(TwitterApp mTwitterApp) {
        this.userName = mTwitterApp.getUsername();

        if (mTwitterApp.hasAccessToken()) {
            UserPreferences.setTwitterToken(mTwitterApp.getAccessToken().getToken());
        }

        LoadTwitterProfileTask llpt = new LoadTwitterProfileTask() {
            @Override
            protected void onResult(User result) {
                TwitterLoginCallback.this.saveLoginPreference(result);
            }

            @Override
            protected void onError(Exception ex) {
                super.onError(ex);
                if (TwitterLoginCallback.this.getCallbackInterface() != null) {
                    TwitterLoginCallback.this.getCallbackInterface().onError();
                }
            }

        };
        llpt.setmTwitterApp(mTwitterApp);
        llpt.execute();
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
