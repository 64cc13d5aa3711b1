/*
 * Checks how TaxiServiceAuthorizationActivity links a ride-service account. The activity's WebView
 * is only asked to load an authorize URL. The test posts the login form itself to
 * UberApiContract.AUTHORIZE_URL and hands the resulting redirect to the WebView's client, as if
 * the page had navigated. That handling must finish the activity with UBER_AUTHORIZATION_OK and
 * leave a non-empty token in UserPreferences. signIn copies its hidden fields from the authorize
 * URL's query, so the form and the page agree on client, redirect and scope.
 */
package org.brirelia.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.uber_api.UberApiContract;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * Linking an Uber account. The screen shows Uber's authorize page in its WebView; the user's
 * part on the page (posting the login and password, the redirect Uber answers with) is played by
 * the test, as the WebView of the host loads no pages. The app swaps the code for a token, has the
 * taxi server check it, and finishes with UBER_AUTHORIZATION_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TaxiServiceAuthorizationActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void theUserSignsInAtUberAndTheAccountIsLinked() throws Exception {
        MainScreen.signIn();
        TaxiServiceAuthorizationActivity activity = Robolectric.buildActivity(TaxiServiceAuthorizationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaxiServiceAuthorizationActivity.class)).setup().get();
        AppStart.settle();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        // getLastLoadedUrl returns what loadUrl was given. response_type=code asks for an
        // authorization code, which the app later swaps for a token.
        Uri uri = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("login.uber.com", uri.getHost());
        assertEquals("code", uri.getQueryParameter("response_type"));
        // The client is taken before the sign-in, so the redirect goes to the same client the
        // activity installed.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // a wrong password keeps the user on the page
        assertEquals(200, signIn(uri, "olena.kovalenko@example.com", "wrong").getResponseCode());

        HttpURLConnection answer = signIn(uri, "olena.kovalenko@example.com", "uber-rides-kyiv");
        // The 302's Location header carries the code on the app's redirect URL; it is readable
        // only because the redirect is not followed.
        assertEquals(302, answer.getResponseCode());
        String redirect = answer.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith(UberApiContract.REDIRECT_URL + "/?code="));
        // true means the client handles the URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(page, redirect));
        // Settles at most 20 times and stops as soon as finish() has been called; the asserts
        // below report it if that never happened.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            AppStart.settle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(UberApiContract.UBER_AUTHORIZATION_OK, shadowOf(activity).getResultCode());
        assertTrue(UserPreferences.getUberToken() != null && !UserPreferences.getUberToken().isEmpty());
    }

    /** Posts the page's form: its hidden fields (the authorize request's) with the login and password. */
    private static HttpURLConnection signIn(Uri authorize, String login, String password) throws Exception {
        StringBuilder form = new StringBuilder();
        // getQueryParameter returns decoded values, so each is encoded again. A missing field
        // gives null, and URLEncoder.encode then throws. Each pair ends with '&', so the body
        // reads "client_id=…&…&scope=…&login=…&password=…".
        for (String key : new String[] {"client_id", "response_type", "redirect_uri", "scope"}) {
            form.append(key).append('=').append(URLEncoder.encode(authorize.getQueryParameter(key), "UTF-8")).append('&');
        }
        form.append("login=").append(URLEncoder.encode(login, "UTF-8"))
                .append("&password=").append(URLEncoder.encode(password, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(UberApiContract.AUTHORIZE_URL).openConnection();
        // Keeps the 302 and its Location header for the caller instead of fetching the redirect
        // target.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        // getOutputStream needs doOutput set, or HttpURLConnection refuses to give a body stream.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and the stream closed before the caller's getResponseCode sends the
        // request and reads the answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }
}
