/*
 * Tests the event map that shows where an event's people are, and sharing the user's own position
 * with them. Setup signs in and builds MainActivity. Robolectric does not create bound services
 * itself, so setup also builds SendUserLocationGeoService by hand and registers its binder for
 * bindService, which lets the map's bind receive it. The tests reach the map either from the
 * drawer or from an explicit Intent, and they settle after each action. They check results through
 * the UserMarkerHolder singleton, the service's foreground state and the shadow LocationManager's
 * listeners. The tap helper converts a map coordinate to screen pixels through the map's
 * projection and sends a touch down/up pair there.
 */
package org.brirelia.event.user_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.atomic.AtomicReference;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.user_location.holder.UserMarkerHolder;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** The live map of an event's people, and sharing one's own position with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventUserLocationActivityTest {

    private MainActivity main;
    /**
     * Holds the service registered for binding, so the tests can inspect its foreground
     * notification through its shadow.
     */
    private ServiceController<SendUserLocationGeoService> service;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void openMainScreen() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        MainScreen.awaitSaves();
        // Drops activities started while signing in, so the next getNextStartedActivity call
        // returns the one the test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Android creates the service the map binds; Robolectric leaves that to the test
        service = Robolectric.buildService(SendUserLocationGeoService.class);
        // The binder comes from onBind(null) on the not yet created instance; create then runs
        // onCreate on that same instance, so the bound object and the created service are one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SendUserLocationGeoService.class), service.get().onBind(null));
        service.create();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void drawerMapShowsThePickedEventsPeopleAndOpensTheirProfile() throws Exception {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        // Only laid out drawer rows are scanned; rows without a title view are skipped, and every
        // row titled "Geolocation" is clicked.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && "Geolocation".contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        // The drawer click only records the Intent; the test builds the map activity from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EventUserLocationActivity.class.getName(), intent.getComponent().getClassName());
        EventUserLocationActivity map = Robolectric.buildActivity(EventUserLocationActivity.class, intent).setup().get();
        AppStart.settle();

        // no event yet: she picks one of hers that has not ended
        Dialog picker = ShadowDialog.getLatestDialog();
        // With no event in the Intent, the map opens a picker dialog; the row whose Event has the
        // wanted name is clicked through performItemClick with a freshly built view.
        ListView events = (ListView) picker.findViewById(R.id.list_view);
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            if ("Kyiv Tech Summit 2027".equals(((Event) events.getAdapter().getItem(i)).getName())) {
                events.performItemClick(events.getAdapter().getView(i, null, events), i, i);
            }
        }
        AppStart.settle();
        // The picked event's name becomes the action bar's subtitle.
        assertEquals("Kyiv Tech Summit 2027", map.getSupportActionBar().getSubtitle().toString());

        // Taras and Iryna shared their positions near the venue
        Marker taras = UserMarkerHolder.getInstance().getUserMarker("102");
        assertNotNull(taras);
        // User "102"'s marker is placed at latitude 50.4561, compared within 1e-6.
        assertEquals(50.4561, taras.getPosition().latitude, 1e-6);
        assertNotNull(UserMarkerHolder.getInstance().getUserMarker("103"));
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // The first tap on the marker opens its info window; a second tap on the same point, with
        // the window shown, starts the profile screen for that user.
        tap(mapView, taras.getPosition());
        assertTrue(taras.isInfoWindowShown());
        tap(mapView, taras.getPosition());
        Intent profile = shadowOf(map).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the user id as the string extra "key_profile_id".
        assertEquals("102", profile.getStringExtra("key_profile_id"));
    }

    @Test
    public void sharingSendsHerPositionToTheEventsPeople() throws Exception {
        // The permission and a last known network fix are set before the map is built, so sharing
        // has a position to send as soon as it is switched on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(50.4548);
        here.setLongitude(30.5971);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The shadow returns this fix, 50.4548 / 30.5971 with the current time, as the network
        // provider's last known location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // the event screen's "my geolocation" opens the map of the event she is checked in to
        Intent intent = new Intent(main, EventUserLocationActivity.class);
        // Passing EVENT_ID opens the map directly on event 1001 without the picker dialog.
        intent.putExtra("EVENT_ID", 1001L);
        EventUserLocationActivity map = Robolectric.buildActivity(EventUserLocationActivity.class, intent).setup().get();
        AppStart.settle();
        // The first click turns sharing on: her marker "101" appears at the fix's latitude and the
        // service posts a foreground notification.
        map.findViewById(R.id.locationBtn).performClick();
        AppStart.settle();

        Marker mine = UserMarkerHolder.getInstance().getUserMarker("101");
        assertNotNull(mine);
        assertEquals(50.4548, mine.getPosition().latitude, 1e-6);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // Taras, at the same event, sees her there
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        // The anonymous listener writes the response here; the test reads it after settling, once
        // the request has completed.
        final AtomicReference<JSONArray> people = new AtomicReference<>();
        RequestQueueUtil.addRequest(map, new UsersLocationJSONRequest(1001, UsersLocationJSONRequest.NO_FILTER_FROM, true,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        people.set(response);
                    }
                }, null));
        AppStart.settle();
        // The first entry is expected to be the sharing user, carrying the longitude 30.5971 of
        // the fix set above.
        JSONObject olena = people.get().getJSONObject(0);
        assertEquals("Olena", olena.getString("first_name"));
        assertEquals(30.5971, olena.getDouble("pos_lng_crnt"), 1e-6);

        // she stops sharing with the event
        map.findViewById(R.id.locationBtn).performClick();
        // A second click toggles sharing off: event "1001" leaves the allowed-event preference set
        // and the service stops being foreground.
        assertFalse(UserPreferences.getAllowedLocationEvent().contains("1001"));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Sharing asked for as soon as the service is made, while its location client still connects,
     * starts once the client has connected; the service's end ends the updates.
     */
    @Test
    public void sharingAskedWhileConnectingStartsWhenConnected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This instance is not the one registered for binding; onCreate is called directly, so
        // startLocationUpdates runs while the service's location client may still be connecting.
        SendUserLocationGeoService geo = Robolectric.buildService(SendUserLocationGeoService.class).get();
        geo.onCreate();
        geo.startLocationUpdates(1001);
        // Settling lets the client connect; only then are the notification and a location listener
        // expected.
        AppStart.settle();
        assertNotNull(shadowOf(geo).getLastForegroundNotification());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Destroying the service removes every location listener it registered.
        geo.onDestroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    private static void tap(MapView view, LatLng position) {
        // A one-element array lets the anonymous callback hand the GoogleMap back out.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling the main looper runs the map-ready callback; without this map[0] would still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        Point point = map[0].getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        // Down and up share one downTime and are 50 ms apart, which reads as a tap; both land 5 px
        // above the projected point of the position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
