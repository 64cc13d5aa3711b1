/*
 * Exercises the hotel search screen inside MainActivity. openHotels signs in, builds the activity
 * from the sign-in intent, clicks the drawer row titled Hotels, then idles the main looper so the
 * fragment change commits. The first test searches a city and reads the results through
 * shownHotels, re-sorts through the sort dialog, applies a star and price filter, and checks the
 * extras of the intent that opens a hotel. The second test puts a past check-in date through the
 * date picker and expects the search to be refused with the date rules' message.
 */
package org.brirelia.hotels.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.hotels.HotelDetailsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** The drawer's "Hotels": a city's hotels for the stay, sorted, filtered, and one opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HotelsFragmentTest {

    /**
     * The main activity with the hotel search fragment showing; openHotels sets it before each
     * test.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Olena signs in and picks "Hotels" in the drawer of the main screen. */
    @Before
    public void openHotels() throws Exception {
        // MainScreen.signIn returns the intent that the activity is built with, so the user is
        // signed in before create runs.
        main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        // Scans only the drawer rows that are laid out and skips any row without a title view.
        // Every row titled Hotels is clicked, not only the first one.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && "Hotels".contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        // Idling the looper runs the posted fragment change, so HotelsFragment is in place before
        // the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void findsSortsAndFiltersTheHotelsOfACityAndOpensOne() throws Exception {
        // Confirms that the drawer click put HotelsFragment into the content container and
        // retitled the action bar.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof HotelsFragment);
        assertEquals("Hotels", main.getSupportActionBar().getTitle().toString());
        ((EditText) main.findViewById(R.id.etHotelsCity)).setText("Kyiv");
        main.findViewById(R.id.btnHotelsSearch).performClick();
        AppStart.settle();
        // nearest first
        assertEquals(Arrays.asList("Dnipro Riverside Hotel", "Khreshchatyk Grand", "Podil Boutique Hotel"), shownHotels());
        // The summary joins the hotel count, the guest count and the current sort's name; Distance
        // is the sort in effect before any choice is made.
        assertEquals("3 hotels · 1 guest(s) · Distance", text(R.id.tvHotelsSummary));
        // Podil's cheapest room, 1500 a night, has no deal
        ListView found = (ListView) main.findViewById(R.id.listHotels);
        // getView with a null convertView builds the row fresh, so the price can be read even for
        // a row that is not laid out.
        assertEquals("1500 UAH", ((TextView) found.getAdapter().getView(2, null, found).findViewById(R.id.tvPrice)).getText().toString());

        main.findViewById(R.id.btnHotelsSort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the second sort option; the idle afterwards lets the dialog close and the list
        // refresh before the order is checked.
        sort.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Podil Boutique Hotel", "Dnipro Riverside Hotel", "Khreshchatyk Grand"), shownHotels());

        // four stars and more, at most 3000 a night
        main.findViewById(R.id.btnHotelsFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RatingBar) main.findViewById(R.id.ratingFilterStars)).setRating(4);
        ((EditText) main.findViewById(R.id.etFilterMaxPrice)).setText("3000");
        // Applying the filter leaves only hotels rated at least four stars that cost at most 3000
        // a night; of the three found, one remains.
        main.findViewById(R.id.btnFilterApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Dnipro Riverside Hotel"), shownHotels());

        ListView list = (ListView) main.findViewById(R.id.listHotels);
        // Tapping the one remaining hotel starts HotelDetailsActivity with the same extras that
        // BookingDetailsFragmentTest passes when it builds that activity itself.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent hotel = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelDetailsActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(5001L, hotel.getLongExtra("hotelId", 0));
        assertEquals(2400.0, hotel.getDoubleExtra("lowRate", 0), 0.001);
        assertEquals("Kyiv", hotel.getStringExtra("city"));
    }

    @Test
    public void aCheckInDateInThePastGetsTheRulesMessage() throws Exception {
        ((EditText) main.findViewById(R.id.etHotelsCity)).setText("Kyiv");
        // Tapping the date field opens a DatePickerDialog, which is then read back as the latest
        // dialog.
        main.findViewById(R.id.tvHotelsDateIn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is taken from the current clock, so the date is in the past whenever the test
        // runs.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the picked day as "EEE, dd MMM" in the default locale. This proves the
        // picker accepted the date even though it is invalid; the date is only refused when the
        // search runs.
        assertEquals(new java.text.SimpleDateFormat("EEE, dd MMM").format(yesterday.getTime()), text(R.id.tvHotelsDateIn));

        main.findViewById(R.id.btnHotelsSearch).performClick();
        AppStart.settle();
        // The refusal comes as a dialog, and its text is in the platform's standard message view.
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("The check-in date cannot be in the past.",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds every row through the adapter instead of reading the ListView's children, so hotels
     * outside the laid-out area are included, in adapter order.
     */
    private List<String> shownHotels() {
        ListView list = (ListView) main.findViewById(R.id.listHotels);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvHotelName))
                    .getText().toString());
        }
        return names;
    }

    /**
     * The id must name a TextView; any other view type throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
