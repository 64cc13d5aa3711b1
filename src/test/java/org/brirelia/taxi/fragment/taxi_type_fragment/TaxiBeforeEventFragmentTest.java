/*
 * Runs the event screen's "Taxi to the event" action end to end under Robolectric. The test adds
 * two geocoder places and a last known device position, opens the event screen and taps the action
 * cell. It checks the board's destination, pickup and ride list. It then fills the group-ride
 * order form, creates the ride and reads the stored ride back through ORMLite. The screen field is
 * shared with close, which shuts it after each test. The static helpers hereIs and tap work only
 * on what is passed in or on the Robolectric application, so other tests can call them. After each
 * click, AppStart.settle runs so the work the click starts has finished before anything is
 * asserted.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.brirelia.PlacesGeocoder.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;


import org.brirelia.AppStart;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.contract.CallTaxiContract;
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
 * "Taxi to the event" in the action grid of the event's screen: the board goes to the venue an
 * hour before the event starts and lists the rides to it; a group ride to the event is set up there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiBeforeEventFragmentTest {

    /**
     * Application context, used both to register service binders and to open the database helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned inside the test; close dereferences it after every test.
     */
    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        // Runs once for the class, before any test, so the event screen and the taxi board have a
        // backend to load from.
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        // Shuts the event screen after each test so the next one opens a fresh screen.
        screen.close();
    }

    @Test
    public void aGroupRideToTheEventIsSetUpFromItsScreen() throws Exception {
        // Registered with the PlacesGeocoder shadow, so each point resolves to a street and a
        // city; the board shows them joined as "street, city".
        PlacesGeocoder.addPlace(address("Brovarskyi Ave 15", "Kyiv", 50.455, 30.5965));
        PlacesGeocoder.addPlace(address("Lva Tolstoho Sq", "Kyiv", 50.4393, 30.5165));
        // Must run before the screen opens, because the board takes the pickup from the last known
        // position when it appears.
        hereIs(50.4393, 30.5165);
        screen = EventScreen.open("Kyiv Tech Summit 2027");

        // tap returns only after its loads have settled, so the board's views are already filled
        // when read here.
        TaxiBeforeEventFragment board = tap(screen.activity(), "Taxi to the event", TaxiBeforeEventFragment.class);
        View view = board.getView();
        // to the venue, an hour before the summit starts; the pickup is where the device is
        assertEquals("Brovarskyi Ave 15, Kyiv", text(view, R.id.destination_text_view));
        assertEquals("Lva Tolstoho Sq, Kyiv", text(view, R.id.from_edit_text_view));
        // the seeded ride to the summit (the one from it is not listed)
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        // Exactly one row, so the ride away from the event is filtered out and only the one to it
        // remains.
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(501, ((TaxiRide) rides.getAdapter().getItem(0)).getId());

        // Drains tasks posted to the main looper, so the button is clicked on a board whose posted
        // setup has already run.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.call_group_taxi_btn).performClick();
        AppStart.settle();
        // The order form is a child fragment of the board, not of the activity, so it is looked up
        // in the board's child manager.
        OrderTaxiFragment order = (OrderTaxiFragment) board.getChildFragmentManager()
                .findFragmentByTag(OrderTaxiFragment.FRAGMENT_TAG);
        View form = order.getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.order_group_panel).getVisibility());
        ((EditText) form.findViewById(R.id.phone_number)).setText("+380672143381");
        ((EditText) form.findViewById(R.id.cost)).setText("160");
        // Creating the ride binds these two services, and Robolectric resolves no bindService by
        // itself. Registering each service's own binder first lets the bind succeed and reach a
        // created instance.
        bindable(GetPassengersLocationServices.class, Robolectric.buildService(GetPassengersLocationServices.class).create().get());
        bindable(SendUserLocationGeoService.class, Robolectric.buildService(SendUserLocationGeoService.class).create().get());
        form.findViewById(R.id.create_ride_btn).performClick();
        // Settled twice, so work queued while the first pass ran has also finished before the ride
        // fragment is looked up.
        AppStart.settle();
        AppStart.settle();

        Fragment ride = board.getChildFragmentManager().findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
        assertNotNull(ride);
        // OpenHelperManager counts references, so this getHelper is paired with the releaseHelper
        // two lines below.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // The group ride fragment carries the stored ride's local id in its arguments under
        // CallTaxiContract.RIDE_ID.
        TaxiRide stored = db.getTaxiRideDao().queryForId(ride.getArguments().getLong(CallTaxiContract.RIDE_ID));
        OpenHelperManager.releaseHelper();
        assertEquals(1001, stored.getObjId());
        // The cost is stored as the string typed into the form, not as a number.
        assertEquals("160", stored.getCost());
        assertEquals(3, stored.getPassengerCount());
        assertEquals(1, stored.getObjType());
    }

    /** The device's last known position, which the board takes for the pickup. */
    static void hereIs(double lat, double lng) {
        // The permission is granted first, or location lookups in the app would be refused under
        // Robolectric.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Stamped with the current time so the fix counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Taps the cell of the event screen's action grid with that title, and returns the board it
     * opens once its loads have answered.
     */
    static <T extends Fragment> T tap(EventDetailsActivity activity, String title, Class<T> type) throws Exception {
        // A RecyclerView creates its child views only during layout. Without this measure and
        // layout, getChildCount would be 0 and no cell would be found. The width is 400 px exact
        // and the height is unbounded, so every cell gets laid out, not only those that fit on a
        // screen.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.actionList);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        View cell = null;
        // Titles are matched against each cell's content description, not its text. There is no
        // break, so if two cells share a title the last one wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View action = grid.getChildAt(i).findViewById(R.id.actionItem);
            if (title.contentEquals(action.getContentDescription())) {
                cell = action;
            }
        }
        assertNotNull("no action " + title, cell);
        cell.performClick();
        // Settled twice, so the board's own loads, started once the first pass opens it, have
        // answered too.
        AppStart.settle();
        AppStart.settle();
        // Only the activity's top-level fragments are searched. A board nested in a child manager
        // would end in the AssertionError below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Makes bindService return this service's own binder for an Intent naming type, so bound calls
     * reach that instance. onBind receives null because the binder does not depend on the Intent.
     */
    private void bindable(Class<?> type, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private static String text(View parent, int id) {
        // The view must exist and be a TextView, or this throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
