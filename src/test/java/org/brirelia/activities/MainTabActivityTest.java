package org.brirelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.event.EventActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The legacy tabbed home: the signed-in user reaches MainTabActivity (as PromoActivity starts
 * it); its home tab (HomeGroupActivity) shows HomeActivity with her profile, and its menu opens
 * the event screen inside the tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class MainTabActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void homeTabShowsTheProfileAndOpensEventsInTheTab() throws Exception {
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        // The group hosts HomeActivity as its current child; the test reads the views through that
        // child rather than through the group.
        HomeActivity home = (HomeActivity) group.getCurrentActivity();
        assertEquals("Olena Kovalenko", ((TextView) home.findViewById(R.id.txtUserTitle)).getText().toString());
        // Only the trailing percent sign is checked, so the completion figure itself may vary with
        // the profile.
        assertTrue(((TextView) home.findViewById(R.id.txtProfileComplite)).getText().toString().endsWith("%"));

        home.findViewById(R.id.home_events).performClick();
        AppStart.settle();
        // The event screen replaces HomeActivity inside the same group instead of starting a
        // separate screen, so the check reads the group's current activity.
        assertEquals(EventActivity.class, group.getCurrentActivity().getClass());
    }
}
