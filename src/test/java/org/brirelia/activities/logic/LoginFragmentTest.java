/*
 * Robolectric tests of social sign-in from LoginFragmentActivity, each against the BackendServer.
 * Facebook and VK start a login activity for result: the test takes the request from the sign-in
 * screen, builds that activity from its intent, signs in on its WebView with signInOnPage and
 * feeds the result back with receiveResult. Twitter's page lives in a dialog, and Google+ reads an
 * account added to the shadow AccountManager. Every path ends in mainOpened, which reads the main
 * screen's intent and profile.
 */
package org.brirelia.activities.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.profile.model.Profile;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * Signing in with a social network from the sign-in screen. Each network's own sign-in page
 * (Facebook's OAuth dialog in the SDK's login activity, VK's in vkontakte.LoginActivity, Twitter's
 * authorise page in TwitterApp's dialog) is a WebView: the test plays the user there, posting
 * the page's form to the network's stand-in and handing the WebView the address it redirects to.
 * Google+ answers from the device's Google account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * The Robolectric application of the current test; its shadow holds the queue of started
     * activities that the helpers consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * The Facebook SDK keeps its session, and the context whose preferences cache the token, in
     * statics, which outlive a test here but not an app's process: an earlier test's sign-in is
     * forgotten.
     */
    @Before
    public void newProcess() {
        // Clearing through a fresh Session drops the cached token, and setting the active session
        // to null drops the one held in the static.
        new Session(app).closeAndClearTokenInformation();
        Session.setActiveSession(null);
    }

    @Test
    public void facebookSignsInAKnownAccount() throws Exception {
        LoginFragmentActivity login = openSignIn();
        signInWithFacebook(login, "olena.kovalenko@example.com", "kyiv-chestnuts");

        Profile profile = mainOpened();
        assertEquals("101", profile.getId());
        assertEquals("Olena", profile.getFirstName());
        assertEquals("100004817263519", UserPreferences.getFacebookId());
    }

    @Test
    public void anAccountNewToTheAppIsRegistered() throws Exception {
        LoginFragmentActivity login = openSignIn();
        signInWithFacebook(login, "andriy.hrytsenko@example.com", "dnipro-bridges");

        // the server did not know the account (404), so the app registered it with Facebook's data
        Profile profile = mainOpened();
        assertEquals("Andriy", profile.getFirstName());
        assertEquals("Hrytsenko", profile.getLastName());
        assertEquals("andriy.hrytsenko@example.com", profile.getEmail());
        // The new profile's id is whatever the server assigned at registration, so it is compared
        // with the stored user id rather than a fixed value.
        assertEquals(UserPreferences.getUserId(), profile.getId());
    }

    @Test
    public void vkSignsIn() throws Exception {
        LoginFragmentActivity login = openSignIn();
        login.findViewById(R.id.imageButtonVk).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // A start for result is also recorded in the application's queue; this entry is dropped so
        // that mainOpened later reads the main screen.
        shadowOf(app).getNextStartedActivity();
        Activity vk = Robolectric.buildActivity(org.brirelia.vkontakte.LoginActivity.class, request.intent).setup().get();
        signInOnPage(webView(vk.getWindow().getDecorView()), "email", "taras.melnyk@example.com", "pass", "lviv-vk-2016");
        // Hands the VK activity's result code and data to the sign-in screen's onActivityResult
        // under the original request.
        shadowOf(login).receiveResult(request.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        AppStart.settle();

        Profile profile = mainOpened();
        assertEquals("102", profile.getId());
        assertEquals("Taras", profile.getFirstName());
        assertEquals("https://vk.com/media/48213377_big.jpg", UserPreferences.getUserAvatarUrl());
    }

    @Test
    public void googlePlusSignsInWithTheDevicesAccount() throws Exception {
        Account account = new Account("iryna.bondarenko@gmail.com", "com.google");
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(account);
        // Id, given name and family name are stored as account user data, and a token is
        // registered for the space-separated scope string, all before the sign-in starts.
        accounts.setUserData(account, "id", "108251723441936582714");
        accounts.setUserData(account, "given_name", "Iryna");
        accounts.setUserData(account, "family_name", "Bondarenko");
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.login "
                + "https://www.googleapis.com/auth/userinfo.email", "ya29.iryna-plus-login");
        // Reading the device's accounts needs GET_ACCOUNTS, which the shadow application denies
        // until it is granted.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        LoginFragmentActivity login = openSignIn();
        login.findViewById(R.id.imageButtonGPlus).performClick();
        AppStart.settle();

        Profile profile = mainOpened();
        assertEquals("103", profile.getId());
        assertEquals("Iryna", profile.getFirstName());
        assertEquals("iryna.bondarenko@gmail.com", UserPreferences.getEmail());
    }

    @Test
    public void twitterSignsIn() throws Exception {
        LoginFragmentActivity login = openSignIn();
        login.findViewById(R.id.imageButtonTwitter).performClick();
        // Settles so that the dialog and its page load exist before the WebView is looked up.
        AppStart.settle();
        signInOnPage(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                "session[username_or_email]", "iryna_designs", "session[password]", "blue-harbour");
        // The redirect handed to the WebView's client goes on to sign in, so the app is settled
        // again before mainOpened.
        AppStart.settle();

        Profile profile = mainOpened();
        assertEquals("103", profile.getId());
        assertEquals("Iryna", profile.getFirstName());
        assertEquals("https://twitter.com/iryna_designs", UserPreferences.getTwitter());
    }

    /** The launcher with nobody signed in: it opens the sign-in screen. */
    private LoginFragmentActivity openSignIn() {
        UserPreferences.setToken(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginFragmentActivity.class, next).setup().get();
    }

    /**
     * The Facebook button: the SDK starts its login activity (com.facebook.LoginActivity), which
     * shows Facebook's OAuth dialog; the user signs in there, and the activity's result goes back
     * to the sign-in screen.
     */
    private void signInWithFacebook(LoginFragmentActivity login, String email, String password) throws Exception {
        login.findViewById(R.id.imageButtonFacebook).performClick();
        // The request holds the intent and request code the SDK used; receiveResult needs both
        // later.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Drops the same start from the application's queue, as in vkSignsIn.
        shadowOf(app).getNextStartedActivity();
        ActivityController<com.facebook.LoginActivity> controller =
                Robolectric.buildActivity(com.facebook.LoginActivity.class, request.intent);
        // Set before setup, which runs onCreate, so the activity has the sign-in screen's package
        // as its caller from its first lifecycle step, as startActivityForResult gives it on a
        // device.
        shadowOf(controller.get()).setCallingPackage(login.getPackageName());
        Activity facebook = controller.setup().get();
        signInOnPage(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "email", email, "pass", password);
        // The redirect must have made the login activity finish, which is when its result code and
        // data are final.
        assertTrue(facebook.isFinishing());
        shadowOf(login).receiveResult(request.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        AppStart.settle();
    }

    /** The main screen the sign-in opened, and the profile it was handed. */
    private Profile mainOpened() {
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Every sign-in here expects the first-login flag; the profile extra is returned without
        // checks, so a missing one makes the caller fail on null.
        assertTrue(main.getBooleanExtra("IS_FIRST_LOGIN", false));
        return main.getParcelableExtra("PROFILE_TAG");
    }

    /**
     * The user at the sign-in page the WebView shows: the page's form posted with the login and
     * password, as the browser would; the address the network redirects to goes to the WebView's
     * client, as a page load would.
     */
    private static void signInOnPage(WebView webView, String... fields) throws Exception {
        // The form is posted to the address the WebView last loaded, taken as the page's form
        // target.
        String page = shadowOf(webView).getLastLoadedUrl();
        StringBuilder form = new StringBuilder();
        // fields alternates names and values; each pair is URL-encoded and the pairs are joined
        // with &, for example ("email", "a b", "pass", "x&y") gives email=a+b&pass=x%26y. An odd
        // count overruns the array.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; if they were
        // followed, the connection would load the target instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The page address is the failure message; any status other than 302 fails the test.
        assertEquals(page, 302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // Hands the redirect to the WebView's client as a navigation would, so the code behind the
        // page can pick its result out of the address.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    /**
     * Depth-first search of the view tree; returns the first WebView in child order, or null when
     * there is none, which makes signInOnPage fail on null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
