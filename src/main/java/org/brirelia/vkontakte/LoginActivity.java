/*
 * Runs the OAuth implicit flow. onCreate loads the authorize URL into a WebView, and a
 * WebViewClient checks each navigation. The first one that starts with the redirect address is
 * handled once by onRedirect, which reads the fragment parameters, saves an Account and returns
 * them as extras. A missing token, a missing user id or a user id that does not parse ends in a
 * cancel instead.
 */
package org.brirelia.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * VK sign-in: shows the VK OAuth page (implicit flow) in a WebView, catches the redirect to
 * {@link #REDIRECT_URL}, stores the token, user id and e-mail in {@link Account} and finishes with
 * RESULT_OK and the extras "token" (String), "user_id" (long), "user_email" and "email" (String).
 * A refusal or the back key finishes with RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

    /**
     * The VK application id, the same placeholder the callers hand to com.perm.kate.api.Api.
     */
    private static final String APP_ID = "YOUR_VK_APP_ID";

    private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    /**
     * Wall posts for sharing, e-mail for the profile, offline so the token does not expire.
     */
    private static final String SCOPE = "friends,wall,offline,email";

    /**
     * Both WebViewClient callbacks can see the same redirect, so this flag makes onRedirect act
     * only once.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isRedirect(url)) {
                    onRedirect(url);
                    // Returning true stops the WebView from loading the redirect page while the
                    // activity finishes.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isRedirect(url)) {
                    // Covers a redirect that starts loading without passing through
                    // shouldOverrideUrlLoading. Loading is stopped before the result is read.
                    view.stopLoading();
                    onRedirect(url);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        setContentView(webView);
        webView.loadUrl(getAuthorizeUrl());
    }

    /**
     * Each value is percent-encoded, e.g. the commas in the scope become %2C.
     */
    static String getAuthorizeUrl() {
        return "https://oauth.vk.com/authorize?client_id=" + Uri.encode(APP_ID)
                + "&scope=" + Uri.encode(SCOPE)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URL)
                + "&display=touch"
                + "&response_type=token";
    }

    private static boolean isRedirect(String url) {
        // A prefix test, because the answer follows the address as a fragment.
        return url != null && url.startsWith(REDIRECT_URL);
    }

    /**
     * The implicit flow puts its answer in the fragment:
     * blank.html#access_token=…&expires_in=0&user_id=…&email=… or blank.html#error=…
     */
    private void onRedirect(String url) {
        if (finished) {
            return;
        }
        finished = true;

        Uri uri = Uri.parse(url);
        String fragment = uri.getEncodedFragment();
        // Prefixing "?" turns the fragment into a query so getQueryParameter can split and decode
        // it, e.g. access_token=abc&user_id=5 gives token abc and user id 5.
        Uri params = Uri.parse("?" + (fragment != null ? fragment : ""));
        String token = params.getQueryParameter("access_token");
        String userId = params.getQueryParameter("user_id");
        // An error answer (#error=...) carries neither parameter and so cancels.
        if (token == null || userId == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        long id;
        try {
            // A user id that is not a whole number also cancels, and nothing is saved.
            id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Null when the e-mail was not granted; it is then saved and returned as null.
        String email = params.getQueryParameter("email");

        Account account = new Account();
        account.access_token = token;
        account.user_id = id;
        account.user_email = email;
        // Saved before finishing, so the account is stored even if the caller ignores the result.
        account.save(this);

        Intent data = new Intent();
        data.putExtra("token", token);
        data.putExtra("user_id", id);
        // The same e-mail, possibly null, goes out under two extra names.
        data.putExtra("user_email", email);
        data.putExtra("email", email);
        setResult(RESULT_OK, data);
        finish();
    }
}
