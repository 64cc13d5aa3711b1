/*
 * Runs a train-ticket purchase on the search results screen against BackendServer: pick the train,
 * a carriage and a seat, fill in the contacts, and land on the payment page. The results activity
 * is built straight from the intent searchOfTomorrow makes, with the extras the transport form
 * would send. One TicketDetailsFragment carries every step, so the same list view is read again as
 * it switches from carriages to seats to passengers, and its action button moves the flow forward.
 * The test ends by reading the created order back from the backend with the user's token to check
 * its status, seat and cost.
 */
package org.brirelia.transport.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.DeviceTabHost;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.entities.Carriage;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

/** Buying a train ticket from the search results: carriage, seat, passenger, order, payment page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
public class TicketDetailsFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void seatOfACarriageIsBookedAndLeftUnpaidAtTheBillingPage() throws Exception {
        MainScreen.signIn();
        // The preference is written before the results activity is built, so the screen starts
        // with it already in place.
        UserPreferences.setRegisteredTicketsUA(false);
        TransportSearchResultsActivity results = Robolectric.buildActivity(TransportSearchResultsActivity.class,
                searchOfTomorrow()).setup().get();
        AppStart.settle();
        // The one-second idle runs delayed main-looper work, and the second settle waits for
        // whatever that work started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        TransportResultsFragment tabs = (TransportResultsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(TransportResultsFragment.class.getName());
        // The first child fragment of the results tabs holds the list searched here.
        ListView trains = (ListView) tabs.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        int evening = -1;
        // The loop has no break, so it keeps the last row whose train number is 743K; rows that
        // are not Transport are skipped, and with no match evening stays -1.
        for (int i = 0; i < trains.getAdapter().getCount(); i++) {
            Object item = trains.getAdapter().getItem(i);
            if (item instanceof Transport && "743K".equals(((Transport) item).getFullNumber())) {
                evening = i;
            }
        }
        // A null view is passed; the list's click listener gets only the position and the id.
        trains.performItemClick(null, evening, evening);
        AppStart.settle();

        TicketDetailsFragment ticket = (TicketDetailsFragment) results.getSupportFragmentManager()
                .findFragmentByTag(TicketDetailsFragment.class.getName());
        ListView list = (ListView) ticket.getView().findViewById(R.id.listView);
        // the carriages of both classes; carriage 5 has its seats free
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second carriage, and its number is checked before the tap so the seats
        // that follow belong to carriage 5.
        Carriage second = (Carriage) list.getAdapter().getItem(1);
        assertEquals(5, second.getNumber());
        list.performItemClick(null, 1, 1);
        AppStart.settle();
        // After the tap, the same list holds that carriage's 36 seats, one row per seat.
        assertEquals(36, list.getAdapter().getCount());
        // Positions are zero-based while seats start at 1: position 13 is seat 14 and position 14
        // is seat 15, and the order's seat list below confirms seat 14.
        list.setItemChecked(13, true);
        list.setItemChecked(14, true);
        ticket.getView().findViewById(R.id.ticketDetailsAction).performClick();
        // two seats for one passenger: the order is not sent, she is told to check her data
        ticket.getView().findViewById(R.id.ticketDetailsAction).performClick();
        assertEquals(results.getString(R.string.tickets_check_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back leaves the warning. Unchecking position 14 then leaves one seat for one passenger,
        // so the next action goes through to the passenger step.
        ticket.getView().findViewById(R.id.ticketDetailsBack).performClick();
        list.setItemChecked(14, false);
        ticket.getView().findViewById(R.id.ticketDetailsAction).performClick();

        // Olena travels; the ticket office learns her contacts first
        assertEquals(1, list.getAdapter().getCount());
        ((TextView) ticket.getView().findViewById(R.id.ticketDetailsEmail)).setText("olena.kovalenko@example.com");
        ((TextView) ticket.getView().findViewById(R.id.ticketDetailsPhone)).setText("+380672143381");
        // With the email and phone filled in, the action sends the order, and the settle waits for
        // the payment page to be pushed.
        ticket.getView().findViewById(R.id.ticketDetailsAction).performClick();
        AppStart.settle();

        WebViewBaseFragment page = (WebViewBaseFragment) results.getSupportFragmentManager()
                .findFragmentByTag(WebViewBaseFragment.class.getName());
        assertNotNull(page);
        // The order id is read from the fragment's own arguments, where it sits once the order
        // exists; both the payment URL and the lookup below are built from it.
        int orderId = ticket.getArguments().getInt(TicketDetailsFragment.ARG_ORDER_ID);
        assertEquals("https://ticketing.example/pay/" + orderId, page.getArguments().getString(WebViewBaseFragment.ARG_URL));
        // The order is fetched by appending the id to RestUrls.TICKETS_INFO and sending the saved
        // token. The test expects status 0 for an order left at the payment page.
        JSONObject order = new JSONObject(BaseApplication.poster.makeHttpGet(RestUrls.TICKETS_INFO + orderId,
                UserPreferences.getToken()));
        assertEquals(0, order.getInt("status"));
        assertEquals(14, order.getJSONArray("seats").getInt(0));
        assertEquals("612.40", order.getString("cost"));
    }

    /** The results screen as TransportFragment opens it: Kyiv to Lviv, tomorrow. */
    private static Intent searchOfTomorrow() {
        // Tomorrow at local midnight: the day is moved forward first, then the hour, minute,
        // second and millisecond are zeroed, giving the first instant of that day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Codes 1 and 2 are the ones the transport form produces for these two city names in
        // TransportFragmentTest, and the end date is sent as 0.
        return new Intent(RuntimeEnvironment.getApplication(), TransportSearchResultsActivity.class)
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_PLACE, "Kyiv")
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_PLACE, "Lviv")
                .putExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, 1L)
                .putExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, 2L)
                .putExtra(TransportSearchResultsActivity.EXTRA_START_DATE, tomorrow.getTimeInMillis())
                .putExtra(TransportSearchResultsActivity.EXTRA_END_DATE, 0L);
    }
}
