/*
 * Fills the ride-offer form, creates the offer and checks that it appears among the user's own
 * offers, then removes it with a long press and a confirmation. The offers list starts empty, and
 * its placeholder is checked visible before the offer and on screen again after the delete.
 * Creating the offer resets the form, which is checked on the from-city field. Choosing the start
 * date takes two dialogs: confirming the date picker opens a time picker.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** Offering a ride from the transport form ("Offer a ride", code 109), and taking it back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TripOfferFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void offerIsKeptAmongMyOffersUntilDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        row(main, "Transport").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.transportOfferRide).performClick();
        AppStart.settle();
        TripOfferFragment form = (TripOfferFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TripOfferFragment.class.getName());
        View root = form.getView();
        // The placeholder must show before anything is created, so the single offer counted later
        // can only be the one this test makes.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tripOfferMyEmpty).getVisibility());

        ((TextView) root.findViewById(R.id.tripOfferCityFrom)).setText("Kyiv");
        ((TextView) root.findViewById(R.id.tripOfferCityTo)).setText("Lviv");
        // Clicking the start date opens a DatePickerDialog, which is read as the latest dialog.
        root.findViewById(R.id.tripOfferStartDate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month argument, so tomorrow passes
        // through unchanged, even across month and year ends.
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper ran, confirming the date opened a TimePickerDialog, which is now the
        // latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The arguments 8 and 30 give 08:30 on a 24-hour clock.
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) root.findViewById(R.id.tripOfferSeats)).setText("3");
        ((TextView) root.findViewById(R.id.tripOfferPrice)).setText("350");
        ((TextView) root.findViewById(R.id.tripOfferCarModel)).setText("Skoda Octavia");
        // Create sends the offer, and the settle waits for the answer and for the refreshed list
        // of the user's offers.
        root.findViewById(R.id.tripOfferCreate).performClick();
        AppStart.settle();

        LinearLayout mine = (LinearLayout) root.findViewById(R.id.tripOfferMyList);
        assertEquals(1, mine.getChildCount());
        // The new row shows the user's name, the from city and the seat count, with the car icon
        // visible and the train icon gone.
        View offer = mine.getChildAt(0);
        assertEquals("Olena Kovalenko", ((TextView) offer.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Kyiv", ((TextView) offer.findViewById(R.id.tvDepartStation)).getText().toString());
        assertEquals("3", ((TextView) offer.findViewById(R.id.tvAvailableSeats)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ivCar).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.ivTrain).getVisibility());
        // An empty from-city field shows that the form was reset after the offer was created.
        assertEquals("", ((TextView) root.findViewById(R.id.tripOfferCityFrom)).getText().toString());

        // a long press asks, and the offer goes
        offer.performLongClick();
        // The long press opens an AlertDialog, and its positive button confirms the delete.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(0, mine.getChildCount());
        // isShown is true only when the view and all its ancestors are visible, so the placeholder
        // is really back on screen.
        assertTrue(root.findViewById(R.id.tripOfferMyEmpty).isShown());
    }

    /** The laid-out drawer row with that title. */
    private static View row(MainActivity main, String title) {
        // Walks the laid-out drawer rows by child index and fails with an AssertionError when no
        // label matches the title.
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
