/*
 * Opens the signed-in home tab through ShadowLocalActivityManager.signedInTab, follows Timetable
 * to the trip start page, then taps its events button. It checks that the screen pushed into the
 * same tab group is EventActivity started in choosing mode. Each step clicks and then runs
 * AppStart.settle, so the group's current activity has moved on before it is cast.
 */
package org.brirelia.activities.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.HomeGroupActivity;
import org.brirelia.activities.event.EventActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The trip builder's entry on the home tab: "Timetable" shows the trip start page inside the tab,
 * whose events button opens the events to choose one for the trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class CreateTripActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void theTripStartPageOpensTheEventsToChooseFrom() throws Exception {
        // Index 0 is the home tab. The shadow is registered in @Config, so this call reaches it.
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        HomeActivity home = (HomeActivity) group.getCurrentActivity();

        home.findViewById(R.id.home_timetable).performClick();
        AppStart.settle();
        // The cast fails if Timetable did not push the trip start page into the same group.
        CreateTripActivity start = (CreateTripActivity) group.getCurrentActivity();
        start.findViewById(R.id.createTripEvents).performClick();
        AppStart.settle();

        Activity events = group.getCurrentActivity();
        // This compares the exact class, so a subclass of EventActivity would fail.
        assertEquals(EventActivity.class, events.getClass());
        // The choose_profile extra defaults to false when absent, so only a start that sets it to
        // true passes.
        assertTrue(events.getIntent().getBooleanExtra("choose_profile", false));
    }
}
