/*
 * Exercises the transport search results screen for a fixed search of Kyiv to Lviv tomorrow. Each
 * check toggles a check-in from a result row, settles, then opens a fresh results screen to prove
 * the change was kept. Rows are taken from the ListView of each tab inside
 * TransportResultsFragment, whose child fragments are indexed by tab. open builds the activity
 * from search() and settles it with settle. One test covers trains, including check-out. The
 * others cover rides, flights and an activity that is recreated.
 */
package org.brirelia.transport.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.brirelia.AppStart;
import org.brirelia.DeviceTabHost;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.transport.fragments.TransportResultsFragment;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Going by a train of the search results (and not any more) or by a flight, or by a BlaBlaCar ride. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
public class TransportSearchResultsActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits after every test for pending saves, so one test's check-in does not show up in the
        // next.
        MainScreen.awaitSaves();
    }

    @Test
    public void checkInToATrainPutsTheUserAmongItsPassengers() throws Exception {
        // signed in: the launcher has loaded her profile
        MainScreen.signIn();
        TransportSearchResultsActivity results = open();
        View row = row(results, "091K");
        // The train starts unchecked, so the click below is a check-in, not a check-out.
        assertFalse(((CheckBox) row.findViewById(R.id.cbCheckin)).isChecked());

        // The same button toggles: here it checks in, and later on a checked row it checks out.
        row.findViewById(R.id.actionCheckin).performClick();
        AppStart.settle();
        assertTrue(((CheckBox) row.findViewById(R.id.cbCheckin)).isChecked());

        // a new search finds her on the train, checked in
        TransportSearchResultsActivity again = open();
        Transport train = train(again, "091K");
        // Three passengers, including the signed-in user found by user id "101" below.
        assertEquals(3, train.getListPeople().size());
        People olena = null;
        // No break, so if the id occurs twice the last entry is kept.
        for (People people : train.getListPeople()) {
            if ("101".equals(people.getUserId())) {
                olena = people;
            }
        }
        assertNotNull(olena);
        assertEquals("Olena", olena.getFirstName());
        View checkedIn = row(again, "091K");
        assertTrue(((CheckBox) checkedIn.findViewById(R.id.cbCheckin)).isChecked());

        // and the check-out takes her off it
        checkedIn.findViewById(R.id.actionCheckin).performClick();
        AppStart.settle();
        // One fewer passenger after the check-out, counted on another fresh search.
        assertEquals(2, train(open(), "091K").getListPeople().size());
    }

    @Test
    public void goingByARideOfTheRidesTabIsKept() throws Exception {
        MainScreen.signIn();
        TransportSearchResultsActivity results = open();
        ListView rides = rides(results);
        // The adapter count includes footer views, which are subtracted to count only the rides.
        assertEquals(1, rides.getAdapter().getCount() - rides.getFooterViewsCount());
        BlaBlaCarOfferTrip ride = (BlaBlaCarOfferTrip) rides.getAdapter().getItem(0);
        assertEquals("Kyiv", ride.getDepartureCity());
        assertFalse(ride.isMy());
        // Child 0 is the first visible row, which is item 0 because the list has not been
        // scrolled.
        rides.getChildAt(0).findViewById(R.id.actionCheckin).performClick();
        AppStart.settle();
        // The same ride object changes in place once the check-in answer arrives.
        assertTrue(ride.isMy());

        // a new search shows her on the ride
        BlaBlaCarOfferTrip again = (BlaBlaCarOfferTrip) rides(open()).getAdapter().getItem(0);
        assertTrue(again.isMy());
        // A fresh search lists her as the ride's only passenger.
        assertEquals(1, again.getPeople().size());
        assertEquals("Olena", again.getPeople().get(0).getFirstName());
    }

    /** Her check-in to a flight, from its box in the flights tab, is kept: a new search shows it. */
    @Test
    public void checkInToAFlightOfTheFlightsTabIsKept() throws Exception {
        MainScreen.signIn();
        // Tab 1 is flights; the first row's check box is clicked directly rather than an action
        // button.
        tab(open(), 1).getChildAt(0).findViewById(R.id.cbCheckin).performClick();
        AppStart.settle();
        assertTrue(((CheckBox) tab(open(), 1).getChildAt(0).findViewById(R.id.cbCheckin)).isChecked());
    }

    /** Turned sideways, the screen searches again and its tabs show what it finds. */
    @Test
    public void theTabsShowTheResultsOnceTheScreenIsRecreated() throws Exception {
        MainScreen.signIn();
        // recreate destroys and rebuilds the activity as on rotation; the results must arrive in
        // the new instance's tabs.
        TransportSearchResultsActivity results = settle(Robolectric.buildActivity(TransportSearchResultsActivity.class,
                search()).setup().recreate().get());
        assertEquals("091K", train(results, "091K").getFullNumber());
        assertEquals(1, rides(results).getAdapter().getCount() - rides(results).getFooterViewsCount());
    }

    private static ListView rides(TransportSearchResultsActivity results) {
        return tab(results, 4);
    }

    /** The list of a tab: 0 all, 1 flights, 4 rides. */
    private static ListView tab(TransportSearchResultsActivity results, int index) {
        TransportResultsFragment tabs = (TransportResultsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(TransportResultsFragment.class.getName());
        // Relies on the child fragment order matching the tab order. A tab whose view is not yet
        // created would throw here.
        return (ListView) tabs.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.listView);
    }

    /** The results screen as TransportFragment opens it: Kyiv to Lviv, tomorrow. */
    private static TransportSearchResultsActivity open() throws Exception {
        // Built and settled before it is returned, so its tabs already hold results.
        return settle(Robolectric.buildActivity(TransportSearchResultsActivity.class, search()).setup().get());
    }

    private static Intent search() {
        // tomorrow in Kyiv, where the stand-in dates its seeded check-ins and rides; at the device's midnight
        long tomorrow = LocalDate.now(ZoneId.of("Europe/Kyiv")).plusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return new Intent(RuntimeEnvironment.getApplication(), TransportSearchResultsActivity.class)
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_PLACE, "Kyiv")
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_PLACE, "Lviv")
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, 1L)
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, 2L)
                .putExtra(TransportSearchResultsActivity.EXTRA_START_DATE, tomorrow)
                .putExtra(TransportSearchResultsActivity.EXTRA_END_DATE, 0L);
    }

    private static TransportSearchResultsActivity settle(TransportSearchResultsActivity results) throws Exception {
        // Settles, advances the main looper by one second for delayed posts, then settles again
        // for the work those posts start.
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        return results;
    }

    private static ListView list(TransportSearchResultsActivity results) {
        return tab(results, 0);
    }

    private static int position(ListView list, String number) {
        // Searches the adapter, not the visible children, so positions count every item, including
        // ones that are not transports.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Transport && number.equals(((Transport) item).getFullNumber())) {
                return i;
            }
        }
        // Fails the test when no transport with that full number is listed.
        throw new AssertionError("no train " + number);
    }

    private static Transport train(TransportSearchResultsActivity results, String number) {
        ListView list = list(results);
        return (Transport) list.getAdapter().getItem(position(list, number));
    }

    private static View row(TransportSearchResultsActivity results, String number) {
        ListView list = list(results);
        // getChildAt takes a visible index, so the adapter position is shifted by the first
        // visible position.
        return list.getChildAt(position(list, number) - list.getFirstVisiblePosition());
    }
}
