/*
 * Books a flight from the search results and checks the booking details. The test opens the
 * results for Kyiv to Lviv tomorrow and settles. It checks the price shown in the flights tab,
 * then clicks the last Flight item of the all tab to open AirPlaneBookingFragment. It fills the
 * passenger fields and clicks book. It then reads AirPlaneBookingDetailsFragment from the same
 * activity. The locator, status and price are checked there, and the price must match the one
 * shown in the list.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.brirelia.AppStart;
import org.brirelia.DeviceTabHost;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.entities.Flight;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/** Booking a flight of the search results, then its booking details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
public class AirPlaneBookingFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits after the test for pending saves, so the booking does not carry into other tests.
        MainScreen.awaitSaves();
    }

    @Test
    public void flightIsBookedForThePassengerAndItsBookingShown() throws Exception {
        MainScreen.signIn();
        // Tomorrow on the device calendar, at the current time of day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Intent search = new Intent(RuntimeEnvironment.getApplication(), TransportSearchResultsActivity.class)
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_PLACE, "Kyiv")
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_PLACE, "Lviv")
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, 1L)
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, 2L)
                .putExtra(TransportSearchResultsActivity.EXTRA_START_DATE, tomorrow.getTimeInMillis())
                .putExtra(TransportSearchResultsActivity.EXTRA_END_DATE, 0L);
        TransportSearchResultsActivity results = Robolectric.buildActivity(TransportSearchResultsActivity.class, search)
                .setup().get();
        AppStart.settle();
        // Settles, advances the main looper by one second for delayed posts, then settles again
        // for the work they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        TransportResultsFragment tabs = (TransportResultsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(TransportResultsFragment.class.getName());
        // Child fragment 0 is the all tab and child fragment 1 is the flights tab; both views must
        // already be created.
        ListView list = (ListView) tabs.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        ListView flights = (ListView) tabs.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        // getView with a null convertView builds the first flight's row so its price text can be
        // read.
        assertEquals("45.0 USD", ((TextView) flights.getAdapter().getView(0, null, flights)
                .findViewById(R.id.tvAirplanePrice)).getText().toString());
        int flight = -1;
        // No break, so the index of the last Flight in the all tab is kept.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Flight) {
                flight = i;
            }
        }
        // The same index is passed as position and id, and no row view is needed.
        list.performItemClick(null, flight, flight);
        AppStart.settle();

        // The booking form opens in the results activity's own fragment manager, tagged with its
        // class name.
        AirPlaneBookingFragment booking = (AirPlaneBookingFragment) results.getSupportFragmentManager()
                .findFragmentByTag(AirPlaneBookingFragment.class.getName());
        View form = booking.getView();
        ((TextView) form.findViewById(R.id.airBookingFirstName)).setText("Olena");
        ((TextView) form.findViewById(R.id.airBookingLastName)).setText("Kovalenko");
        ((TextView) form.findViewById(R.id.airBookingBirthDate)).setText("14.03.1988");
        ((TextView) form.findViewById(R.id.airBookingDocument)).setText("FE123456");
        // Book submits the four passenger fields; settle lets the booking request answer before
        // the details are read.
        form.findViewById(R.id.airBookingBook).performClick();
        AppStart.settle();

        AirPlaneBookingDetailsFragment details = (AirPlaneBookingDetailsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(AirPlaneBookingDetailsFragment.class.getName());
        View shown = details.getView();
        // The locator must be exactly six characters from 0-9 and A-F.
        assertTrue(((TextView) shown.findViewById(R.id.airDetailsLocator)).getText().toString().matches("[0-9A-F]{6}"));
        // The status is compared with the app's own order_status_0 string resource, not with fixed
        // text.
        assertEquals(results.getString(R.string.order_status_0),
                ((TextView) shown.findViewById(R.id.airDetailsStatus)).getText().toString());
        // The details show the same price the flights tab listed.
        assertEquals("45.0 USD", ((TextView) shown.findViewById(R.id.airDetailsPrice)).getText().toString());
    }
}
