/*
 * Drives the hotel booking flow end to end under Robolectric. openBooking saves a three-night stay
 * in HotelsFilterConfig, launches HotelDetailsActivity with the hotel's extras and taps the book
 * button, so every test starts on the room list of the booking form. Each test picks a room, fills
 * the card through fillCard, confirms, and waits with awaitShown for the saved booking's info
 * section before reading its fields. The first test also reads the device database and then
 * cancels; the second makes HotelBilling accept cards. awaitSaves turns that back off after every
 * test, so the unpaid default holds for the next one.
 */
package org.brirelia.hotels.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Calendar;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.api.entities.Traveler;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.HotelBilling;

/**
 * "Book now" on a hotel's screen: a room for the searched stay, the guest and the card; the
 * booking kept on the device, then cancelled. The card is charged by the billing stand-in, which
 * leaves the booking unpaid (not confirmed) unless the test says the card pays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BookingDetailsFragmentTest {

    /**
     * The activity built in openBooking; text and awaitShown read their views from it, so it must
     * be set before any test body runs.
     */
    private HotelDetailsActivity hotel;

    /**
     * Starts the backend once for the whole class; the sign-in, the room list and the booking
     * requests all go through it.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Olena searched Kyiv from 14 to 17 April 2027, opened the Dnipro Riverside Hotel and tapped "Book now". */
    @Before
    public void openBooking() throws Exception {
        // Sign-in comes first so that the booking form can prefill the guest's name and e-mail,
        // which the test checks later.
        MainScreen.signIn();
        // The filter config is saved before the activity is built because the booking reads the
        // stay dates from it; day(14) to day(17) is three nights, which the total price depends
        // on.
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(RuntimeEnvironment.getApplication());
        config.setDateFrom(day(14));
        config.setDateTo(day(17));
        config.save(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class)
                .putExtra("hotelId", 5001L)
                .putExtra("name", "Dnipro Riverside Hotel")
                .putExtra("hotelRating", 4.5f)
                .putExtra("lowRate", 2400.0)
                .putExtra("currencyCode", "UAH")
                .putExtra("city", "Kyiv");
        // setup() runs create, start and resume. The first settle lets the hotel's details load
        // before the button is clicked, and the second lets the room list fill after it.
        hotel = Robolectric.buildActivity(HotelDetailsActivity.class, intent).setup().get();
        AppStart.settle();
        hotel.findViewById(R.id.buttonBookNow).performClick();
        AppStart.settle();
    }

    /**
     * Waits for pending saves so the next test does not see half-written rows, then makes cards
     * fail again, because aCardThatPaysConfirmsTheBooking turns them on.
     */
    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
        HotelBilling.setCardsPay(false);
    }

    @Test
    public void booksARoomKeepsItAndCancelsIt() throws Exception {
        // Only the guest-count suffix is checked; the dates before it depend on formatting.
        assertTrue(text(R.id.tvBookingRoomsStay).endsWith(", 1 guest(s)"));
        ListView rooms = (ListView) hotel.findViewById(R.id.listBookingRooms);
        // Two rooms are offered: position 0 is the double room used here, and position 1 is the
        // junior suite used by the other test.
        assertEquals(2, rooms.getCount());
        assertEquals("Adults: 1, children: 0", ((TextView) rooms.getChildAt(0).findViewById(R.id.tvPeoplesCount)).getText().toString());
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        assertEquals("Double room, river view", text(R.id.tvBookingFormRoom));
        // three nights at 2400
        assertEquals("Total: 7200 UAH", text(R.id.tvBookingFormPrice));
        assertEquals("Olena", text(R.id.etBookingFirstName));
        assertEquals("olena.kovalenko@example.com", text(R.id.etBookingEmail));

        // The number is typed with spaces, and the booking is still expected to go through.
        fillCard("4111 1111 1111 1111");
        hotel.findViewById(R.id.btnBookingConfirm).performClick();
        // The booking is saved on another thread, so a single settle may not be enough; awaitShown
        // polls instead.
        awaitShown(R.id.layoutBookingInfo);
        assertEquals("Dnipro Riverside Hotel", text(R.id.tvBookingHotelName));
        assertEquals("Double room, river view", text(R.id.tvBookingRoom));
        // With cards left failing, the booking is kept but stays unconfirmed, and the cancel
        // button is still offered.
        assertEquals("Not confirmed yet", text(R.id.tvBookingStatus));
        assertEquals("7200 UAH", text(R.id.tvBookingPrice));
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.btnBookingCancel).getVisibility());
        // Reads the database directly to prove the booking was kept: exactly one history row,
        // carrying the city from the intent, plus the stored traveler's last name. releaseHelper
        // balances this getHelper call.
        DatabaseHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        List<HotelHistoryItem> kept = db.getDao(HotelHistoryItem.class).queryForAll();
        assertEquals(1, kept.size());
        assertEquals("Kyiv", kept.get(0).getCity());
        assertEquals("Kovalenko", db.getDao(Traveler.class).queryForAll().get(0).getLastName());
        OpenHelperManager.releaseHelper();

        // Cancelling opens a screen that names the hotel before it asks for a reason.
        hotel.findViewById(R.id.btnBookingCancel).performClick();
        AppStart.settle();
        assertEquals("Dnipro Riverside Hotel", text(R.id.tvCancelHotelName));
        // "Change of plans"
        ((RadioGroup) hotel.findViewById(R.id.radioCancelReasons)).check(2);
        hotel.findViewById(R.id.btnCancelConfirm).performClick();
        AppStart.settle();
        // A confirmed cancellation shows a toast, sets the status to Cancelled and hides the
        // cancel button, so the same booking cannot be cancelled twice.
        assertEquals("The booking has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", text(R.id.tvBookingStatus));
        assertEquals(View.GONE, hotel.findViewById(R.id.btnBookingCancel).getVisibility());
    }

    @Test
    public void aCardThatPaysConfirmsTheBooking() throws Exception {
        // Set before confirming so that the charge succeeds; awaitSaves sets it back afterwards.
        HotelBilling.setCardsPay(true);
        ListView rooms = (ListView) hotel.findViewById(R.id.listBookingRooms);
        // Position 1 and id 1 pick the second room.
        rooms.performItemClick(rooms.getChildAt(1), 1, 1);
        fillCard("5555555555554444");
        hotel.findViewById(R.id.btnBookingConfirm).performClick();
        awaitShown(R.id.layoutBookingInfo);
        assertEquals("Junior suite", text(R.id.tvBookingRoom));
        assertEquals("Confirmed", text(R.id.tvBookingStatus));
    }

    /**
     * Fills all four card fields; the expiry month 12, year 30 and CVV 123 are the same in every
     * test, and only the number changes.
     */
    private void fillCard(String number) {
        ((EditText) hotel.findViewById(R.id.etBookingCardNumber)).setText(number);
        ((EditText) hotel.findViewById(R.id.etBookingCardMonth)).setText("12");
        ((EditText) hotel.findViewById(R.id.etBookingCardYear)).setText("30");
        ((EditText) hotel.findViewById(R.id.etBookingCardCvv)).setText("123");
    }

    /** Waits until the booking is saved on its thread and shown. */
    private void awaitShown(int sectionId) throws Exception {
        for (int i = 0; i < 5 && hotel.findViewById(sectionId).getVisibility() != View.VISIBLE; i++) {
            AppStart.settle();
        }
        assertEquals(View.VISIBLE, hotel.findViewById(sectionId).getVisibility());
    }

    /**
     * The id must name a TextView or a subclass such as EditText; any other view type throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) hotel.findViewById(id)).getText().toString();
    }

    /**
     * clear() resets every field, so the result is midnight of the given day in the default time
     * zone. Without it, the current time of day would leak into the stay dates and could shift the
     * night count.
     */
    private static long day(int april) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2027, Calendar.APRIL, april);
        return calendar.getTimeInMillis();
    }
}
