/*
 * Runs OneEventAppUtil.loadFullEventInfo against the test backend with a signed-in user and checks
 * what it leaves behind. Before each test a fresh sign-in is made. Each test calls the loader and
 * waits on MainScreen.awaitSaves before any check. Results are read from three places: the event
 * proxy in Model's registry, for the open event; the ORMLite database through DatabaseHelper; and
 * the server's own event info, fetched with BaseApplication.poster. An id the server lacks must
 * leave the proxy empty and write no row.
 */
package org.brirelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The one-event app (app_type 2), which BaseApplication and the main screen start with
 * OneEventAppUtil.loadFullEventInfo for the app's event (R.string.event_id, 1001): the event is
 * loaded, kept as the open event and stored as the user's, and the user is checked in to it. This
 * build is the company app (type 4), so the test makes the call those entries make.
 */
@RunWith(RobolectricTestRunner.class)
public class OneEventAppUtilTest {

    private Application app;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // The application Robolectric built for this run; the same instance goes to the loader and
        // to the database helper.
        app = RuntimeEnvironment.getApplication();
        // Maksym is not checked in to the event yet
        MainScreen.authenticate("maksym.shevchuk@example.com", "kharkiv-2016");
    }

    @Test
    public void theAppsEventIsLoadedStoredOpenedAndTheUserCheckedIn() throws Exception {
        // Guards the fixture: the checks below use 1001 literally, so they hold only while
        // getEventId returns it.
        assertEquals(1001, OneEventAppUtil.getEventId(app));
        OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(app), app);
        MainScreen.awaitSaves();

        // The proxy is looked up in Model under the key "event.proxy"; the cast fails if that key
        // holds another proxy type.
        Event open = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
        assertEquals(1001, open.getEventId());
        assertEquals("Kyiv Tech Summit 2027", open.getName());

        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // queryForFirst gives null when no row has event_id 1001, so a missing row fails on the
        // next line with NullPointerException.
        Event stored = helper.getDao(Event.class).queryBuilder().where().eq("event_id", 1001).queryForFirst();
        assertEquals("International Exhibition Centre", stored.getWhere());
        assertTrue(stored.isMy());
        // A double, so it is compared within 1e-6 rather than exactly.
        assertEquals(50.4550, stored.getMap().getMapLat(), 1e-6);

        // Asks the server directly with the signed-in user's token, so the check-in is confirmed
        // on the server as well as in the local copy.
        JSONObject onServer = new JSONObject(BaseApplication.poster.makeHttpGet(RestUrls.EVENT_INFO + 1001, UserPreferences.getToken()));
        assertTrue(onServer.getBoolean("is_my"));
        assertEquals(5, onServer.getInt("total_people"));
    }

    @Test
    public void anEventTheServerDoesNotKnowLeavesNothingOpenOrStored() throws Exception {
        // 999 is an id for which the backend has no event.
        OneEventAppUtil.loadFullEventInfo(999, app);
        MainScreen.awaitSaves();

        assertNull(((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent());
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // countOf counts the rows that match; a count of zero means nothing was stored for 999.
        assertFalse(helper.getDao(Event.class).queryBuilder().where().eq("event_id", 999).countOf() > 0);
    }
}
