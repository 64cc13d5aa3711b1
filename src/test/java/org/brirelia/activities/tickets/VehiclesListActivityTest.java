/*
 * Walks a ticket purchase through the home tab group: a train found with SearchActivityTest's
 * helpers, its carriage classes, one carriage's seats, the passengers, the confirmation dialog and
 * the billing WebView. The WebView loads nothing, so pay posts the page's form straight to the
 * backend. The redirect target is then passed to the WebView client's onPageStarted, which moves
 * the app on. A second test books the chosen seat from another account between choosing the seat
 * and confirming, to check the app refuses the reservation. A third checks that opening the ticket
 * tab stores a ticket in the local TicketDao.
 */
package org.brirelia.activities.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.HomeGroupActivity;
import org.brirelia.activities.TiketGroupActivity;
import org.brirelia.activities.train.SearchActivity;
import org.brirelia.activities.train.SearchActivityTest;
import org.brirelia.tickets.Vehicle;
import org.brirelia.tickets.db.TicketDao;
import org.brirelia.tickets.db.TicketVO;
import org.brirelia.train.Train;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * Train tickets of the legacy tabbed home: from a train she found with Trains on the home tab,
 * its screen's buy block shows the train's carriages by class, a carriage's seats,
 * the passengers of the picked seats, the reserved order and the billing page; the billing
 * declines the payment, and the ticket screen shows the order booked, until the test approves the
 * order: then it is paid. The WebView of the host loads no pages: the user's part on the billing
 * page is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class VehiclesListActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void twoSeatsAreReservedAndPaidOnceTheBillingApproves() throws Exception {
        // the 743K of the day after tomorrow, where her own ticket holds seat 21 of carriage 5
        VehiclesListActivity vehicles = openTrain("743K", 2);
        // The carriage list runs inside the home tab group, and every later screen is read from
        // that group.
        HomeGroupActivity group = (HomeGroupActivity) vehicles.getParent();
        Button second = (Button) vehicles.findViewById(R.id.tabSecondClass);
        // Only classes that have carriages on this train get a tab, and the 743K is expected to
        // have none in third class.
        assertEquals(View.GONE, vehicles.findViewById(R.id.tabThirdClass).getVisibility());
        // The tab label joins the class name and its free-seat count with a line break.
        assertEquals("Second\n35 free", second.getText().toString());
        second.performClick();
        ListView carriages = (ListView) vehicles.findViewById(R.id.vehicleList);
        assertEquals(1, carriages.getAdapter().getCount());
        // The helper builds the row with getView and passes the row's id, the same path a real tap
        // takes through the list's item click listener.
        click(carriages, 0);
        AppStart.settle();

        VehicleActivity vehicle = (VehicleActivity) group.getCurrentActivity();
        assertEquals("5", text(vehicle, R.id.txtVehicleNumber));
        ListView seats = (ListView) vehicle.findViewById(R.id.vehiclePlacesList);
        // There are 36 seats indexed from 0, so adapter position 20 is seat 21: her own ticket's
        // seat, shown as busy.
        assertEquals(36, seats.getAdapter().getCount());
        View taken = seats.getAdapter().getView(20, null, seats);
        assertEquals(View.VISIBLE, taken.findViewById(R.id.vehicleBusyTicketsView).getVisibility());
        // Clicking the busy position 20 selects nothing. Positions 21 and 22 are seats 22 and 23,
        // which is why the number list reads "22, 23".
        click(seats, 20);
        click(seats, 21);
        click(seats, 22);
        assertEquals("22, 23", text(vehicle, R.id.txtPlaceNumbers));
        vehicle.findViewById(R.id.btnGoToTicketOwners).performClick();
        AppStart.settle();

        OwnersActivity owners = (OwnersActivity) group.getCurrentActivity();
        assertEquals("Olena", text(owners, R.id.txtName1));
        // Two seats give two passenger forms: the first is filled with her name, the second is
        // empty and the third stays hidden.
        assertEquals(View.VISIBLE, owners.findViewById(R.id.owner2).getVisibility());
        assertEquals(View.GONE, owners.findViewById(R.id.owner3).getVisibility());
        ((TextView) owners.findViewById(R.id.txtName2)).setText("Taras");
        ((TextView) owners.findViewById(R.id.txtLastName2)).setText("Melnyk");
        owners.findViewById(R.id.btnConfirmTicket).performClick();
        AppStart.settle();

        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals("22, 23", ((TextView) confirmation.findViewById(R.id.txtSeats)).getText().toString());
        // This is the total for both seats, shown with two decimals and the currency.
        assertEquals("1224.80 UAH", ((TextView) confirmation.findViewById(R.id.txtCost)).getText().toString());
        confirmation.findViewById(R.id.btnBuy).performClick();
        AppStart.settle();

        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.buyTicketView);
        // The shadow records the URL the dialog asked the WebView to load, even though no page is
        // fetched.
        String link = shadowOf(page).getLastLoadedUrl();
        assertTrue(link, link.startsWith("https://ticketing.example/pay/"));
        // The last path segment is the order id the ticket was saved under. The DAO lookup by that
        // id must find a row holding the same payment link.
        String order = link.substring(link.lastIndexOf('/') + 1);
        TicketVO kept = new TicketDao().getTicket(Long.parseLong(order));
        assertEquals(link, kept.getPaymentUrl());
        // the user pays on the page; the billing service declines and the page goes on
        String next = pay(link);
        // Passing the redirect target to the client's onPageStarted is what tells the app the
        // billing page moved on, here after a decline.
        shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
        AppStart.settle();

        InfoActivity info = (InfoActivity) group.getCurrentActivity();
        // A declined payment leaves the reserved order Booked, with the seats, price and carriage
        // it was made for.
        assertEquals("Booked", text(info, R.id.txtOrderStatus));
        assertEquals("22, 23", text(info, R.id.txtSeats));
        assertEquals("1224.80 UAH", text(info, R.id.txtPrice));
        assertEquals("5", text(info, R.id.txtVehicleNumber));

        // the billing service approves the order (the test's own call): paid, her Refresh shows it
        HttpURLConnection approval = (HttpURLConnection) new URL(link + "/approve").openConnection();
        // The approval goes to the backend directly, not through the app, so the app only learns
        // of it through the refresh below.
        approval.setRequestMethod("POST");
        assertEquals(200, approval.getResponseCode());
        // Once the order is approved, the same form post redirects to a page that carries the
        // app's success text.
        assertTrue(pay(link).contains(info.getString(R.string.ticket_buy_success)));
        info.onRefresh(null);
        AppStart.settle();
        // The status changes from Booked to Paid only after onRefresh and a settle.
        assertEquals("Paid", text(info, R.id.txtOrderStatus));
    }

    @Test
    public void aSeatTakenMeanwhileIsNotReserved() throws Exception {
        // This opens the 091K four days ahead. With the third-class tab clicked, the seat list is
        // that of the first third-class carriage.
        VehiclesListActivity vehicles = openTrain("091K", 4);
        HomeGroupActivity group = (HomeGroupActivity) vehicles.getParent();
        vehicles.findViewById(R.id.tabThirdClass).performClick();
        click((ListView) vehicles.findViewById(R.id.vehicleList), 0);
        AppStart.settle();
        VehicleActivity vehicle = (VehicleActivity) group.getCurrentActivity();
        ListView seats = (ListView) vehicle.findViewById(R.id.vehiclePlacesList);
        // Position 0 is seat 1, which the other account reserves below by passing a list that
        // holds 1.
        click(seats, 0);
        vehicle.findViewById(R.id.btnGoToTicketOwners).performClick();
        AppStart.settle();
        OwnersActivity owners = (OwnersActivity) group.getCurrentActivity();

        // Taras books the same seat first
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        // The date is computed in Kyiv time, just as searchTrains picks the day, so both accounts
        // ask about the same train date.
        String date = LocalDate.now(ZoneId.of("Europe/Kyiv")).plusDays(4).toString();
        Train train = BaseApplication.poster.getTrainVehiclesByClass("091K", date, "Kyiv", "Lviv");
        // This is the same first third-class carriage that the app opened at list position 0.
        Vehicle carriage = train.getVehicleByClass(Train.VehicleClassEnum.THIRD).get(0);
        // The carriage's tickets are fetched in the same session whose id the reservation call
        // then uses.
        BaseApplication.poster.getVehiclesTickets(String.valueOf(carriage.getId()), train.getTicketsSessionId());
        JsonObject passenger = new JsonObject();
        passenger.addProperty("first_name", "Taras");
        passenger.addProperty("last_name", "Melnyk");
        JsonArray passengers = new JsonArray();
        passengers.add(passenger);
        // A non-null order id shows that the other account holds seat 1 before she confirms.
        assertNotNull(BaseApplication.poster.makeTicketsReservation(new ArrayList<>(Arrays.asList(1)), passengers,
                train.getTicketsSessionId()).getOrderIdAsString());

        // Switching back to her account means her confirmation is sent as her.
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        owners.findViewById(R.id.btnConfirmTicket).performClick();
        AppStart.settle();
        // The refusal shows up as a toast asking her to check the data.
        assertEquals(owners.getString(R.string.tickets_check_data), ShadowToast.getTextOfLatestToast());
        // no order to confirm
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy));
    }

    @Test
    public void myTicketsAreKeptOnTheDevice() throws Exception {
        MainScreen.signIn();
        Robolectric.buildActivity(TiketGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TiketGroupActivity.class)).setup();
        AppStart.settle();
        // After the tab loads, the ticket with id 7301 is read back from the device's TicketDao,
        // not from the backend.
        TicketVO ticket = new TicketDao().getTicket(7301);
        assertEquals("743K", ticket.getTrainNumber());
        assertEquals("Kyiv", ticket.getDepartStation());
    }

    /**
     * Home tab, Trains, the search for that train on that day, its row, and the buy block of the
     * train's screen; the first time she gives the ticket office her e-mail, name and phone.
     */
    private static VehiclesListActivity openTrain(String number, int daysFromToday) throws Exception {
        // openSearch returns the Trains search screen inside the home tab, after draining the
        // screens started on their own.
        SearchActivity search = SearchActivityTest.openSearch();
        SearchActivityTest.searchTrains(search, daysFromToday, number);
        ListView trains = (ListView) search.findViewById(R.id.listViewTrains);
        // The number filter leaves exactly one row, so position 0 is that train.
        assertEquals(1, trains.getAdapter().getCount());
        trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
        AppStart.settle();
        HomeGroupActivity group = (HomeGroupActivity) search.getParent();
        org.brirelia.activities.train.InfoActivity train = (org.brirelia.activities.train.InfoActivity) group.getCurrentActivity();
        assertEquals(train.getString(R.string.train_info_buy_ticket_btn), text(train, R.id.txtBuyTicketsLbl));
        train.findViewById(R.id.layoutBuyTicket).performClick();
        AppStart.settle();
        if (!(group.getCurrentActivity() instanceof VehiclesListActivity)) {
            // not yet registered with the ticket office (UserPreferences keeps it once she is)
            Dialog registration = ShadowDialog.getLatestDialog();
            TextView phone = (TextView) registration.findViewById(R.id.etPhone);
            // Only an empty phone field is filled in. A phone that is already there is kept.
            if (phone.getText().length() == 0) {
                phone.setText("+380 44 123 4567");
            }
            registration.findViewById(R.id.dialogButtonOK).performClick();
            AppStart.settle();
        }
        return (VehiclesListActivity) group.getCurrentActivity();
    }

    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The adapter's id is passed along with the position, so the listener gets the same
        // arguments a real tap would give it.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page's form posted by the user: where the billing service sends the page. */
    private static String pay(String link) throws Exception {
        // This talks to the backend without the WebView, sending what the page's form would send.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header come back instead of the
        // page they point to.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The body is form-encoded, matching the content type set above.
            out.write("card=4111111111111111".getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 fails here instead of returning a null Location.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
