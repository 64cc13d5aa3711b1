/*
 * Keeps one twitter4j client and its tokens for the app. The constructor restores a stored access
 * token into the client. authorize fetches a request token on a worker thread and posts the login
 * dialog to the main thread; the dialog's WebView client hands the callback URL to onCallback,
 * which dismisses the dialog and trades the verifier on a second worker thread. Success saves the
 * token and posts onComplete, and every failure reaches onError on the main thread. twitter,
 * accessToken and requestToken are volatile because worker threads write them and the main thread
 * reads them; dialog and callbackHandled are used on the main thread only.
 */
package org.brirelia.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in over OAuth 1.0a: fetches a request token, lets the user authorise the app on
 * the Twitter page shown in a WebView dialog, catches the redirect to {@link #CALLBACK_URL},
 * trades the verifier for an access token and keeps it in shared preferences, so later
 * instances start signed in.
 */
public class TwitterApp {

    private static final String TAG = TwitterApp.class.getSimpleName();

    /**
     * Never loaded: the WebView stops at it and reads oauth_verifier (or denied) from it.
     */
    static final String CALLBACK_URL = "brirelia-twitter://callback";

    private static final String PREFS_NAME = "twitter_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_TOKEN_SECRET = "access_token_secret";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";

    private final Activity activity;
    private final String consumerKey;
    private final String consumerSecret;
    private final SharedPreferences preferences;
    /**
     * Every listener call is posted through this handler, so listeners always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Twitter twitter;
    private volatile AccessToken accessToken;
    private volatile RequestToken requestToken;
    private TwitterAuthListener listener;
    private Dialog dialog;
    /**
     * Both shouldOverrideUrlLoading and onPageStarted may see the callback; only the first counts.
     */
    private boolean callbackHandled;

    public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
        this.activity = activity;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With both a stored token and a stored secret, the client starts signed in and
        // hasAccessToken is true at once.
        this.twitter = createTwitter();
        this.accessToken = restoreAccessToken();
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
    }

    public void setListener(TwitterAuthListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return accessToken != null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * The client, carrying the access token once the user has signed in.
     */
    public Twitter getTwitter() {
        return twitter;
    }

    /**
     * The screen name of the signed-in user, or null before sign-in.
     */
    public String getUsername() {
        return preferences.getString(KEY_USER_NAME, null);
    }

    /**
     * Forgets the stored session; the next {@link #authorize()} asks the user again.
     */
    public void resetAccessToken() {
        // clear() drops every key in this preferences file, the user name included, so getUsername
        // returns null afterwards.
        preferences.edit().clear().apply();
        accessToken = null;
        requestToken = null;
        // A fresh client, so the old token is no longer sent with requests.
        twitter = createTwitter();
    }

    /**
     * Starts the sign-in; the listener hears the result on the main thread.
     */
    public void authorize() {
        // A fresh client: one that already holds a token refuses to ask for a request token.
        twitter = createTwitter();
        accessToken = null;
        // The request-token call goes over the network, which Android forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    final String authorizationUrl = requestToken.getAuthorizationURL();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog and its WebView must be built on the main thread, hence
                            // the post.
                            showLoginDialog(authorizationUrl);
                        }
                    });
                } catch (TwitterException | IllegalStateException e) {
                    Log.e(TAG, "request token: " + e);
                    // The message crosses to the main thread before the listener sees it.
                    postError(e.getMessage());
                }
            }
        }, "twitter-request-token").start();
    }

    private Twitter createTwitter() {
        Twitter result = new TwitterFactory().getInstance();
        result.setOAuthConsumer(consumerKey, consumerSecret);
        return result;
    }

    private AccessToken restoreAccessToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        String secret = preferences.getString(KEY_TOKEN_SECRET, null);
        if (token == null || secret == null) {
            return null;
        }
        // A stored token without a user id gets -1 as its id.
        return new AccessToken(token, secret, preferences.getLong(KEY_USER_ID, -1L));
    }

    private void saveAccessToken(AccessToken token) {
        preferences.edit()
                .putString(KEY_TOKEN, token.getToken())
                .putString(KEY_TOKEN_SECRET, token.getTokenSecret())
                .putLong(KEY_USER_ID, token.getUserId())
                .putString(KEY_USER_NAME, token.getScreenName())
                .apply();
        // The field is set on the worker thread before onComplete is posted, so hasAccessToken is
        // already true when the listener runs.
        accessToken = token;
    }

    private void showLoginDialog(String url) {
        // The request-token thread can finish after the activity has begun finishing, and a dialog
        // cannot be shown for it then, so the listener gets an error instead.
        if (activity.isFinishing()) {
            notifyError("The screen was closed before Twitter sign-in");
            return;
        }
        // Reset for every dialog, so a second sign-in after a finished or cancelled one is not
        // ignored.
        callbackHandled = false;
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isCallback(url)) {
                    onCallback(url);
                    // Returning true keeps the WebView from trying to open the custom-scheme URL.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isCallback(url)) {
                    // Stopping here keeps the WebView from loading the callback URL when the
                    // redirect did not pass through shouldOverrideUrlLoading.
                    view.stopLoading();
                    onCallback(url);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A back press or an outside touch cancels the dialog; once onCallback has run the
                // flag is set, so no cancel error follows a handled callback.
                if (!callbackHandled) {
                    callbackHandled = true;
                    notifyError("Twitter sign-in cancelled");
                }
            }
        });
        dialog.show();
        // The page loads after show, into the WebView the dialog already holds.
        webView.loadUrl(url);
    }

    private static boolean isCallback(String url) {
        // A prefix match, so the callback still matches with its query string, as in CALLBACK_URL
        // followed by "?oauth_verifier=...".
        return url != null && url.startsWith(CALLBACK_URL);
    }

    private void onCallback(String url) {
        if (callbackHandled) {
            return;
        }
        callbackHandled = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Uri uri = Uri.parse(url);
        final String verifier = uri.getQueryParameter("oauth_verifier");
        // A user who refuses comes back without oauth_verifier, and requestToken is null after
        // resetAccessToken; both cases end as "denied".
        if (verifier == null || requestToken == null) {
            notifyError("Twitter sign-in denied");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This must be the same client that issued requestToken; calling authorize
                    // again meanwhile replaces both of them.
                    AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                    saveAccessToken(token);
                    final String screenName = token.getScreenName();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the post runs, so a listener set to null
                            // by then hears nothing.
                            if (listener != null) {
                                listener.onComplete(screenName);
                            }
                        }
                    });
                } catch (TwitterException | IllegalStateException e) {
                    Log.e(TAG, "access token: " + e);
                    postError(e.getMessage());
                }
            }
        }, "twitter-access-token").start();
    }

    /**
     * Used from worker threads; code already on the main thread calls notifyError directly.
     */
    private void postError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyError(message);
            }
        });
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
