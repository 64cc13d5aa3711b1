/*
 * Opens the drawer's activity screen on the signed-in main screen and checks each tab's rows, and
 * what tapping a row opens: an event screen started for a result, a train with its passengers, a
 * hotel screen or a booking's details. The hotel rows come from a check-in and a booking made
 * through HotelDetailsActivity in the helpers below, which wait until the rows reach the local
 * HotelHistoryItem table before any tab is read. Each test starts from a fresh MainActivity built
 * in @Before and kept in main for the helpers. The page helper selects a tab by its tag and lays
 * its list out by hand, because rows are read by child index.
 */
package org.brirelia.useractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Calendar;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.model.Model;
import org.brirelia.transport.api.entities.People;
import org.brirelia.web.params.RestUrls;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * The drawer's "My activity": the tabs all, transport, events and hotels, filled from what the
 * device keeps (the events the main screen or the events tab downloaded, the hotels the user
 * checked in to or booked), each row opening what the code names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyActivitiesFragmentTest {

    /**
     * Set in signIn before each test; row and openMyActivity reach the drawer and the fragments
     * through it.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // awaitSaves after the first settle lets writes started by the main screen finish, so the
        // tabs later read a complete local store.
        main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        MainScreen.awaitSaves();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    /**
     * Olena's events (the ones she checked in to, one of them from another device since the main
     * screen stored hers) on the events tab; a tap opens the event.
     */
    @Test
    public void myEventsShowOnTheirTabAndOpenTheEvent() throws Exception {
        // Adds event 1006 on the backend before the screen opens, so the events tab loads it along
        // with the rest.
        BaseApplication.poster.addPlannedEvent(1006);
        MyActivitiesFragment activities = openMyActivity();
        assertEquals("Activities", main.getSupportActionBar().getTitle().toString());
        // The events tab has the tag "2".
        ListView events = page(activities, "2");
        // the tab has her events: the other tests of this class see her as the seed has her
        BaseApplication.poster.deletePlannedEvent(RestUrls.EVENT_DELETE_PLANNED + 1006);
        // The count is taken from the list that was filled and laid out when the tab was shown,
        // before the delete above.
        assertEquals(4, events.getCount());
        View summit = events.getChildAt(0);
        assertEquals("Kyiv Tech Summit 2027", text(summit, R.id.tvEventName));
        // The row shows the event's start and end as day.month.year, joined by " - ".
        assertEquals("15.04.2027 - 16.04.2027", text(summit, R.id.tvEventTime));
        // she and her two friends checked in
        assertEquals("Going with you:", text(summit, R.id.tvPeoplesCountPrefix));
        assertEquals("3", text(summit, R.id.tvPeoplesCount));
        View forum = events.getChildAt(2);
        assertEquals("Northwind Autumn Tech Forum", text(forum, R.id.tvEventName));
        // it sells tickets, but she bought none
        assertEquals(View.GONE, forum.findViewById(R.id.layoutTicket).getVisibility());
        // The second row has no ticket block either.
        assertEquals(View.GONE, events.getChildAt(1).findViewById(R.id.layoutTicket).getVisibility());

        // Tapping the second row starts EventDetailsActivity for a result with EVENT_DETAILS_RC;
        // the event it opens is handed over through the "event.proxy" proxy of Model rather than
        // in the intent.
        events.performItemClick(events.getChildAt(1), 1, events.getItemIdAtPosition(1));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(MainActivity.EVENT_DETAILS_RC, opened.requestCode);
        assertEquals("Northwind Partners Breakfast",
                ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getName());
    }

    /** Her train check-ins on the transport tab open the train and its fellow passengers. */
    @Test
    public void myTrainsShowOnTheTransportTabAndOpenTheirPassengers() throws Exception {
        // The transport tab has the tag "1"; only a non-empty list is required before the first
        // row is tapped.
        ListView trains = page(openMyActivity(), "1");
        assertTrue(trains.getCount() > 0);
        // Tapping the first train pushes TrainDetailsFragment, which is found below by its
        // class-name tag.
        trains.performItemClick(trains.getChildAt(0), 0, trains.getItemIdAtPosition(0));
        AppStart.settle();

        TrainDetailsFragment details = (TrainDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TrainDetailsFragment.class.getName());
        assertEquals("743K Kyiv - Lviv", text(details.getView(), R.id.tvTrainNumber));
        assertTrue(text(details.getView(), R.id.tvDateDepart).length() > 0);
        ListView list = (ListView) details.getView().findViewById(R.id.listView);
        // Header rows are subtracted, which leaves two passengers; the second of them sits at
        // getHeaderViewsCount() + 1 in adapter positions.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        People iryna = (People) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        assertEquals("Iryna", iryna.getFirstName());
        // Tapping that passenger starts ProfileFragmentActivity with the person's id as the string
        // extra key_profile_id, here "103".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, list.getAdapter().getItemId(list.getHeaderViewsCount() + 1));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("103", profile.getStringExtra("key_profile_id"));
    }

    /**
     * She checks in at a hotel and books a room in another stay there: both on the hotels tab and,
     * with her events, newest first on the "all" tab; the check-in opens the hotel, the booking
     * its details.
     */
    @Test
    public void hotelsShowOnTheirTabAndAmongAllNewestFirst() throws Exception {
        // The check-in and the booking must be in the local table before the screen opens, because
        // the tabs read the device's stored rows.
        checkInAndBookAtTheDniproRiverside();
        MyActivitiesFragment activities = openMyActivity();

        // The hotels tab has the tag "3"; the booking comes first and the check-in second.
        ListView hotels = page(activities, "3");
        assertEquals(2, hotels.getCount());
        View booking = hotels.getChildAt(0);
        assertEquals("Dnipro Riverside Hotel", text(booking, R.id.tvHotelName));
        assertEquals("Double room, river view", text(booking, R.id.tvRoomName));
        // The stay from day 14 to day 17 gives 17 − 14 = 3 nights, shown at the end of the dates
        // text.
        assertTrue(text(booking, R.id.tvDates).endsWith("(3 Nights)"));
        assertEquals("Not confirmed yet", text(booking, R.id.tvStatus));
        // The stars layout holds one child per star, five here.
        assertEquals(5, ((ViewGroup) booking.findViewById(R.id.layoutStars)).getChildCount());

        // Tapping the check-in row starts HotelDetailsActivity with the hotel id and name as
        // extras.
        hotels.performItemClick(hotels.getChildAt(1), 1, hotels.getItemIdAtPosition(1));
        Intent hotel = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelDetailsActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals(5001L, hotel.getLongExtra("hotelId", 0));
        assertEquals("Dnipro Riverside Hotel", hotel.getStringExtra("name"));

        // all: Berlin (July), the breakfast (May), the summit (15 April), the booking (14 April),
        // her train (these days), the check-in (no date)
        ListView all = page(activities, "0");
        // The "all" tab, tag "0", merges events, the train and the two hotel rows into six rows.
        assertEquals(6, all.getCount());
        assertEquals("Berlin Product Week", text(all.getChildAt(0), R.id.tvEventName));
        assertEquals("Kyiv Tech Summit 2027", text(all.getChildAt(2), R.id.tvEventName));
        assertEquals("Double room, river view", text(all.getChildAt(3), R.id.tvRoomName));
        // the events this tab downloaded and stored keep their place on the map
        all.performItemClick(all.getChildAt(2), 2, all.getItemIdAtPosition(2));
        // The opened event's map latitude shows that the stored row kept its map data; 1e-6 is the
        // tolerance for the double comparison.
        assertEquals(50.455, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getMap().getMapLat(), 1e-6);
        // Tapping the booking row replaces the content with BookingDetailsFragment instead of
        // starting an activity, so a settle and a lookup by container id follow.
        all.performItemClick(all.getChildAt(3), 3, all.getItemIdAtPosition(3));
        AppStart.settle();
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        assertTrue(details instanceof BookingDetailsFragment);
        assertEquals("Dnipro Riverside Hotel", text(details.getView(), R.id.tvBookingHotelName));
    }

    /** Turned sideways, its own screen still reads the "all" tab again when the tab is shown. */
    @Test
    public void theAllTabIsReadAgainOnceTheScreenIsRecreated() throws Exception {
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // fragment found afterwards is the restored one.
        MyActivitiesActivity screen = Robolectric.buildActivity(MyActivitiesActivity.class).setup().recreate().get();
        AppStart.settle();
        MainScreen.awaitSaves();
        AppStart.settle();
        MyActivitiesFragment activities = (MyActivitiesFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_content);
        // The "all" count is recorded before the check-in, which adds one hotel row.
        int shown = page(activities, "0").getCount();
        HotelDetailsActivity hotel = checkInAtTheDniproRiverside();
        // Switching to another tab and back shows the "all" tab again, and that is when it must
        // read the store anew; the count then grows by exactly one.
        page(activities, "1");
        assertEquals(shown + 1, page(activities, "0").getCount());
        // checked out again, as the other tests expect her
        find((ViewGroup) hotel.getWindow().getDecorView(), CheckBox.class).performClick();
        AppStart.settle();
    }

    /**
     * Taps the drawer row, waits for the fragment and for any saves it starts, then returns the
     * fragment now in fragments_content.
     */
    private MyActivitiesFragment openMyActivity() throws Exception {
        row("My activity").performClick();
        AppStart.settle();
        MainScreen.awaitSaves();
        AppStart.settle();
        return (MyActivitiesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
    }

    /** Taps the tab and returns its page's list, laid out. */
    private ListView page(MyActivitiesFragment activities, String tab) throws Exception {
        ((TabHost) activities.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        AppStart.settle();
        // The tab tag doubles as the child fragment index, so tags "0" to "3" must follow the
        // order the pages were added; a tag that is not a number throws NumberFormatException.
        Fragment page = activities.getChildFragmentManager().getFragments().get(Integer.parseInt(tab));
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // Measuring and laying out at 400 by 1400 gives the list its row views, so getChildAt
        // returns them; without this the list has no children and the row reads fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1400);
        return list;
    }

    /** As in the hotels' tests: Kyiv from 14 to 17 April 2027, the Dnipro Riverside Hotel. */
    private static HotelDetailsActivity checkInAtTheDniproRiverside() throws Exception {
        // The filter's dates are saved before the hotel screen opens, so the check-in is for that
        // stay.
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(RuntimeEnvironment.getApplication());
        config.setDateFrom(april(14));
        config.setDateTo(april(17));
        config.save(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class)
                .putExtra("hotelId", 5001L)
                .putExtra("name", "Dnipro Riverside Hotel")
                .putExtra("hotelRating", 4.5f)
                .putExtra("lowRate", 2400.0)
                .putExtra("currencyCode", "UAH")
                .putExtra("city", "Kyiv");
        HotelDetailsActivity hotel = Robolectric.buildActivity(HotelDetailsActivity.class, intent).setup().get();
        AppStart.settle();
        // The first CheckBox found in the window is clicked; it opens a support AlertDialog, and
        // the dialog's positive button confirms the check-in.
        find((ViewGroup) hotel.getWindow().getDecorView(), CheckBox.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // Waits for the single history row that the check-in writes.
        awaitHotelHistory(1);
        return hotel;
    }

    private void checkInAndBookAtTheDniproRiverside() throws Exception {
        HotelDetailsActivity hotel = checkInAtTheDniproRiverside();
        // Book now opens the room list; the first room is chosen and the card fields are filled
        // before the booking is confirmed.
        hotel.findViewById(R.id.buttonBookNow).performClick();
        AppStart.settle();
        ListView rooms = (ListView) hotel.findViewById(R.id.listBookingRooms);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        ((EditText) hotel.findViewById(R.id.etBookingCardNumber)).setText("4111 1111 1111 1111");
        ((EditText) hotel.findViewById(R.id.etBookingCardMonth)).setText("12");
        ((EditText) hotel.findViewById(R.id.etBookingCardYear)).setText("30");
        ((EditText) hotel.findViewById(R.id.etBookingCardCvv)).setText("123");
        hotel.findViewById(R.id.btnBookingConfirm).performClick();
        AppStart.settle();
        // The booking adds a second history row to the one from the check-in.
        awaitHotelHistory(2);
        // Clears the activity starts queued by the hotel flow, so later getNextStartedActivity
        // calls see only the ones from the activity screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void awaitHotelHistory(int rows) throws Exception {
        // Every getHelper is balanced by releaseHelper in finally, even when the assertion fails.
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            // Polls every 50 ms for at most 100 rounds, about 5 seconds, and stops as soon as the
            // count reaches rows; the assertion then requires exactly rows, so an extra row fails
            // too.
            for (int i = 0; i < 100 && helper.getDao(HotelHistoryItem.class).countOf() < rows; i++) {
                Thread.sleep(50);
            }
            assertEquals(rows, helper.getDao(HotelHistoryItem.class).countOf());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private View row(String title) {
        // Finds a laid-out drawer row of main by its title and throws an AssertionError naming the
        // title when there is none.
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * clear() zeroes every field first, so the result is local midnight of that day with no time
     * left over from now; the month is the zero-based Calendar constant.
     */
    private static long april(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2027, Calendar.APRIL, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Depth-first search in child order. It returns the first child of the type, a matching
     * ViewGroup included, or null when none is found.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
