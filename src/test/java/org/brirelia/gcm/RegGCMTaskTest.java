/*
 * Checks that the device's push id reaches the backend twice. It is sent at application start with
 * no user, which the server records as the owner "". It is sent again once an account signs in and
 * the splash screen runs, after which the server maps the same id to that account's user id. The
 * test polls the preference and the server until the first registration is visible, then signs in
 * and compares owners.
 */
package org.brirelia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/**
 * The device's push id (the GCM InstanceID token) is sent at start, before anyone signs in,
 * and again by RegGCMTask once a user is signed in, which gives it to that user.
 */
@RunWith(RobolectricTestRunner.class)
public class RegGCMTaskTest {

    /**
     * Starts the backend before the application's start code sends its first registration.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void thePushIdGoesToTheSignedInUser() throws Exception {
        // The returned server is queried for owners through pushIdOwner.
        BackendServer server = BackendServer.start();
        // BaseApplication.registerGSM, on its own thread at start
        String pushId = null;
        // Polls up to 100 times at 100 ms intervals, about 10 seconds, until the id is stored
        // locally and the server knows it. A null owner means the server has not yet heard of the
        // id.
        for (int i = 0; i < 100 && (pushId == null || server.pushIdOwner(pushId) == null); i++) {
            Thread.sleep(100);
            pushId = UserPreferences.getGcmId();
        }
        assertNotNull(pushId);
        // The empty owner shows the id was registered before anyone signed in.
        assertEquals("", server.pushIdOwner(pushId));

        // the user signs in; the launcher then registers the push id for them
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();

        // The same push id now belongs to user 102, the account signed in above, so a second
        // registration reassigns it instead of creating a new id.
        assertEquals("102", server.pushIdOwner(pushId));
    }
}
