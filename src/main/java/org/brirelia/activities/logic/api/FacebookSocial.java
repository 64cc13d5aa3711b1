/*
 * Manages the active Facebook session and posts a link through the SDK's web feed dialog.
 * openSession restores or creates the active session, getActiveSession forwards activity results
 * to it, and share packs the post fields into a Bundle. share then opens the session by one of
 * several routes. Each route passes a status callback from getStatusCallback, which shows the feed
 * dialog once the session is open and sharing was requested. share and getActiveSession cast the
 * context to Activity, so it must be one there.
 */
package org.brirelia.activities.logic.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Date;

import org.brirelia.UserPreferences;

public class FacebookSocial {
    /**
     * Holds the last feed dialog built by the share callback.
     */
    private Dialog dilaog = null;
    private Context context;

    public FacebookSocial(Context context) {
        this.context = context;
    }

    public void openSession(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            // A saved state lets the previous session come back. Its callback has isShare false,
            // so restoring never opens a dialog.
            if (savedInstanceState != null)
                session = Session.restoreSession(context, null,
                        getStatusCallback(false, null), savedInstanceState);
            if (session == null)
                session = new Session(context);
            Session.setActiveSession(session);
        }
    }

    public void getActiveSession(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult so the SDK login flow can finish. It
        // expects openSession or share to have set an active session first.
        Session.getActiveSession().onActivityResult((Activity) context,
                requestCode, resultCode, data);
    }


    private Session.StatusCallback getStatusCallback(final boolean isShare, final Bundle bundle) {
        return new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState sessionState,
                             Exception e) {

                // A share-time callback fires on every state change, but the dialog appears only
                // once the session is open.
                if (session.isOpened() && isShare) {
                    dilaog = (new WebDialog.FeedDialogBuilder(context,
                            Session.getActiveSession(), bundle))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    if (dilaog != null) {
                                    }
                                }

                            }).build();
                    // Cookies are enabled before showing the dialog, which renders in a WebView.
                    CookieManager.getInstance().setAcceptCookie(true);
                    dilaog.show();
                }
            }
        };
    }

    public void share(String title, String link, String picture, String description,
                      String caption) {
        Bundle params = new Bundle();
        params.putString("caption", caption);

        // The description may contain HTML markup; fromHtml reduces it to plain text for the feed.
        String temp = Html.fromHtml(description).toString();
        params.putString("description", temp);

        params.putString("link", link);
        params.putString("picture", picture);
        params.putString("name", title);

        Session session = Session.openActiveSession((Activity) context, true,
                getStatusCallback(true, params));

        // A session that is still opening is left to its callback; one that is otherwise neither
        // open nor closed is opened for reading; otherwise the stored token and expiry are reused.
        if (session.getState() == SessionState.OPENING) {
            // openActiveSession has already begun opening it; its callback shows the dialog.
        } else if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest((Activity) context)
                    .setCallback(getStatusCallback(true, params)));
        } else {
            // If the session rejects being opened with a token, the UnsupportedOperationException
            // sends it back through openActiveSession with UI allowed, under the same share
            // callback.
            try {
                session.open(AccessToken.createFromExistingAccessToken(UserPreferences.getFacebookAccessToken(),
                        new Date(UserPreferences.getFacebookAccessExpires()),
                        new Date(UserPreferences.getFacebookLastAccessUpdate()),
                        AccessTokenSource.CLIENT_TOKEN,
                        Arrays.asList("user_friends", "email" )), getStatusCallback(true, params));
            } catch (UnsupportedOperationException ex) {
                Session.openActiveSession((Activity) context, true,
                        getStatusCallback(true, params));

            }
        }
    }

}
