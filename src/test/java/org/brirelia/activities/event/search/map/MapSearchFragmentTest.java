/*
 * Tests the main screen's map search against BackendServer: pins for the events in the visible
 * region, an info window and cards that open the event screen, and the permission prompt when
 * location is denied. Each test builds a signed-in MainActivity through openMainScreen(), which
 * first grants or denies fine location, and then drives the map through EventsMap. Opening an
 * event is checked through the intent started for a result and the event that EventProxy holds as
 * open. After each test, MainScreen.awaitSaves() lets pending saves finish so that none runs into
 * the next test.
 */
package org.brirelia.activities.event.search.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer;

/**
 * The events on the map. The main screen's "Map" item shows MapSearchFragment in place of the
 * lists: pins for the events the server has in the visible region (asked for again when the user
 * moves the map), the company's coming events as cards below, and the event screen for a pin's
 * window or a card. The map needs the location permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MapSearchFragmentTest {

    /**
     * The camera target for the Lviv view; the next two positions are where tapPin expects markers
     * once that view has loaded.
     */
    private static final LatLng LVIV_CENTRE = new LatLng(49.8372, 24.0238);
    private static final LatLng LVIV_JAVA_MEETUP = new LatLng(49.8380, 24.0232);
    private static final LatLng AUTUMN_FORUM = new LatLng(49.8365, 24.0245);
    /**
     * Used both as a camera target and as the position where a pin is looked for.
     */
    private static final LatLng KYIV_TECH_SUMMIT = new LatLng(50.4550, 30.5965);

    /**
     * Set by openMainScreen(); the tests read views and started activities from it.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits for the main screen's pending saves, so none of them runs into the next test.
        MainScreen.awaitSaves();
    }

    @Test
    public void pinsShowTheRegionsEventsAndTheirWindowOpensTheEvent() throws Exception {
        EventsMap map = EventsMap.show(openMainScreen(true));

        // the user moves the map to the centre of Lviv: the events there are asked for and pinned
        map.moveTo(LVIV_CENTRE, 17);
        // Each pin's window shows the event's title and then its address; the second tap replaces
        // the first window.
        assertEquals(Arrays.asList("Lviv Java Meetup #48", "Kopernyka St 14, Lviv"), map.tapPin(LVIV_JAVA_MEETUP));
        assertEquals(Arrays.asList("Northwind Autumn Tech Forum", "Kopernyka St 17, Lviv"), map.tapPin(AUTUMN_FORUM));

        // Taps the window left open by the second pin, so the event that opens is that pin's
        // event, id 1006.
        map.tapInfoWindow();
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        // The request code shows that MainActivity started the event screen for a result.
        assertEquals(MainActivity.EVENT_DETAILS_RC, event.requestCode);
        assertEquals(1006, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());

        // the pins are those of the Lviv region's answer: while a window is open the map does
        // not reload, and in Kyiv, where the first answer had pinned three events, none is left
        map.moveTo(KYIV_TECH_SUMMIT, 17);
        // Null from tapPin means no marker lies at the summit's position after the move.
        assertNull(map.tapPin(KYIV_TECH_SUMMIT));
    }

    @Test
    public void cardsShowTheCompanysComingEventsAndATapOpensOne() throws Exception {
        EventsMap.show(openMainScreen(true));

        // The ViewPager below the map holds the company's event cards.
        ViewPager cards = (ViewPager) main.findViewById(R.id.bottonPartMap);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // company 3456's events from the device's store, the next one first
        assertEquals(4, cards.getAdapter().getCount());
        View first = cards.getChildAt(0);
        assertEquals("Kyiv Tech Summit 2027", ((TextView) first.findViewById(R.id.textViewCompany)).getText().toString());
        // Only the form of the days text is checked, because the number changes with the current
        // date.
        assertTrue(((TextView) first.findViewById(R.id.textViewDays)).getText().toString().matches("\\d+ days"));
        assertEquals("4 going", ((TextView) first.findViewById(R.id.textViewPeopleCount)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // A raw down and up at 100,20 on the pager lands on the first page's card and opens its
        // event.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 20, 0));
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        // The card opens the first card's event, 1001, not the 1006 opened from the pin's window.
        assertEquals(1001, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());
    }

    @Test
    public void withoutTheLocationPermissionTheMapAsksForIt() throws Exception {
        EventsMap map = EventsMap.show(openMainScreen(false));

        // With the permission denied, the map search fragment puts PermissionRequestFragment in
        // its container instead of the map.
        assertTrue(map.fragment().getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof PermissionRequestFragment);
        // The cards stay hidden as well.
        assertEquals(View.GONE, main.findViewById(R.id.bottonPartMap).getVisibility());
    }

    private MainActivity openMainScreen(boolean locationGranted) throws Exception {
        if (locationGranted) {
            // Permissions are set on the application before the activity is built, so they are
            // already in place when the screen starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // setup() takes the activity through create, start and resume; settle then lets its
        // startup requests finish.
        main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        MainScreen.awaitSaves();
        return main;
    }
}
