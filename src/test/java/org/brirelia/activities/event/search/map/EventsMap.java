/*
 * A test helper that drives the main screen's events map through its views and through the
 * GoogleMap the map fragment hands back. show() taps the Map menu item and runs two seconds of
 * posted work on the main looper, so the delayed region request fires; moveTo() moves the camera
 * and idles one second for the reload. Taps on pins and on the window are raw down and up touch
 * events sent to the map's view. After a tap, the helper searches the map view's children for the
 * info window's layout. Every lookup goes through fragment() and mapFragment(), so the helper
 * relies on the home fragment keeping the map fragment under its tag.
 */
package org.brirelia.activities.event.search.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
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
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;

/**
 * What a user does on the main screen's events map, for the tests: show it, move it, tap a pin
 * and the window it opens.
 */
public final class EventsMap {

    /**
     * The activity whose fragment manager every lookup starts from.
     */
    private final MainActivity main;

    private EventsMap(MainActivity main) {
        this.main = main;
    }

    /** Taps the main screen's "Map" item and waits until the map has asked for its region's events. */
    public static EventsMap show(MainActivity main) throws Exception {
        // clickMenuItem returns false when no item with that id is handled, so the test fails here
        // rather than later at the fragment lookup.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_events_map));
        // idleFor advances the main looper's clock, which runs delayed callbacks such as the map's
        // region request; settle then waits for that request to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.settle();
        EventsMap map = new EventsMap(main);
        assertTrue(map.fragment().isVisible());
        return map;
    }

    /** The user moves the map there; the map asks for the new region's events a second later. */
    public void moveTo(LatLng place, float zoom) throws Exception {
        // moveCamera changes the camera at once, but the region request after it is delayed, hence
        // the one-second idle.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(place, zoom));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
    }

    /** Taps the pin at that place; returns the title and address its window shows, null without a pin. */
    public List<String> tapPin(LatLng position) {
        // Projects the pin's coordinates to screen pixels, so the touch lands where the marker is
        // drawn.
        Point point = map().getProjection().toScreenLocation(position);
        tap(mapFragment().getView(), point.x, point.y - 5);
        View window = infoWindow();
        // No info window opened, so no marker was hit at that point.
        if (window == null) {
            return null;
        }
        return Arrays.asList(((TextView) window.findViewById(R.id.title)).getText().toString(),
                ((TextView) window.findViewById(R.id.snippet)).getText().toString());
    }

    public void tapInfoWindow() {
        // Dispatches the tap to the info window's parent view at a point just inside its top-left
        // corner; a window must already be open, or infoWindow() returns null and this throws.
        tap((View) infoWindow().getParent(), 5, 5);
    }

    public MapSearchFragment fragment() {
        // The home fragment in fragments_content holds the map search fragment as a child under
        // the tag BaseEventFragment.map.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        return (MapSearchFragment) home.getChildFragmentManager().findFragmentByTag("BaseEventFragment.map");
    }

    private SupportMapFragment mapFragment() {
        return (SupportMapFragment) fragment().getChildFragmentManager().findFragmentById(R.id.fragmentMap);
    }

    private GoogleMap map() {
        // A one-element array lets the anonymous callback store the map, because a captured local
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling the main looper delivers the callback if it was posted; the assert fails if the
        // map still has not been handed over after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map[0]);
        return map[0];
    }

    /** The open info window: the view of custom_map_pieker on the map; null when none is open. */
    private View infoWindow() {
        // The info window is added as a child of the map's view; its snippet sits two levels below
        // the window's root, hence the two getParent calls.
        ViewGroup mapView = (ViewGroup) mapFragment().getView();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View snippet = mapView.getChildAt(i).findViewById(R.id.snippet);
            if (snippet != null) {
                return (View) snippet.getParent().getParent();
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time and the up comes 50 ms later, so the pair reads as a
        // single short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the handlers posted by the touch before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
