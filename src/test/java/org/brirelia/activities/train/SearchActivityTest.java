/*
 * Covers the Trains search in the home tab group and two helpers that other tests reuse.
 * openSearch reaches the search screen and drains the activities started on their own.
 * searchTrains fills in the route, picks the date through the real DatePickerDialog and runs the
 * search. The test first narrows the search by number to one train, then clears the number to get
 * both daily trains. It opens the first train, checks in with the toggle, goes back and reopens
 * the train to check that the check-in is shown but stored only once.
 */
package org.brirelia.activities.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.HomeGroupActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * Trains of the legacy tabbed home: "Trains" on the home tab searches tomorrow's trains
 * between two cities with the people going, a row opens the train's screen, where she checks in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class SearchActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void findsTomorrowsTrainsAndChecksInToOne() throws Exception {
        SearchActivity search = openSearch();
        // by its number, tomorrow's evening train alone
        searchTrains(search, 1, "743K");
        ListView trains = (ListView) search.findViewById(R.id.listViewTrains);
        // With the number filter, only the 743K matches.
        assertEquals(1, trains.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.editTextTrainNumber)).setText("");
        // An empty number field searches every train on that route and day.
        search.findViewById(R.id.buttonSearch).performClick();
        AppStart.settle();

        // both daily Kyiv - Lviv trains, and the two people checked in to tomorrow's 091K
        assertEquals(2, trains.getAdapter().getCount());
        // Position 0 is expected to be the 091K, the train the later steps check in to.
        View first = trains.getAdapter().getView(0, null, trains);
        assertEquals("091K", ((TextView) first.findViewById(R.id.textViewItemTrainNumber)).getText().toString());
        assertEquals("2", ((TextView) search.findViewById(R.id.textViewPassengersCount)).getText().toString());

        trains.performItemClick(first, 0, 0);
        AppStart.settle();
        InfoActivity info = (InfoActivity) ((HomeGroupActivity) search.getParent()).getCurrentActivity();
        assertEquals("091K", ((TextView) info.findViewById(R.id.textViewTrainNumber)).getText().toString());
        ListView people = (ListView) info.findViewById(R.id.listViewTrains);
        assertEquals(2, people.getAdapter().getCount());

        ((ToggleButton) info.findViewById(R.id.chCheckinTButton)).setChecked(true);
        // Settling lets the check-in started by the toggle finish before the counts are read.
        AppStart.settle();
        // Her check-in joins the two others on the train's list, so 2 + 1 = 3.
        assertEquals(3, people.getAdapter().getCount());
        List<Checkin> mine = ((BaseApplication) RuntimeEnvironment.getApplication()).getDatabaseManager()
                .getCheckins().getItems();
        // There is one check-in on the device: hers, on the 091K.
        assertEquals(1, mine.size());
        assertEquals("091K", mine.get(0).getTrainNumber());
        // The buy label still reads the buy-ticket text after she checks in.
        assertTrue(((TextView) info.findViewById(R.id.txtBuyTicketsLbl)).getText().toString()
                .equals(info.getString(R.string.train_info_buy_ticket_btn)));

        // back to the list and the train opened again: shown as hers, not checked in to a second time
        search.getParent().onBackPressed();
        trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
        AppStart.settle();
        info = (InfoActivity) ((HomeGroupActivity) search.getParent()).getCurrentActivity();
        // The toggle opens already checked because of the stored check-in, and reopening adds no
        // second row.
        assertTrue(((ToggleButton) info.findViewById(R.id.chCheckinTButton)).isChecked());
        mine = ((BaseApplication) RuntimeEnvironment.getApplication()).getDatabaseManager().getCheckins().getItems();
        assertEquals(1, mine.size());
    }

    /** The search as she fills it: Kyiv to Lviv, the day picked, the train's number (or none). */
    public static void searchTrains(SearchActivity search, int daysFromToday, String number) throws Exception {
        ((EditText) search.findViewById(R.id.autoCompleteTextViewTrainFrom)).setText("Kyiv");
        ((EditText) search.findViewById(R.id.autoCompleteTextViewTrainTo)).setText("Lviv");
        // the day where the trains run (the stand-in's timetable is in Kyiv time)
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Kyiv"));
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a month plus 1
        // gives the first day of the next month.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        search.findViewById(R.id.buttonSetDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as updateDate expects, so the value is passed through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button fires the dialog's date listener. Idling the main looper
        // then runs what that listener posted before the number is set.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.editTextTrainNumber)).setText(number);
        search.findViewById(R.id.buttonSearch).performClick();
        AppStart.settle();
    }

    /** The home tab's "Trains" button, as she taps it. */
    public static SearchActivity openSearch() throws Exception {
        // Tab 0 is the home tab, already signed in.
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        ((HomeActivity) group.getCurrentActivity()).findViewById(R.id.home_trains).performClick();
        AppStart.settle();
        // the screens the sign-in and the home tab started on their own (AppStart.settle stops at one)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The body is empty because each getNextStartedActivity call removes one queued start,
            // so the loop just drains the queue.
            continue;
        }
        // The cast fails if the Trains button did not push the search screen into the home tab
        // group.
        return (SearchActivity) group.getCurrentActivity();
    }
}
