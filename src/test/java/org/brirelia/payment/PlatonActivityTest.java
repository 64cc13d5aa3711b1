/*
 * Runs the ticket purchase for one event: the ticket counts, the payment page, the finish screen
 * and adding a hotel stay to the event's trip plan. Before each test, the event screen's buy
 * button records an Intent, and PlatonActivity is built from it; step() then asserts which
 * fragment fills fragments_content at each stage. The WebView loads nothing. The test replays the
 * page's traffic with HttpURLConnection: get and post send the user's token in a USER-AUTH header,
 * and pay posts the payment form and returns the redirect target. That target goes to the
 * fragment's WebViewClient.onPageFinished as a finished page load would. After each test the
 * activity is paused, stopped and destroyed, and the event screen is closed.
 */
package org.brirelia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.payment.fragments.BuyTicketsFragment;
import org.brirelia.payment.fragments.FinishPaymentScreen;
import org.brirelia.payment.fragments.PaymentTicketFormFragment;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.web.params.RestUrls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * Buying tickets of an event. Olena opens the event from the main screen's list and taps its
 * buy button, which asks the sale and starts PlatonActivity (AboutEventFragment.sendPlatonQuestionForm)
 * with the event open in EventProxy; she picks counts, pays on the ticketing service's page in the
 * WebView and lands on the finish screen, where she puts her hotel stay into the event's trip plan
 * (TripPlanActivity).
 * The WebView of the host loads no pages: the user's part on the page (opening it, posting the
 * form, the page the service redirects to) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlatonActivityTest {

    /**
     * Id of the event being bought for; it matches the event_id in the ticketing URL and keys the
     * REST lookups below.
     */
    private static final long FORUM = 1006;

    private EventScreen event;
    private PlatonActivity platon;
    private ActivityController<PlatonActivity> controller;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void openTheEventsTicketSale() throws Exception {
        event = EventScreen.open("Northwind Autumn Tech Forum");
        event.activity().findViewById(R.id.buyTicketButton).performClick();
        AppStart.settle();
        // The buy click only records the Intent; the test builds PlatonActivity from it.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlatonActivity.class.getName(), buy.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlatonActivity.class, buy).setup();
        platon = controller.get();
        AppStart.settle();
    }

    @After
    public void close() throws Exception {
        controller.pause().stop().destroy();
        event.close();
    }

    @Test
    public void ticketsArePaidOnTheServicesPageAndTheFinishScreenFollows() throws Exception {
        // The sale opens on BuyTicketsFragment; rows are read after a forced layout in row().
        ListView list = (ListView) step(BuyTicketsFragment.class).getView().findViewById(R.id.ticketsListView);
        View standard = row(list, 0);
        assertEquals("Standard", text(standard, R.id.ownerNameWebCom));
        assertEquals("450 UAH", text(standard, R.id.costTicketWebCom));
        assertEquals("163 tickets left", text(standard, R.id.placeInfoWebCom));
        View vip = row(list, 1);
        assertEquals("VIP", text(vip, R.id.ownerNameWebCom));
        // Two Standard taps and one VIP tap give the counts 2 and 1 checked below.
        standard.findViewById(R.id.plus_button).performClick();
        standard.findViewById(R.id.plus_button).performClick();
        vip.findViewById(R.id.plus_button).performClick();
        // one VIP ticket is left: a second tap adds none
        vip.findViewById(R.id.plus_button).performClick();
        assertEquals("1", text(vip, R.id.counter));
        assertEquals("2", text(standard, R.id.counter));
        // The list's button1 moves on to the payment page.
        list.findViewById(android.R.id.button1).performClick();
        AppStart.settle();

        WebView page = (WebView) step(PaymentTicketFormFragment.class).getView().findViewById(R.id.webView);
        // The loaded URL carries the token, the event id and each ticket type's count as
        // Ticket[id]=count: here 2 of type 71 and 1 of type 72.
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://ticketing.example/tickets/createfew?token=" + UserPreferences.getToken()
                + "&event_id=1006&Ticket[71]=2&Ticket[72]=1", url);
        // The test fetches the page itself, since the WebView loads none; the order id is the
        // digits of the form's hidden "order" input.
        Matcher order = Pattern.compile("name=\"order\" value=\"(\\d+)\"").matcher(get(url));
        assertTrue(order.find());
        // The client the fragment installed; calling its onPageFinished is how the fragment learns
        // where the page went.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // the billing service declines an order nobody approved: the page stays
        String declined = pay(order.group(1));
        // An order not yet approved is redirected to the fail page; after that redirect is
        // reported, the payment form is still shown.
        assertTrue(declined, declined.contains("ticketing.example/payments/fail"));
        client.onPageFinished(page, declined);
        AppStart.settle();
        step(PaymentTicketFormFragment.class);

        // Approving the order first makes the same payment redirect to the success page, which
        // moves the flow to FinishPaymentScreen.
        post("https://ticketing.example/billing/orders/" + order.group(1) + "/approve", "");
        String paid = pay(order.group(1));
        assertTrue(paid, paid.contains("ticketing.example/payments/success"));
        client.onPageFinished(page, paid);
        AppStart.settle();
        step(FinishPaymentScreen.class);

        // the bought tickets are the user's now, and the event is in a trip plan
        JSONArray tickets = new JSONArray(get(RestUrls.EVENT_BOUGHT_TICKETS + FORUM));
        // Three tickets, from the two Standard plus one VIP chosen above.
        assertEquals(3, tickets.length());
        JSONObject plan = new JSONObject(post(RestUrls.TRIPPLAN_BY_EVENT_ID,
                "{\"user_id\":" + UserPreferences.getUserId() + ",\"event_id\":" + FORUM + "}"));
        // Buying created a trip plan for the event, seen as a positive trip_id.
        assertTrue(plan.getInt("trip_id") > 0);

        // Her hotel stay goes into the event's trip plan from the finish screen: the empty hotel
        // row's button starts TripPlanActivity, which lists her stays
        HotelHistoryItem stay = new HotelHistoryItem();
        stay.setHotelId(77);
        stay.setCheckinId(9120);
        stay.setHotelName("Premier Palace");
        stay.setCity("Kyiv");
        stay.setCurrency("UAH");
        // The stay is written to the local database before the trip plan picker lists it;
        // releaseHelper balances the getHelper call.
        OpenHelperManager.getHelper(platon, DatabaseHelper.class).getDao(HotelHistoryItem.class).create(stay);
        OpenHelperManager.releaseHelper();
        TripPlanView tripPlanView = (TripPlanView) step(FinishPaymentScreen.class).getView().findViewById(R.id.tripPlanView);
        TripPlanAdapter adapter = (TripPlanAdapter) tripPlanView.getAdapter();
        int hotelRow = 0;
        // Walks rows until the first hotel-typed one; the plan must contain one, or the walk runs
        // past the end.
        while (((TripPlanSortType) adapter.getItem(hotelRow)).getTripPlanType() != TripPlanHotel.HOTEL_TRIP_TYPE) {
            hotelRow++;
        }
        adapter.getView(hotelRow, null, tripPlanView).findViewById(R.id.tripPlanButton).performClick();
        // The hotel button starts TripPlanActivity for a result, so the test takes that Intent and
        // builds the picker from it.
        Intent pick = shadowOf(platon).getNextStartedActivityForResult().intent;
        assertEquals(TripPlanActivity.class.getName(), pick.getComponent().getClassName());
        TripPlanActivity picker = Robolectric.buildActivity(TripPlanActivity.class, pick).setup().get();
        ((ListView) picker.findViewById(R.id.tripPlanCheckinList)).performItemClick(null, 0, 0);
        // Picking the first stay sets a result and finishes the picker.
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, since the two activities are built
        // separately.
        shadowOf(platon).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStart.settle();
        assertEquals("Premier Palace", ((TripPlanHotel) adapter.getItem(hotelRow)).getName());
        JSONArray elements = new JSONObject(post(RestUrls.TRIPPLAN_BY_EVENT_ID,
                "{\"user_id\":" + UserPreferences.getUserId() + ",\"event_id\":" + FORUM + "}")).getJSONArray("elements");
        // The plan now holds 2 elements, and the second is the stay with checkin id 9120.
        assertEquals(2, elements.length());
        assertEquals(9120, elements.getJSONObject(1).getInt("checkin_id"));

        step(FinishPaymentScreen.class).getView().findViewById(R.id.checkinButton).performClick();
        AppStart.settle();
        // The finish screen's checkin button ends PlatonActivity.
        assertTrue(platon.isFinishing());
    }

    private <T extends Fragment> T step(Class<T> type) {
        // The assertion message names the fragment actually shown, so a failure shows which stage
        // the flow reached.
        Fragment shown = platon.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        assertTrue("shown: " + shown, type.isInstance(shown));
        return type.cast(shown);
    }

    private View row(ListView list, int position) {
        // The list is measured exactly at 400 x 1400 px and laid out, so its rows exist as
        // children; the position is then offset by the first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user pays on the page: the form's post, answered with where the page goes. */
    private static String pay(String order) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://ticketing.example/payments/pay").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("order=" + order + "&card=4111111111111111").getBytes(StandardCharsets.UTF_8));
        }
        // Any response other than a redirect fails the test here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Requests carry the signed-in user's token in the USER-AUTH header.
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        return read(connection);
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // A response other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns no bytes, then decodes the whole body as
            // UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
