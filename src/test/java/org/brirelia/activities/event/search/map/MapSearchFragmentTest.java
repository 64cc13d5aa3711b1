package org.brirelia.activities.event.search.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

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
 * B3: the events on the map. The main screen's "Map" item shows MapSearchFragment in place of the
 * lists: pins for the events the server has in the visible region (asked for again when the user
 * moves the map), the company's coming events as cards below, and the event screen for a pin's
 * window or a card. The map needs the location permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class MapSearchFragmentTest {

    private static final LatLng LVIV_CENTRE = new LatLng(49.8372, 24.0238);

    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void pinsShowTheRegionsEventsAndTheirWindowOpensTheEvent() throws Exception {
        openMap(true);
        GoogleMap map = map();

        // the user moves the map to the centre of Lviv: the events there are asked for and pinned
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LVIV_CENTRE, 17));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();

        assertEquals(Arrays.asList("Lviv Java Meetup #48", "Kopernyka St 14, Lviv"), tapPin(map, new LatLng(49.8380, 24.0232)));
        assertEquals(Arrays.asList("Northwind Autumn Tech Forum", "Kopernyka St 17, Lviv"), tapPin(map, new LatLng(49.8365, 24.0245)));

        tapInfoWindow();
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        assertEquals(101, event.requestCode);

        // the pins are those of the Lviv region's answer: while a window is open the map does
        // not reload, and in Kyiv, where the first answer had pinned three events, none is left
        LatLng summit = new LatLng(50.4550, 30.5965);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(summit, 17));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        assertNull(tapPin(map, summit));
        assertEquals(1006, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());
    }

    @Test
    public void cardsShowTheCompanysComingEventsAndATapOpensOne() throws Exception {
        openMap(true);

        ViewPager cards = (ViewPager) main.findViewById(R.id.bottonPartMap);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // company 3456's events from the device's store, the next one first
        assertEquals(4, cards.getAdapter().getCount());
        View first = cards.getChildAt(0);
        assertEquals("Kyiv Tech Summit 2027", ((TextView) first.findViewById(R.id.textViewCompany)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.textViewDays)).getText().toString().matches("\\d+ days"));
        assertEquals("4 going", ((TextView) first.findViewById(R.id.textViewPeopleCount)).getText().toString());

        long now = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 20, 0));
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        assertEquals(1001, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());
    }

    @Test
    public void withoutTheLocationPermissionTheMapAsksForIt() throws Exception {
        openMap(false);

        Fragment mapSearch = mapSearch();
        assertTrue(mapSearch.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof PermissionRequestFragment);
        assertEquals(View.GONE, main.findViewById(R.id.bottonPartMap).getVisibility());
    }

    /** Signs in, opens the main screen and taps its "Map" item. */
    private void openMap(boolean locationGranted) throws Exception {
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Intent intent = MainScreen.signIn();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppStart.settle();
        MainScreen.awaitSaves();

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_events_map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.settle();
        assertTrue(mapSearch().isVisible());
    }

    private Fragment mapSearch() {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        return home.getChildFragmentManager().findFragmentByTag("BaseEventFragment.map");
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) mapSearch().getChildFragmentManager().findFragmentById(R.id.fragmentMap);
    }

    private GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map[0]);
        return map[0];
    }

    /** Taps the pin at that place; returns the title and address its window shows, null without a pin. */
    private List<String> tapPin(GoogleMap map, LatLng position) {
        Point point = map.getProjection().toScreenLocation(position);
        View mapView = mapFragment().getView();
        tap(mapView, point.x, point.y - 5);
        View window = infoWindow();
        if (window == null) {
            return null;
        }
        return Arrays.asList(((TextView) window.findViewById(R.id.title)).getText().toString(),
                ((TextView) window.findViewById(R.id.snippet)).getText().toString());
    }

    private void tapInfoWindow() {
        View frame = (View) infoWindow().getParent();
        tap(frame, 5, 5);
    }

    /** The open info window: the view of custom_map_pieker on the map; null when none is open. */
    private View infoWindow() {
        ViewGroup mapView = (ViewGroup) mapFragment().getView();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View title = mapView.getChildAt(i).findViewById(R.id.snippet);
            if (title != null) {
                return (View) title.getParent().getParent();
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
