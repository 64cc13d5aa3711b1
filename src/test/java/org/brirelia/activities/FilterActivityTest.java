/*
 * Robolectric tests of FilterActivity, opened from a signed-in MainActivity and talking to
 * BackendServer, which is started once for the class. Before each test, openFilter grants fine
 * location, signs in, opens the filter through the menu and builds FilterActivity from the
 * captured Intent; after each, closeScreens waits for background saves and then tears both screens
 * down in reverse order. The tests cover applying a filter and feeding the result back to the main
 * screen, Locate me with a known location resolved through PlacesGeocoder, and Locate me with
 * every provider off. The helpers do what the framework would do on a device: bind
 * LocationService, let the city field's pause pass, and drive the date picker.
 */
package org.brirelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.search.map.EventsMap;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.model.LocationService;
import org.brirelia.transport.SearchCitiesEditView;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/**
 * The events filter. The main screen's "Filter" item opens FilterActivity: categories stored
 * on the device, the event's name, a city (typed, looked up on the server, or found by "Locate me"
 * through LocationService) and a date range. "Apply" hands the filter back, and the main screen
 * asks the server for the events within it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp", shadows = PlacesGeocoder.class)
public class FilterActivityTest {

    /**
     * The controllers are kept so closeScreens can run each screen's lifecycle to destroy.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<FilterActivity> filterController;
    private MainActivity main;
    /**
     * The captured request; its Intent identifies it again when the result is delivered through
     * receiveResult.
     */
    private ShadowActivity.IntentForResult filterRequest;
    private FilterActivity filter;

    @BeforeClass
    public static void backend() {
        // Started once, before any test signs in, since sign-in posts to it.
        BackendServer.start();
    }

    @Before
    public void openFilter() throws Exception {
        // Granted on the application's shadow before the screens start, so Locate me does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mainController = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup();
        main = mainController.get();
        AppStart.settle();
        // Saves the main screen starts while loading finish before the menu is used.
        MainScreen.awaitSaves();

        // clickMenuItem returns false when nothing handles the item, so this checks that the main
        // screen reacts to the filter item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_events_filter));
        filterRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), filterRequest.intent.getComponent().getClassName());
        // Clears the starts recorded so far, so later reads of started activities, such as the
        // settings check, see only new ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Built from the exact Intent the main screen sent, so any extras it carries reach
        // FilterActivity.
        filterController = Robolectric.buildActivity(FilterActivity.class, filterRequest.intent).setup();
        filter = filterController.get();
        AppStart.settle();
    }

    @After
    public void closeScreens() throws Exception {
        // Waits for the saves before destroying anything, so no save thread is still writing when
        // the screens and the database close.
        MainScreen.awaitSaves();
        // the screens leave the app's EventBus, as Android stops them
        filterController.pause().stop().destroy();
        // Filter first, then main: the reverse of the order in which they were opened.
        mainController.pause().stop().destroy();
    }

    @Test
    public void theFilterNarrowsTheEventsOfTheMainScreen() throws Exception {
        ListView list = (ListView) filter.findViewById(R.id.listView);
        // the header with the fields, then the stored categories
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Meetups", ((Category) list.getAdapter().getItem(2)).getName());
        // Clicks the row with its own view, position and id, as a tap would; this is the only
        // category expected in the result.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));

        ((EditText) filter.findViewById(R.id.search_field)).setText("java");
        // she types "Lv" and picks Lviv from the names the server found, which drop down under the
        // field (on a device, once its list changes; here the test opens it)
        typeCity("Lv");
        SearchCitiesEditView city = (SearchCitiesEditView) filter.findViewById(R.id.location_search_view);
        city.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).performItemClick(0);
        // performItemClick(0) picks the first suggestion, and the field then shows that city's
        // name.
        assertEquals("Lviv", city.getText().toString());
        // Calendar months count from 0, so MARCH is 2 while the field shows month 03, with the day
        // first, as the assertions below expect.
        pickDate(R.id.from, 2027, Calendar.MARCH, 1);
        pickDate(R.id.to, 2027, Calendar.MARCH, 31);
        assertEquals("01/03/2027", ((TextView) filter.findViewById(R.id.from)).getText().toString());
        assertEquals("31/03/2027", ((TextView) filter.findViewById(R.id.to)).getText().toString());

        // The accept item finishes the screen with RESULT_OK and extras holding the query, the
        // chosen city's index and the selected categories.
        shadowOf(filter).clickMenuItem(R.id.action_accept);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("java", result.getStringExtra(FilterActivity.SEARCH_QUERY));
        // 2 is the same value city.getCity().getId() yields for Lviv in the Locate me test.
        assertEquals(2, result.getLongExtra(FilterActivity.SEARCH_CITY_INDEX, -1));
        @SuppressWarnings("unchecked")
        List<Category> categories = (List<Category>) result.getSerializableExtra(FilterActivity.SEARCH_CATEGORY_LIST);
        assertEquals("Meetups", categories.get(0).getName());
        assertEquals(1, categories.size());

        // back on the main screen, the events are asked for within the filter: in Lviv the map
        // pins the Java meetup of March, not the forum of October next to it
        shadowOf(main).receiveResult(filterRequest.intent, Activity.RESULT_OK, result);
        AppStart.settle();
        EventsMap map = EventsMap.show(main);
        // tapPin answers with a pin's two lines at a point, or null where there is none.
        map.moveTo(new LatLng(49.8372, 24.0238), 17);
        assertEquals(Arrays.asList("Lviv Java Meetup #48", "Kopernyka St 14, Lviv"), map.tapPin(new LatLng(49.8380, 24.0232)));
        assertNull(map.tapPin(new LatLng(49.8365, 24.0245)));
    }

    @Test
    public void locateMeFillsInTheCityOfTheDevicesPlace() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(49.8419);
        here.setLongitude(24.0315);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // This address lies about 0.28 km from the device's fix, well inside PlacesGeocoder's 50
        // km, so it is the geocoder's answer.
        Address lviv = new Address(Locale.US);
        lviv.setLatitude(49.8397);
        lviv.setLongitude(24.0297);
        lviv.setLocality("Lviv");
        lviv.setCountryName("Ukraine");
        PlacesGeocoder.addPlace(lviv);

        clickLocateMe();

        SearchCitiesEditView city = (SearchCitiesEditView) filter.findViewById(R.id.location_search_view);
        assertEquals("Lviv", city.getText().toString());
        // The geocoder's Address carries no city id, so the id 2 comes from the screen's own city
        // data, matched by the locality.
        assertEquals(2, city.getCity().getId());
        // The progress bar shown by the tap is hidden again once the city is found.
        assertEquals(View.GONE, filter.findViewById(R.id.taxi_progress_bar).getVisibility());
        assertEquals(49.8419, UserPreferences.getLatitude(), 1e-6);
        // The stored current city is the locality in upper case.
        assertEquals("LVIV", UserPreferences.getCurrentCity());
    }

    @Test
    public void locateMeWithTheLocationOffOffersTheSettings() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With all three providers off no location can be had, and the screen offers the settings
        // instead.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }

        clickLocateMe();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, filter.findViewById(R.id.taxi_progress_bar).getVisibility());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper; idling runs it
        // before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Taps "Locate me": the screen binds LocationService, which Android creates for the binding
     * (Robolectric leaves that to the test).
     */
    private void clickLocateMe() throws Exception {
        // Built but not created: onBind is called on the fresh object only to get the binder that
        // the bind will receive.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class);
        // Robolectric hands this binder to any bindService call naming LocationService's
        // component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class), service.get().onBind(null));
        filter.findViewById(R.id.locationBtn).performClick();
        // The bar appears right after the tap, while the screen is still waiting for the service.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.taxi_progress_bar).getVisibility());
        // The service is created only after the tap, so the screen's binding is already in place
        // when it starts working.
        service.create();
        AppStart.settle();
    }

    /** Types the city's name; the field looks it up on the server after a short pause. */
    private void typeCity(String name) throws Exception {
        ((SearchCitiesEditView) filter.findViewById(R.id.location_search_view)).setText(name);
        // Moves the main looper's clock 500 ms, past the field's pause before it looks the name
        // up; settle then lets the server's answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStart.settle();
    }

    private void pickDate(int field, int year, int month, int day) {
        // The click opens a DatePickerDialog; idling lets it show before it is fetched as the
        // latest dialog.
        filter.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker as a user would; the positive button then reports the date to the
        // screen, and the idle that follows runs that work.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
