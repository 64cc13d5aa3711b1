/*
 * Exercises the ride board of MainTaxiActivity under Robolectric, with PlacesGeocoder installed as
 * a shadow and BackendServer started once for the class. Each test seeds places and a last known
 * GPS fix through the LocationManager shadow, signs in through MainScreen and builds the activity.
 * It then reads the board fragment in R.id.fragments_content and the child fragments the board
 * adds by tag. MainScreen.awaitSaves() runs after every test so saves started by one test are done
 * before the next. awaitRides is package-visible because OrderTaxiActivityTest uses it to wait for
 * rides that arrive from a background thread.
 */
package org.brirelia.taxi.activity;

import static org.brirelia.PlacesGeocoder.address;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;


import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.taxi.dialog.CallTaxiDialog;
import org.brirelia.taxi.utility.contract.CallTaxiContract;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The drawer's Taxi opens the ride board; the pickup comes from the device's position, the
 * destination from the saved home address; "Individual taxi" lists the city's taxi services with
 * the fare of the route (calling one first asks for the call permission), and one is ordered online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class MainTaxiActivityTest {

    /**
     * JUnit makes a new instance for each test method, so this initializer reads the application
     * of the current test's run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Runs after each test, whether it passed or failed, so the next test never starts while a
        // save from this one is pending.
        MainScreen.awaitSaves();
    }

    @Test
    public void individualTaxiIsOrderedOnlineFromTheBoard() throws Exception {
        // Both places are registered so the geocoder can turn the device fix into the pickup text
        // asserted below, and can also resolve the home address.
        PlacesGeocoder.addPlace(address("Rynok Sq 1", "Lviv", 49.8419, 24.0316));
        PlacesGeocoder.addPlace(address("Lviv Airport", "Lviv", 49.8125, 23.9561));
        // The permission and the fix are set before the activity is built, because the board fills
        // the pickup while it starts up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.8419);
        here.setLongitude(24.0316);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The home address and its coordinates are stored as strings. The home row of the places
        // popup later fills the destination from them.
        UserPreferences.setHomeAddress("Lviv Airport, Lviv");
        UserPreferences.setHomeAddressLat("49.8125");
        UserPreferences.setHomeAddressLng("23.9561");

        // MainScreen.signIn() returns the intent MainActivity is built with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // Robolectric only records the intent from the drawer click. The test checks its target
        // and then builds MainTaxiActivity from that same intent by hand.
        row(main, "Taxi").performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTaxiActivity.class.getName(), intent.getComponent().getClassName());
        MainTaxiActivity taxi = Robolectric.buildActivity(MainTaxiActivity.class, intent).setup().get();
        AppStart.settle();
        AppStart.settle();

        Fragment board = taxi.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        assertTrue(board instanceof BoardTaxiFragment);
        View view = board.getView();
        // the pickup is where the device is; the seeded Lviv ride starts near it
        assertEquals("Rynok Sq 1, Lviv", text(view, R.id.from_edit_text_view));
        assertTrue(text(view, R.id.date_taxi_text_view).matches("\\d{1,2}/\\d{1,2}/\\d{4}"));
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        // Exactly one row: the only seeded ride near the fix, as the comment above says.
        assertEquals(1, rides.getAdapter().getCount());

        // the destination: the saved home address, from the places popup
        view.findViewById(R.id.get_second_location_btn).performClick();
        // getLatestPopupWindow returns the popup the button has just shown; its home row is then
        // clicked inside its content view.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.home_address_row).performClick();
        assertEquals("Lviv Airport, Lviv", text(view, R.id.destination_text_view));

        // ButterKnife takes the next click once the main looper has run
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.call_individual_taxi_btn).performClick();
        AppStart.settle();
        // The order form is a child fragment of the board, so it is looked up in the board's child
        // manager by tag, not in the activity's manager.
        OrderTaxiFragment order = (OrderTaxiFragment) board.getChildFragmentManager()
                .findFragmentByTag(OrderTaxiFragment.FRAGMENT_TAG);
        assertNotNull(order);
        ListView services = (ListView) order.getView().findViewById(R.id.taxi_services_list);
        assertEquals(1, services.getAdapter().getCount());
        // populateItems lays out the ListView's rows from its adapter, which an unmeasured view
        // would otherwise leave without children, so getChildAt(0) returns a real row.
        shadowOf(services).populateItems();
        View optimal = services.getChildAt(0);
        assertEquals("Optimal Taxi", text(optimal, R.id.taxi_service_name));
        // Lviv's fare of the service (Kyiv's is another): 45 + 8 per km of the 6.3 km between the two points
        assertEquals("96", text(optimal, R.id.taxi_service_ride_cost));

        // "Call" lists the service's numbers; without the call permission a number asks for it
        optimal.findViewById(R.id.call_service_btn).performClick();
        // Runs the tasks posted to the main looper so the number dialog has been added before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView numbers = (ListView) ((CallTaxiDialog) order.getChildFragmentManager()
                .findFragmentByTag(CallTaxiDialog.FRAGMENT_TAG)).getView().findViewById(R.id.list_view);
        // performItemClick with a null view picks the first number. This test never granted
        // CALL_PHONE, so the app asks for it instead.
        numbers.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the request on the activity, so the test checks what was asked for
        // without anyone answering it.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(taxi).getLastRequestedPermission().requestedPermissions);

        // the profile's phone is written with spaces, and the order takes it
        // the ride screen binds its two location services, which Android creates for the binding
        bindable(GetPassengersLocationServices.class, Robolectric.buildService(GetPassengersLocationServices.class).create().get());
        bindable(SendUserLocationGeoService.class, Robolectric.buildService(SendUserLocationGeoService.class).create().get());
        optimal.findViewById(R.id.order_online_service).performClick();
        AppStart.settle();
        AppStart.settle();
        // the ride waits for the service's car, and its screen opens over the board
        Fragment ride = board.getChildFragmentManager().findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
        assertNotNull(ride);
        assertEquals("Lviv Airport, Lviv", text(ride.getView(), R.id.place_to));
        // getHelper is paired with releaseHelper right after the single read, which keeps
        // ORMLite's use count for the helper balanced.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // The id comes from the ride fragment's arguments, so the stored row being checked is the
        // one the screen shows.
        TaxiRide stored = db.getTaxiRideDao().queryForId(ride.getArguments().getLong(CallTaxiContract.RIDE_ID));
        OpenHelperManager.releaseHelper();
        assertEquals("Optimal Taxi", stored.getTaxiServiceName());
        assertEquals("96", stored.getCost());
        // The stored status must be the waiting state described in the comment above.
        assertEquals(CallTaxiContract.TAXI_STATUS_WEIT, stored.getStatus());
    }

    /** Without a pickup the ride is not created: the board marks the empty field. */
    @Test
    public void aRideWithoutAPickupIsNotCreated() throws Exception {
        // This test sets no fix and no places, so the pickup field is left empty when the board
        // starts.
        MainScreen.signIn();
        AppStart.settle();
        MainTaxiActivity taxi = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(app, MainTaxiActivity.class)).setup().get();
        AppStart.settle();
        View view = taxi.getSupportFragmentManager().findFragmentById(R.id.fragments_content).getView();
        Fragment board = taxi.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        // The group button opens the same OrderTaxiFragment tag as the individual order, as a
        // child of the board.
        view.findViewById(R.id.call_group_taxi_btn).performClick();
        AppStart.settle();
        View form = board.getChildFragmentManager().findFragmentByTag(OrderTaxiFragment.FRAGMENT_TAG).getView();
        ((EditText) form.findViewById(R.id.cost)).setText("100");
        // Only the cost is filled in, so the missing pickup is the only thing the check can
        // reject.
        form.findViewById(R.id.create_ride_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is compared with the app's own string resource, so the test follows that
        // resource rather than a literal.
        assertEquals(app.getString(R.string.not_all_fields_entered), ShadowToast.getTextOfLatestToast());
        TextView from = (TextView) view.findViewById(R.id.from_edit_text_view);
        assertEquals("Enter an address", from.getHint().toString());
        // The empty pickup field shows its hint and takes the focus.
        assertTrue(from.hasFocus());
    }

    /**
     * Finding rides: the board lists the rides that start within reach of the pickup (the
     * device's position); with no pickup (swapped with the empty destination) it lists the rides
     * of the pickup's city.
     */
    @Test
    public void theBoardFindsRidesAroundThePickupAndInItsCity() throws Exception {
        // a newly started app holds no ride being set up (another test's ride stays in the holder)
        TaxiRideHolder.setTaxiRide(null);
        PlacesGeocoder.addPlace(address("Khreshchatyk St 22", "Kyiv", 50.4474, 30.5223));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4474);
        here.setLongitude(30.5223);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainScreen.signIn();
        MainTaxiActivity taxi = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(app, MainTaxiActivity.class)).setup().get();
        AppStart.settle();
        View view = taxi.getSupportFragmentManager().findFragmentById(R.id.fragments_content).getView();
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        // Rows are read in adapter order. The two pickups differ only by a comma, so each row
        // shows its own ride's pickup text.
        awaitRides(rides, 2);
        assertEquals("Khreshchatyk St 22, Kyiv", text(rides.getAdapter().getView(0, null, rides), R.id.place_from));
        assertEquals("Khreshchatyk St, 22, Kyiv", text(rides.getAdapter().getView(1, null, rides), R.id.place_from));

        // The looper is run before the swap click, as it is before the earlier click, so the click
        // is taken.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.ivSwapPlaces).performClick();
        // After the swap the pickup is empty and the board lists the city's rides: three of them,
        // the second starting elsewhere in the city.
        awaitRides(rides, 3);
        assertEquals("Brovarskyi Ave 15, Kyiv", text(rides.getAdapter().getView(1, null, rides), R.id.place_from));
    }

    /** The board lists the rides the server sent on a thread of its own, then on the main thread. */
    static void awaitRides(ListView rides, int count) throws Exception {
        // Polls up to 40 rounds, 250 ms apart, about ten seconds in all. Each round settles so
        // that rides posted from the server thread reach the adapter. The assert after the loop
        // reports the last count if it never matched.
        for (int i = 0; i < 40 && rides.getAdapter().getCount() != count; i++) {
            Thread.sleep(250);
            AppStart.settle();
        }
        assertEquals(count, rides.getAdapter().getCount());
    }

    /**
     * Registers the binder of a created service for an intent naming the type, so a later
     * bindService for that component connects to this instance.
     */
    private void bindable(Class<?> type, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * under the parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Scans only the drawer rows currently laid out as RecyclerView children, so a row that is not
     * laid out fails with AssertionError. contentEquals compares characters, so a styled label
     * still matches its title.
     */
    private static View row(MainActivity main, String title) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
