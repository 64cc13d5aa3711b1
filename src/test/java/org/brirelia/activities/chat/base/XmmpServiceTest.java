/*
 * Checks that the chat service retries after a refused sign-in and picks up a new token when it
 * does. The first attempt runs with a user id and a token the chat server rejects. The test waits
 * until the main looper holds a delayed task, then signs in for real. Advancing the clock five
 * seconds makes the retry run, show a toast and connect.
 */
package org.brirelia.activities.chat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.ChatPartner;
import org.brirelia.activities.chat.api.ConnectionHolder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The chat service tries again when it cannot sign in to the chat server. */
@RunWith(RobolectricTestRunner.class)
public class XmmpServiceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void aFailedSignInIsTriedAgainLater() throws Exception {
        // a token the server no longer knows: the chat server refuses its password
        UserPreferences.setUserId("101");
        // A token value the chat server does not accept, so the first sign-in fails.
        UserPreferences.setToken("0d1e2f3a4b5c6d7e8f90");
        Robolectric.buildService(XmmpService.class).create().startCommand(0, 1);
        // A next scheduled time above zero means a delayed task is waiting on the main looper,
        // which is the retry.
        ChatPartner.await("a retry", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .compareTo(Duration.ZERO) > 0);
        // The connection object exists but is not authenticated, so the service keeps it and
        // retries.
        assertFalse(ConnectionHolder.getConnection().isAuthenticated());

        // the user signs in again; the retry, 5 s later, connects with the new token
        ChatPartner.signInApp("olena.kovalenko@example.com", "spring-meetup");
        // Advances the paused main looper by five seconds so the delayed retry runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Reconnecting", ShadowToast.getTextOfLatestToast());
        ChatPartner.await("the chat connection", () -> ConnectionHolder.getConnection().isAuthenticated());
        // The new session is for user id 101, the id set above, and uses the Smack resource.
        assertEquals("101@chat.example/Smack", ConnectionHolder.getConnection().getUser());
    }
}
