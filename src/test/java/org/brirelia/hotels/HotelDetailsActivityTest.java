/*
 * Opens HotelDetailsActivity with the extras a hotel search sends and checks what it shows and how
 * it reacts. The setup stores the search dates in HotelsFilterConfig before building the activity,
 * because the guest dates and the check-in dialog are read from them. The tests read the views,
 * tap the photos to reach the gallery, and open the guests and events dialogs. They also tick the
 * check-in box, which changes the guest count and writes or deletes a row in the hotel history
 * table on another thread. After each test, awaitSaves waits for pending saves.
 */
package org.brirelia.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.Calendar;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.hotels.fragments.HotelDetailsFragment;
import org.brirelia.hotels.fragments.HotelGalleryFragment;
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
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * A hotel the search list opened (the Intent HotelsFragment sends), for the stay of the Kyiv
 * Tech Summit: details, map, guests, events nearby, and the user checking in and out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HotelDetailsActivityTest {

    /**
     * The activity under test, built fresh by openHotel before each test.
     */
    private HotelDetailsActivity hotel;

    /**
     * Starts the backend that answers the hotel's details, guests and events requests.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Olena signed in and searched Kyiv from 14 to 17 April 2027; she taps the first hotel. */
    @Before
    public void openHotel() throws Exception {
        MainScreen.signIn();
        // The dates are saved before the activity is built, since the activity reads the config
        // when it starts.
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(RuntimeEnvironment.getApplication());
        config.setDateFrom(day(2027, Calendar.APRIL, 14));
        config.setDateTo(day(2027, Calendar.APRIL, 17));
        config.save(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class)
                .putExtra("hotelId", 5001L)
                .putExtra("name", "Dnipro Riverside Hotel")
                .putExtra("hotelRating", 4.5f)
                .putExtra("lowRate", 2400.0)
                .putExtra("currencyCode", "UAH")
                .putExtra("roomsCount", 4f)
                .putExtra("thumb", "https://api2.eventhub.example/media/hotels/5001-thumb.jpg")
                .putExtra("city", "Kyiv");
        // setup runs the activity through create, start and resume; settle then waits for the
        // hotel's network answers to reach the views.
        hotel = Robolectric.buildActivity(HotelDetailsActivity.class, intent).setup().get();
        AppStart.settle();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits for database writes still running, so they do not carry over into the next test.
        MainScreen.awaitSaves();
    }

    @Test
    public void showsTheHotelItsGuestsAndEventsNearby() throws Exception {
        assertEquals("Dnipro Riverside Hotel", hotel.getSupportActionBar().getTitle().toString());
        // The extras decide the header: lowRate 2400.0 is shown as "2400" with no decimals, and
        // roomsCount 4f as "4".
        assertEquals("FROM 2400 UAH", text(R.id.tvPrice));
        assertEquals("4 ROOMS LEFT", text(R.id.tvRoomsLeft));
        // A hotelRating of 4.5 gives five children in the star row, so the half star takes a view
        // of its own.
        assertEquals(5, ((LinearLayout) hotel.findViewById(R.id.layoutStars)).getChildCount());
        assertTrue(text(R.id.hotelDescription).startsWith("A modern hotel on the left bank"));
        // internet, business centre, fitness, restaurant, breakfast
        assertEquals(5, ((LinearLayout) hotel.findViewById(R.id.hodelFeatureLayout)).getChildCount());
        HotelDetailsFragment details = (HotelDetailsFragment) hotel.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_content);
        ((SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.fragmentMapHome))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        assertEquals(50.4512, map.getCameraPosition().target.latitude, 1e-6);
                        assertEquals(30.5890, map.getCameraPosition().target.longitude, 1e-6);
                    }
                });

        // a tap on the photos opens the gallery
        View photos = hotel.findViewById(R.id.hotelpageadapter);
        // The down and up events are one pixel apart within 10 ms, so the photo view takes them as
        // a tap, not a swipe.
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 101, 100, 0));
        // Idling runs the fragment transaction the tap queued before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hotel.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof HotelGalleryFragment);
        // The gallery opens at the first of three photos, with that photo's caption.
        assertEquals("1 / 3", text(R.id.tvGalleryCounter));
        assertEquals("Lobby", text(R.id.tvGalleryCaption));
        // Going back returns the container to the details fragment, whose views the rest of the
        // test reads.
        hotel.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Taras stays there during the summit
        assertEquals("1", text(R.id.guestsCount));
        hotel.findViewById(R.id.guests).performClick();
        AppStart.settle();
        // The latest dialog is the guests list the click opened; it is cast to the support
        // AlertDialog to reach its ListView.
        ListView guests = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the first row straight from the adapter, with no recycled view, to read its
        // texts.
        View row = guests.getAdapter().getView(0, null, guests);
        assertEquals("Taras Melnyk", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The guest's dates match the search dates stored in the setup.
        assertEquals("14 APRIL 2027 - 17 APRIL 2027", ((TextView) row.findViewById(R.id.dates)).getText().toString());
        // Clicking the row starts the guest's profile with the user id 102 as key_profile_id.
        guests.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(hotel).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("key_profile_id"));

        // the summit is a few hundred metres away
        assertEquals("1", text(R.id.eventsCount));
        hotel.findViewById(R.id.events).performClick();
        AppStart.settle();
        ListView events = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each event item is a string that starts with the event's name and a line break.
        assertTrue(((String) events.getAdapter().getItem(0)).startsWith("Kyiv Tech Summit 2027\n"));
    }

    @Test
    public void checkingInAndOutChangesTheGuestsAndTheStoredHistory() throws Exception {
        // The check-in box has no id to look up, so it is found as the first CheckBox in the
        // window's view tree.
        CheckBox here = find((ViewGroup) hotel.getWindow().getDecorView(), CheckBox.class);
        here.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check-in dialog shows the search's start date from the setup.
        assertEquals("Wed, 14 Apr 2027", ((TextView) dialog.findViewById(R.id.tvCheckinInDate)).getText().toString());
        // Confirming sends the check-in; settle lets the answer update the counts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        // Checking in adds this user to the guests, so the count goes from 1 to 2 and the note
        // about other check-ins appears.
        assertEquals("2", text(R.id.guestsCount));
        assertTrue(here.isChecked());
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.tvAnotheCheckins).getVisibility());
        List<HotelHistoryItem> history = awaitHistory(1);
        assertEquals("Dnipro Riverside Hotel", history.get(0).getHotelName());
        assertEquals("Kyiv", history.get(0).getCity());

        // A second click on the ticked box checks out with no dialog, undoing both the count and
        // the stored history row.
        here.performClick();
        AppStart.settle();
        assertEquals("1", text(R.id.guestsCount));
        assertEquals(View.GONE, hotel.findViewById(R.id.tvAnotheCheckins).getVisibility());
        awaitHistory(0);
    }

    /** The hotel history rows once the save or delete thread has written them. */
    private List<HotelHistoryItem> awaitHistory(int rows) throws Exception {
        // The helper is taken per call and released in the finally, so a failed assert still pairs
        // getHelper with releaseHelper.
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            Dao<HotelHistoryItem, ?> dao = helper.getDao(HotelHistoryItem.class);
            // Polls up to 100 times at 50 ms intervals until the table holds the expected number
            // of rows; the assert below fails if it never does.
            for (int i = 0; i < 100 && dao.countOf() != rows; i++) {
                Thread.sleep(50);
            }
            List<HotelHistoryItem> items = dao.queryForAll();
            assertEquals(rows, items.size());
            return items;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    private String text(int id) {
        return ((TextView) hotel.findViewById(id)).getText().toString();
    }

    private static long day(int year, int month, int dayOfMonth) {
        // clear resets every field, including the time of day, so the result is local midnight of
        // the given day; month is zero-based, as Calendar.APRIL expects.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        // A depth-first search that checks each child before descending into it, returning the
        // first view of the given type, or null when the tree has none.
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
