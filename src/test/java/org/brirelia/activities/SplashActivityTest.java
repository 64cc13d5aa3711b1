package org.brirelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginFragment;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** The launcher sends a new user to sign-in and a signed-in user, with the profile, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void newUserLandsOnSignIn() throws Exception {
        // The token is cleared explicitly because UserPreferences may still hold one from the
        // other test, and JUnit fixes no order between the tests.
        UserPreferences.setToken(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        // getNextStartedActivity removes and returns the oldest recorded launch, so this is the
        // first screen the splash started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginFragmentActivity.class.getName(), next.getComponent().getClassName());

        // Building the login screen from the very intent the splash started keeps any extras the
        // splash put in it.
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, next).setup().get();
        // The sign-in screen must already hold LoginFragment in fragments_content after setup,
        // with no further settling.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof LoginFragment);
        assertTrue(login.findViewById(R.id.imageButtonFacebook).isShown());
    }

    @Test
    public void signedInUserOpensMainWithProfile() throws Exception {
        // a user signed in earlier: the token and id the server gave are in UserPreferences
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");

        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The profile travels as a parcelable extra under "PROFILE_TAG", so MainActivity gets it
        // without another request.
        Profile profile = next.getParcelableExtra("PROFILE_TAG");
        assertNotNull(profile);
        assertEquals("Olena", profile.getFirstName());
        // The id is compared as the string "101", the form the profile returns.
        assertEquals("101", profile.getId());
        // Checks that the splash also stored the profile in the model under "profile.proxy", not
        // only in the intent.
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        assertEquals("Olena", proxy.getProfile().getFirstName());
    }
}
