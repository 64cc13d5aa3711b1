/*
 * Puts the pokemon_go flavour's group-rides board into MainTaxiActivity by hand, with a known last
 * GPS position and a geocoder place next to it. It checks that the pickup field shows that place's
 * address, and that a pull-down refresh lists exactly one ride, 503. MainScreen.awaitSaves runs
 * after each test through the After hook.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.entity.TaxiRide;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The group-rides board of the pokemon_go flavour (MainTaxiActivity's board there; this build
 * is another flavour, so the test puts it in place as MainTaxiActivity.createBoard would): rides
 * near the device's position, tied to no event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class PokemonGroupFragmentTest {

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
    public void ridesNearThePickupAreListed() throws Exception {
        // This place is about 70 m from the GPS fix below (0.0006° of latitude and 0.0004° of
        // longitude apart), and the pickup assertion expects its address for that fix.
        Address rynok = new Address(Locale.US);
        rynok.setAddressLine(0, "Rynok Sq 1");
        rynok.setLocality("Lviv");
        rynok.setLatitude(49.8419);
        rynok.setLongitude(24.0316);
        PlacesGeocoder.addPlace(rynok);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(49.8425);
        here.setLongitude(24.0320);
        // The fix is stamped with the current time, as a fresh fix would be.
        here.setTime(System.currentTimeMillis());
        // Set as the GPS provider's last known location before the board exists, so it is already
        // there when the board first reads the position.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainScreen.signIn();
        AppStart.settle();

        MainTaxiActivity taxi = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(app, MainTaxiActivity.class)).setup().get();
        PokemonGroupFragment board = new PokemonGroupFragment();
        // commitNow attaches the board at once in place of whatever filled fragments_content, so
        // its view can be used right away.
        taxi.getSupportFragmentManager().beginTransaction().replace(R.id.fragments_content, board).commitNow();
        // Two settle rounds are run, because the pickup assertion needs the work queued during the
        // first round to finish as well.
        AppStart.settle();
        AppStart.settle();
        assertEquals("Rynok Sq 1, Lviv", ((TextView) board.getView().findViewById(R.id.from_edit_text_view)).getText().toString());

        // pulled down: the rides within 2 km of the pickup
        board.setRefreshListener().onRefresh();
        AppStart.settle();
        AppStart.settle();
        ListView rides = (ListView) board.getView().findViewById(android.R.id.list);
        // Exactly one ride is within the radius, and it must be ride 503.
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(503, ((TaxiRide) rides.getAdapter().getItem(0)).getId());
    }
}
