/*
 * Robolectric tests of e-mail sign-in against the BackendServer, which is started once per class.
 * Both tests reach the form through openEmailSignIn, which SignUpFragmentTest reuses: clear the
 * token, run the splash, build the sign-in activity it starts and press the e-mail button. After
 * each click, AppStart.settle runs before the started activity, toast or stored preferences are
 * checked.
 */
package org.brirelia.activities.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.profile.model.Profile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Signing in with e-mail and password from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void signsInAndOpensMainWithProfile() throws Exception {
        LoginFragmentActivity login = openEmailSignIn();
        // the app's start sent the device's push id, with no user yet
        assertEquals("", pushIdOwner(""));
        ((EditText) login.findViewById(R.id.emailField)).setText("taras.melnyk@example.com");
        ((EditText) login.findViewById(R.id.passwordField)).setText("lviv-coffee-42");
        login.findViewById(R.id.loginButton).performClick();
        AppStart.settle();

        // Reads the app's queue of started activities; the sign-in must have opened the main
        // screen and handed it the profile and the first-login flag.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Profile profile = main.getParcelableExtra("PROFILE_TAG");
        assertEquals("Taras", profile.getFirstName());
        assertTrue(main.getBooleanExtra("IS_FIRST_LOGIN", false));
        assertEquals("102", UserPreferences.getUserId());
        assertNotNull(UserPreferences.getToken());
        // the device's push id is hers at once, not at the next launch
        assertEquals("102", pushIdOwner("102"));
    }

    @Test
    public void wrongPasswordSaysUserNotFound() throws Exception {
        LoginFragmentActivity login = openEmailSignIn();
        ((EditText) login.findViewById(R.id.emailField)).setText("taras.melnyk@example.com");
        ((EditText) login.findViewById(R.id.passwordField)).setText("lviv-tea-42");
        login.findViewById(R.id.loginButton).performClick();
        AppStart.settle();

        assertEquals("User not fount!", ShadowToast.getTextOfLatestToast());
        // The wrong password starts no activity, so the queue is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Whom the server holds the device's push id for, once it is the expected one or 10 s passed. */
    private static String pushIdOwner(String expected) throws InterruptedException {
        String owner = null;
        // Polls every 100 ms, up to 100 times (about 10 s), and stops as soon as the owner equals
        // expected; with expected "" the loop still runs, since owner starts as null. Returns the
        // last owner read, which may still differ, or null while the app has no push id, and the
        // caller's assertEquals reports it.
        for (int i = 0; i < 100 && !expected.equals(owner); i++) {
            Thread.sleep(100);
            owner = UserPreferences.getGcmId() == null ? null : BackendServer.start().pushIdOwner(UserPreferences.getGcmId());
        }
        return owner;
    }

    /** The launcher with nobody signed in, then the e-mail button of the sign-in screen. */
    static LoginFragmentActivity openEmailSignIn() throws Exception {
        // A null token makes the splash send the user to sign-in; the activity it starts is then
        // built from its intent.
        UserPreferences.setToken(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, next).setup().get();
        login.findViewById(R.id.imageButtonEmail).performClick();
        // Lets the click's work finish before the caller types into the e-mail form.
        AppStart.settle();
        return login;
    }
}
