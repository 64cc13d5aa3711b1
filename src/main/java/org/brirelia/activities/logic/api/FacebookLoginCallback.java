/*
 * Turns an opened Facebook session into stored profile data for the login flow. The SDK calls call
 * on session state changes, and once the session is open saveLoginPreference issues an
 * asynchronous Graph "me" request. Its callback writes the names, email, avatar URL, Facebook id
 * and the session's token and expiry into UserPreferences. It then tells the registered
 * CallbackInterface that a FACEBOOK login completed. getProfileImage digs the avatar URL out of
 * the raw user JSON.
 */
package org.brirelia.activities.logic.api;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginFragment;
import org.brirelia.activities.logic.LoginType;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.utils.L;

public class FacebookLoginCallback extends LoginCallback<Session> implements Session.StatusCallback {

    /**
     * Keys of the nested picture object in the Graph reply, read in order by getProfileImage.
     */
    private final String PICTURE    = "picture";
    private final String DATA       = "data";
    private final String URL        = "url";

    private LoginFragment mFragment;
    private Context mContext;


    public FacebookLoginCallback(Context context, LoginFragment fragment) {
        super();
        this.mContext = context;
        this.mFragment = fragment;
    }

    @Override
    public void saveLoginPreference(Session session) {
        Bundle params = new Bundle();
        // Only these fields are requested; picture.type(large) makes the reply carry
        // picture.data.url for a large image.
        params.putString("fields", "picture.type(large),first_name,last_name,email");
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {
                // A null user writes nothing and notifies no listener.
                if (graphUser != null) {
                    UserPreferences.setFacebookUserId(graphUser.getId());
                    UserPreferences.setUserFirstName(graphUser.getFirstName());
                    UserPreferences.setUserLastName(graphUser.getLastName());
                    UserPreferences.setEmail((String)graphUser.getProperty("email"));
                    // About and birthday are cleared because the field list above does not request
                    // them.
                    UserPreferences.setUserAbout("");
                    UserPreferences.setUserBirthday("");
                    UserPreferences.setUserAvatarUrl(getProfileImage(graphUser));
                    UserPreferences.setFacebookAccessExpires(session.getExpirationDate().getTime());
                    UserPreferences.setFacebookAccessToken(session.getAccessToken());
                    if (FacebookLoginCallback.this.getCallbackInterface() != null) {
                        FacebookLoginCallback.this.getCallbackInterface().onComplete(LoginType.FACEBOOK);
                    }
                }
            }
        });

        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Walks picture, then data, then url in the user's JSON and returns that URL. It returns an
     * empty string when no url was read, including after a JSONException.
     */
    private String getProfileImage(GraphUser graphUser) {
        String url = null;
        JSONObject picture = null;
        JSONObject data = null;
        String urlString = null;

        try {
            if (graphUser.getInnerJSONObject().has(PICTURE)) {
                picture = graphUser.getInnerJSONObject().getJSONObject(PICTURE);
            }
            if (picture != null && picture.has(DATA)) {
                data = picture.getJSONObject(DATA);
            }
            if (data.has(URL)) {
                url = data.getString(URL);
            }
            if (url != null) {
                urlString = url;
            } else {
                urlString = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (url != null) {
                urlString = url;
            } else {
                urlString = "";
            }
        }

        return urlString;
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        L.d("facebook session state: " + sessionState.name());
        // Every callback that sees an open session starts a new Graph request, so repeated open
        // states each refresh the stored profile.
        if (session.isOpened()) {
            saveLoginPreference(session);
        }
        OnlineUtil.isOnline(mContext);
        if (e != null) {
            // Only a timeout message is shown, as a toast; other exceptions pass without notice
            // here.
            if (e.getMessage() != null && e.getMessage().contains("ERR_CONNECTION_TIMED_OUT")) {
                if (mContext != null) {
                    Toast.makeText(mContext, "ERR_CONNECTION_TIMED_OUT", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
