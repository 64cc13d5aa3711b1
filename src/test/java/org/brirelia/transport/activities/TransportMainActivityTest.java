/*
 * Drives the legacy transport entry from the home tab. The test takes the signed-in home tab from
 * ShadowLocalActivityManager and clicks its Transport button. It checks that TransportMainActivity
 * was started, then builds that activity from the started Intent. It then opens the ride-offer
 * fragment from the search form and checks that up navigation removes it again. Fragments are
 * found by tags equal to their class names.
 */
package org.brirelia.transport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.HomeGroupActivity;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The legacy transport home: the home tab's Transport button (HomeActivity.openCreateTrip) starts
 * TransportMainActivity with the search form, which leads on to offering a ride (code 109).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class TransportMainActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits after every test for pending saves, so their writes do not carry into the next
        // test.
        MainScreen.awaitSaves();
    }

    @Test
    public void legacyHomeOpensTheFormAndItsRideOffer() throws Exception {
        // Tab 0 of the signed-in tab host is the home group; its current activity is the
        // HomeActivity shown in it.
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        HomeActivity home = (HomeActivity) group.getCurrentActivity();
        home.findViewById(R.id.home_transport).performClick();
        // The click only records an Intent; Robolectric does not launch it, so the test builds the
        // activity from that Intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TransportMainActivity.class.getName(), started.getComponent().getClassName());

        TransportMainActivity transport = Robolectric.buildActivity(TransportMainActivity.class, started).setup().get();
        AppStart.settle();
        assertEquals("Transport", transport.getSupportActionBar().getTitle().toString());
        TransportFragment form = (TransportFragment) transport.getSupportFragmentManager()
                .findFragmentByTag(TransportFragment.class.getName());
        // The search form's offer button swaps in TripOfferFragment inside the same activity.
        form.getView().findViewById(R.id.transportOfferRide).performClick();
        AppStart.settle();
        assertNotNull(transport.getSupportFragmentManager().findFragmentByTag(TripOfferFragment.class.getName()));

        // up goes back to the form
        transport.onSupportNavigateUp();
        AppStart.settle();
        // Null shows that up popped the offer fragment instead of leaving it in the manager.
        assertNull(transport.getSupportFragmentManager().findFragmentByTag(TripOfferFragment.class.getName()));
    }
}
