package org.brirelia.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Method;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.vkontakte.Account;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * Logging out from the drawer (row "Log out", action Const.LOGOUT): the test calls
 * BaseMainActivity.logout, which that row calls, on the MainActivity the sign-in opened, as built
 * (attached, not created).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void logOutForgetsTheUserAndOpensSignIn() throws Exception {
        // a user who signed in (her name kept, as a sign-up keeps it), with VK and Facebook
        // accounts on the device and a chat message kept
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        // The name is stored directly, as a sign-up would store it, so that logout has first and
        // last names to clear.
        UserPreferences.setUserFirstName("Olena");
        UserPreferences.setUserLastName("Kovalenko");
        UserPreferences.setFacebookAccessToken("facebook-token-of-olena");
        // An expiry an hour (3600000 ms) ahead, so the stored Facebook token is still valid when
        // logout runs.
        UserPreferences.setFacebookAccessExpires(System.currentTimeMillis() + 3600000);
        Account vk = new Account();
        vk.access_token = "vk-token-of-olena";
        vk.user_id = 48213377;
        // Saving the Account lets restore, after logout, show whether the VK credentials were
        // removed.
        vk.save(app);
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        Dao<NewChatMessage, Long> messages = db.getDao(NewChatMessage.class);
        NewChatMessage message = new NewChatMessage();
        message.setText("See you at the venue");
        // A stored row makes the later countOf of 0 prove that logout emptied the chat table, not
        // that it was never filled.
        messages.create(message);

        // the launcher opens the main screen with the profile
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Lets the work SplashActivity started finish before its next started activity is read.
        AppStart.settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).get();

        // getDeclaredMethod finds the method on BaseMainActivity whatever its access, and
        // setAccessible allows calling it even if it is not public.
        Method logout = BaseMainActivity.class.getDeclaredMethod("logout");
        logout.setAccessible(true);
        logout.invoke(main);
        // Lets the work that logout started finish before the started-activity queue and the
        // stores are read.
        AppStart.settle();

        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginFragmentActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(UserPreferences.getToken());
        assertNull(UserPreferences.getFacebookAccessToken());
        assertNull(UserPreferences.getUserFirstName());
        assertNull(UserPreferences.getUserLastName());
        Account restored = new Account();
        restored.restore(app);
        assertNull(restored.access_token);
        // A restore after logout leaves user_id at the int default 0, not at the saved id.
        assertEquals(0, restored.user_id);
        assertEquals(0, messages.countOf());
        // The profile proxy is shared through Model's singleton, so a first name that logout did
        // not clear would still show here.
        ProfileProxy profiles = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        assertNull(profiles.getProfile().getFirstName());
        // Passes when there is no active Facebook session, or when the active one is not open.
        assertFalse(Session.getActiveSession() != null && Session.getActiveSession().isOpened());
        // Balances the getHelper call above, since OpenHelperManager counts the helper's users.
        OpenHelperManager.releaseHelper();
    }
}
