package org.brirelia.taxi.fragment.taxi_type_fragment;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Locale;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.tabs.BaseTabEventsFragment;
import org.brirelia.activities.event.search.map.tabs.CompanyEventFragment;
import org.brirelia.base.activities.MainActivity;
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
 * G3: "Taxi to the event" on the event's screen: the board goes to the venue an hour before the
 * event starts and lists the rides to it; a group ride to the event is set up there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiBeforeEventFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void aGroupRideToTheEventIsSetUpFromItsScreen() throws Exception {
        PlacesGeocoder.addPlace(address("Brovarskyi Ave 15", "Kyiv", 50.455, 30.5965));
        PlacesGeocoder.addPlace(address("Lva Tolstoho Sq", "Kyiv", 50.4393, 30.5165));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4393);
        here.setLongitude(30.5165);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // the company's first event, Kyiv Tech Summit 2027, is opened; its "Taxi to" action opens
        // the board as AboutEventFragment does on the main screen (EventDetailsActivity cannot
        // show its tabs yet: its layout has no event_tab_content)
        companyEvents(main).onItemClick(null, null, 0, 0);
        main.addFragment(TaxiBeforeEventFragment.newInstance("TAXI EVENT BEFORE ", false), true);
        AppStart.settle();
        AppStart.settle();

        TaxiBeforeEventFragment board = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaxiBeforeEventFragment) {
                board = (TaxiBeforeEventFragment) fragment;
            }
        }
        assertNotNull(board);
        View view = board.getView();
        // to the venue, an hour before the summit starts; the pickup is where the device is
        assertEquals("Brovarskyi Ave 15, Kyiv", text(view, R.id.destination_text_view));
        assertEquals("Lva Tolstoho Sq, Kyiv", text(view, R.id.from_edit_text_view));
        // the seeded ride to the summit (the one from it is not listed)
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(501, ((TaxiRide) rides.getAdapter().getItem(0)).getId());

        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.call_group_taxi_btn).performClick();
        AppStart.settle();
        OrderTaxiFragment order = (OrderTaxiFragment) board.getChildFragmentManager()
                .findFragmentByTag(OrderTaxiFragment.FRAGMENT_TAG);
        View form = order.getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.order_group_panel).getVisibility());
        ((EditText) form.findViewById(R.id.phone_number)).setText("+380672143381");
        ((EditText) form.findViewById(R.id.cost)).setText("160");
        bindable(GetPassengersLocationServices.class, Robolectric.buildService(GetPassengersLocationServices.class).create().get());
        bindable(SendUserLocationGeoService.class, Robolectric.buildService(SendUserLocationGeoService.class).create().get());
        form.findViewById(R.id.create_ride_btn).performClick();
        AppStart.settle();
        AppStart.settle();

        Fragment ride = board.getChildFragmentManager().findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
        assertNotNull(ride);
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        TaxiRide stored = db.getTaxiRideDao().queryForId(ride.getArguments().getLong(CallTaxiContract.RIDE_ID));
        OpenHelperManager.releaseHelper();
        assertEquals(1001, stored.getObjId());
        assertEquals("160", stored.getCost());
        assertEquals(3, stored.getPassengerCount());
        assertEquals(1, stored.getObjType());
    }

    private static CompanyEventFragment companyEvents(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseTabEventsFragment) {
                for (Fragment page : child.getChildFragmentManager().getFragments()) {
                    if (page instanceof CompanyEventFragment) {
                        return (CompanyEventFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no company events tab");
    }

    private void bindable(Class<?> type, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private static Address address(String line, String city, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
