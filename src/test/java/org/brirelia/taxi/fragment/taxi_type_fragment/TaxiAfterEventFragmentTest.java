/*
 * Opens an event's screen, taps the action for a taxi from the event, and checks that the board's
 * pickup is the venue's address and that it lists only ride 502. The list is checked both as first
 * shown and after a pull-down refresh. The tap helper comes from TaxiBeforeEventFragmentTest, and
 * the After hook closes the event screen.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.brirelia.PlacesGeocoder.address;
import static org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.taxi.entity.TaxiRide;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * "Taxi from the event" in the action grid of the event's screen: the board starts at the
 * venue and lists the rides that leave the event, also when pulled down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiAfterEventFragmentTest {

    /**
     * Kept in a field so the After hook can close it even when the test fails.
     */
    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    @Test
    public void theRidesFromTheEventAreListedFromItsScreen() throws Exception {
        // The geocoder place sits at the venue, so the pickup is shown as this address.
        PlacesGeocoder.addPlace(address("Brovarskyi Ave 15", "Kyiv", 50.455, 30.5965));
        // the device has no fix yet: the pickup stays at the venue
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = EventScreen.open("Kyiv Tech Summit 2027");

        // tap is given the action's label and the expected board class, and returns the board that
        // opens.
        TaxiAfterEventFragment board = tap(screen.activity(), "Taxi from the event", TaxiAfterEventFragment.class);
        View view = board.getView();
        assertEquals("Brovarskyi Ave 15, Kyiv", ((TextView) view.findViewById(R.id.from_edit_text_view)).getText().toString());
        // the seeded ride from the summit (the one to it is not listed)
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        // Only one seeded ride leaves the event, so the count is exactly one and its id is 502.
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(502, ((TaxiRide) rides.getAdapter().getItem(0)).getId());

        // After a refresh the same single ride is listed, so the refreshed query also keeps only
        // rides that leave the event.
        board.setRefreshListener().onRefresh();
        AppStart.settle();
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(502, ((TaxiRide) rides.getAdapter().getItem(0)).getId());
    }
}
