/*
 * Tests the event screen's trip plan block through its TripPlanAdapter, found by searching the
 * fragment tree. Rows are read as TripPlanSortType items and chosen by type. A filled row's button
 * pops up a menu whose entries choose acts on, while an empty row's button starts TripPlanActivity
 * for a result. Server state is checked by posting straight to the trip plan endpoint with the
 * user's token, so each test checks both what the screen shows and what the server keeps.
 */
package org.brirelia.activities.event.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.web.params.RestUrls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event's trip plan (EventTripPlanFragment, in the event screen's trip plan block), from
 * the stand-in's trip plans; a hotel is put into it through TripPlanActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventTripPlanFragmentTest {

    /**
     * event keeps the EventScreen for close, screen holds its activity, and tripPlan holds the
     * block found in it; open sets all three.
     */
    private EventScreen event;
    private EventDetailsActivity screen;
    private EventTripPlanFragment tripPlan;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        event.close();
    }

    @Test
    public void theTripPlanComesFromTheServer() throws Exception {
        open("Berlin Product Week");
        List<TripPlanSortType> items = items();
        assertEquals("Berlin Product Week", ((TripPlanEvent) find(items, TripPlanEvent.EVENT_TRIP_TYPE)).getName());
        TripPlanHotel hotel = (TripPlanHotel) find(items, TripPlanHotel.HOTEL_TRIP_TYPE);
        assertEquals("Hotel Adlon Kempinski", hotel.getName());
        // checkin_id ties the plan's hotel to a check-in, and for this event the server's plan
        // holds 8501.
        assertEquals(8501, hotel.getCheckin_id());
    }

    @Test
    public void aHotelOfThePlanOpensAndIsRemoved() throws Exception {
        open("Berlin Product Week");
        // The row index is found once and reused for both menu choices.
        int row = position(items(), TripPlanHotel.HOTEL_TRIP_TYPE);
        choose(row, R.id.tripitem_show);
        // shadowOf(screen) reads the Intent started from the activity itself.
        Intent hotel = shadowOf(screen).getNextStartedActivity();
        assertEquals(HotelDetailsActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(412L, hotel.getLongExtra("hotelId", 0));
        assertEquals("Hotel Adlon Kempinski", hotel.getStringExtra("name"));

        choose(row, R.id.tripitem_remove);
        AppStart.settle();
        // After the removal the hotel row stays but with checkin_id 0. The server's plan for event
        // 1007 keeps a single element, of the event type.
        assertEquals(0, find(items(), TripPlanHotel.HOTEL_TRIP_TYPE).getCheckin_id());
        JSONArray elements = new JSONObject(post(RestUrls.TRIPPLAN_BY_EVENT_ID,
                "{\"user_id\":" + UserPreferences.getUserId() + ",\"event_id\":1007}")).getJSONArray("elements");
        assertEquals(1, elements.length());
        assertEquals(TripPlanEvent.EVENT_TRIP_TYPE, elements.getJSONObject(0).getInt("type"));
    }

    @Test
    public void aHotelCheckInIsPutIntoTheTripPlan() throws Exception {
        // The check-in is written to the local database before the screen opens, and
        // TripPlanActivity's list must show it as its first row.
        HotelHistoryItem stay = new HotelHistoryItem();
        stay.setHotelId(77);
        stay.setCheckinId(9120);
        stay.setHotelName("Premier Palace");
        stay.setCity("Kyiv");
        stay.setCurrency("UAH");
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getDao(HotelHistoryItem.class).create(stay);
        open("Kyiv Tech Summit 2027");

        // the hotel row of the plan is empty: its button asks TripPlanActivity for a hotel
        TripPlanAdapter adapter = adapter();
        int row = position(items(), TripPlanHotel.HOTEL_TRIP_TYPE);
        // getView is called directly with a null convertView to get a row with a working button,
        // without laying out the TripPlanView.
        adapter.getView(row, null, tripPlanView()).findViewById(R.id.tripPlanButton).performClick();
        // getNextStartedActivityForResult keeps the request, so receiveResult below can route the
        // result back to the screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TripPlanActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(TripPlanHotel.HOTEL_TRIP_TYPE, pick.getIntExtra("open.screen.CheckinListActivity", 0));

        TripPlanActivity picker = Robolectric.buildActivity(TripPlanActivity.class, pick).setup().get();
        ListView checkins = (ListView) picker.findViewById(R.id.tripPlanCheckinList);
        checkins.performItemClick(null, 0, 0);
        // Picking a check-in finishes the picker with a result. Robolectric does not deliver it,
        // so it is handed to the screen as RESULT_OK through receiveResult.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppStart.settle();

        assertEquals("Premier Palace", ((TripPlanHotel) find(items(), TripPlanHotel.HOTEL_TRIP_TYPE)).getName());
        JSONObject plan = new JSONObject(post(RestUrls.TRIPPLAN_BY_EVENT_ID,
                "{\"user_id\":" + UserPreferences.getUserId() + ",\"event_id\":1001}"));
        JSONArray elements = plan.getJSONArray("elements");
        // The plan now holds two elements, with the hotel second and carrying the picked check-in
        // id 9120.
        assertEquals(2, elements.length());
        assertEquals(9120, elements.getJSONObject(1).getInt("checkin_id"));
    }

    /** The event screen, as a tap in the main screen's list opens it, and its trip plan block. */
    private void open(String name) throws Exception {
        event = EventScreen.open(name);
        screen = event.activity();
        // The search is recursive because the block may sit inside another fragment's child
        // manager.
        tripPlan = tripPlanOf(screen.getSupportFragmentManager().getFragments());
    }

    /**
     * Depth first: each fragment is checked, then its children, before the next sibling. Null
     * lists and null entries are skipped, and null comes back when nothing matches.
     */
    private static EventTripPlanFragment tripPlanOf(List<Fragment> fragments) {
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof EventTripPlanFragment) {
                return (EventTripPlanFragment) fragment;
            }
            EventTripPlanFragment inner = fragment != null ? tripPlanOf(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the button of a filled row and picks an entry of the menu it pops up. */
    private void choose(int row, int item) {
        // Builds the row's view, clicks its button and takes the latest popup that the shadow
        // application recorded.
        adapter().getView(row, null, tripPlanView()).findViewById(R.id.tripPlanButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // When no view has android.R.id.list, the first ListView anywhere in the popup's content
        // is used instead.
        if (entries == null) {
            entries = find(popup.getContentView(), ListView.class);
        }
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched by MenuItem id. The index i is also passed as the item id to
            // performItemClick.
            if (((MenuItem) entries.getAdapter().getItem(i)).getItemId() == item) {
                entries.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + item);
    }

    /**
     * Returns the view itself when it has the type. Otherwise it returns the first match among its
     * descendants in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private TripPlanView tripPlanView() {
        return (TripPlanView) tripPlan.getView().findViewById(R.id.tripPlanView);
    }

    private TripPlanAdapter adapter() {
        return (TripPlanAdapter) tripPlanView().getAdapter();
    }

    /**
     * The items are read from the adapter on each call, so they follow its current data, for
     * example after a removal.
     */
    private List<TripPlanSortType> items() {
        List<TripPlanSortType> items = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            items.add((TripPlanSortType) adapter().getItem(i));
        }
        return items;
    }

    /**
     * Returns the index of the first item of that type, or fails the test with the type in the
     * message.
     */
    private static int position(List<TripPlanSortType> items, int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTripPlanType() == type) {
                return i;
            }
        }
        throw new AssertionError("no item of type " + type);
    }

    private static TripPlanSortType find(List<TripPlanSortType> items, int type) {
        return items.get(position(items, type));
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST. The JSON body goes out with the
     * USER-AUTH token, the status must be 200, and the whole response is read back as UTF-8.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the greater-than-zero test stops the
            // loop there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
