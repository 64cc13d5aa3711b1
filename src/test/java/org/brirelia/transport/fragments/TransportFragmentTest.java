/*
 * Fills the drawer's transport search form as a user would, checks the intent it fires, then
 * starts the results activity with that intent and checks the mixed list of trains and flights for
 * the day. Under Robolectric a started activity is only recorded, so the intent is read from the
 * shadow and used to build the second activity by hand. Between steps the main looper is idled or
 * AppStart.settle waits, because the city lookups, the date dialog and the search answers all
 * arrive later. BackendServer is started once for the class, and saves are awaited after each
 * test.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.brirelia.AppStart;
import org.brirelia.DeviceTabHost;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.transport.api.entities.Transport;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** The drawer's Transport search form and the results it opens (trains, flights, rides). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
public class TransportFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void searchFromTheDrawerListsTrainsFlightsAndRidesOfTheDay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        row(main, "Transport").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The form is read by container id, because tapping the Transport row places it in
        // fragments_content.
        TransportFragment form = (TransportFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);

        // the cities as the autocomplete knows them, tomorrow as the day
        ((TextView) form.getView().findViewById(R.id.transportCityFrom)).setText("Kyiv");
        ((TextView) form.getView().findViewById(R.id.transportCityTo)).setText("Lviv");
        // Half a second of looper time lets the work triggered by typing run, so the form holds
        // the city codes that the search intent carries later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle();
        form.getView().findViewById(R.id.transportStartDate).performClick();
        // Clicking the date field opens a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // tomorrow in Kyiv, where the stand-in dates its seeded check-ins
        Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Kyiv"));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The picker takes a zero-based month, which Calendar.MONTH already is, so the value
        // passes through unchanged, even across month and year ends.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        form.getView().findViewById(R.id.transportSearch).performClick();
        // getNextStartedActivity returns the intent the form started; its extras show that the
        // form turned the city names into codes 1 and 2.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(TransportSearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getLongExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, 0));
        assertEquals(2, search.getLongExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, 0));

        TransportSearchResultsActivity results = Robolectric.buildActivity(TransportSearchResultsActivity.class, search)
                .setup().get();
        AppStart.settle();
        // The one-second idle runs delayed work queued by the results screen, and the second
        // settle waits for what that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        TransportResultsFragment tabs = (TransportResultsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(TransportResultsFragment.class.getName());
        // The first child fragment of the tabs is the one that lists every kind of transport.
        Fragment all = tabs.getChildFragmentManager().getFragments().get(0);
        ListView list = (ListView) all.getView().findViewById(R.id.listView);
        // two trains and one flight that day, earliest train first
        assertEquals(3, list.getAdapter().getCount());
        Transport morning = null;
        int flights = 0;
        String inAir = null;
        // Flight rows are counted, and for each one the time on the road is read from the laid-out
        // row at the same index, which assumes adapter item i is list child i. The first row that
        // is not a flight becomes the morning train, because rows come earliest first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Flight) {
                flights++;
                inAir = ((TextView) list.getChildAt(i).findViewById(R.id.tvTimeInRoad)).getText().toString();
            } else if (morning == null) {
                morning = (Transport) item;
            }
        }
        assertEquals(1, flights);
        assertEquals("1h 10m,", inAir); // the seed's flight takes 70 minutes
        assertEquals("091K", morning.getFullNumber());
        // The morning train lists two people, and one of them counts as a friend.
        assertEquals(2, morning.getListPeople().size());
        assertEquals(1, morning.getFriendsCount());
        // A non-empty child count shows the rows were laid out, and the per-row reads above depend
        // on that.
        assertTrue(list.getChildCount() > 0);
    }

    /** The laid-out drawer row with that title. */
    private static View row(MainActivity main, String title) {
        // Searches only the drawer rows the RecyclerView has laid out; it throws an AssertionError
        // naming the title when none of them matches.
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
