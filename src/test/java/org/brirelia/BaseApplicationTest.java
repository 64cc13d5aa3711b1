/*
 * Checks the state the manifest's Application leaves after startup. The backend is started in
 * @BeforeClass, ahead of the Application that Robolectric creates for the test. The test checks
 * the Poster, the asset and local database files, the check-ins, the registered proxies, the
 * ORMLite Event table, the observable, and that the push id in UserPreferences equals the
 * InstanceID token.
 */
package org.brirelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.Executors;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.web.Poster;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** The manifest's Application starts every part the app relies on. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void startPreparesDatabasesProxiesAndPushRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertTrue(BaseApplication.poster instanceof Poster);

        for (String name : new String[] {AssetDbContract.PHONES_DB_NAME,
                AssetDbContract.TAXI_CARRIERS_CITY_DB_NAME, AssetDbContract.TAXI_SERVICES_DB_NAME, "local.db"}) {
            // A missing file fails the test with the database name as its message.
            assertTrue(name, app.getDatabasePath(name).exists());
        }
        assertNotNull(((BaseApplication) app).getDatabaseManager().getCheckins());

        assertTrue(Model.instance().getProxy("profile.proxy") instanceof ProfileProxy);
        assertTrue(Model.instance().getProxy("event.proxy") instanceof EventProxy);
        // This returns the helper the app registered with ORMLite. countOf fails if the Event
        // table was never created, and 0 shows a fresh, empty table.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        assertEquals(0, helper.getDao(Event.class).countOf());
        assertNotNull(((BaseApplication) app).getObservable());

        // the push token thread: InstanceID token -> UserPreferences -> PUSH_REG_ID
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s; if no id arrives, the equality check below fails.
        while (UserPreferences.getGcmId() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // the same token the device's InstanceID hands out (off the main thread, as the app asks)
        String token = Executors.newSingleThreadExecutor().submit(() -> InstanceID.getInstance(app)
                .getToken(app.getString(R.string.gcm_project_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null)).get();
        // Equality shows that the stored id is the token InstanceID hands out, not some other
        // value.
        assertEquals(token, UserPreferences.getGcmId());
    }
}
