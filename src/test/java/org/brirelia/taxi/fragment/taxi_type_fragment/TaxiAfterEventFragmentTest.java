package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.brirelia.PlacesGeocoder.address;
import static org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.brirelia.AppStart;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.train.TripPlanActivity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.tripplan.TripPlanAdapter;
import org.brirelia.tripplan.TripPlanView;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanSortType;
import org.brirelia.utils.DateFormatUtil;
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
 * "Taxi from the event" in the action grid of the event's screen: the board starts at the
 * venue and lists the rides that leave the event, also when pulled down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiAfterEventFragmentTest {

    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    @Test
    public void theRidesFromTheEventAreListedFromItsScreen() throws Exception {
        PlacesGeocoder.addPlace(address("Brovarskyi Ave 15", "Kyiv", 50.455, 30.5965));
        // the device has no fix yet: the pickup stays at the venue
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen = EventScreen.open("Kyiv Tech Summit 2027");

        TaxiAfterEventFragment board = tap(screen.activity(), "Taxi from the event", TaxiAfterEventFragment.class);
        View view = board.getView();
        assertEquals("Brovarskyi Ave 15, Kyiv", ((TextView) view.findViewById(R.id.from_edit_text_view)).getText().toString());
        // the seeded ride from the summit (the one to it is not listed)
        ListView rides = (ListView) view.findViewById(android.R.id.list);
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(502, ((TaxiRide) rides.getAdapter().getItem(0)).getId());

        board.setRefreshListener().onRefresh();
        AppStart.settle();
        assertEquals(1, rides.getAdapter().getCount());
        assertEquals(502, ((TaxiRide) rides.getAdapter().getItem(0)).getId());
    }

    /**
     * From the event's trip plan (its row tapped, then the empty taxi after it) the ride is set a
     * quarter of an hour after the event's end, and the board shows that time.
     */
    @Test
    public void theTaxiAfterTheEventInItsTripPlanShowsItsTime() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        TripPlanView view = (TripPlanView) TrainTaxiScreen.tripPlanOf(screen.activity().getSupportFragmentManager()
                .getFragments()).getView().findViewById(R.id.tripPlanView);
        TripPlanAdapter plan = (TripPlanAdapter) view.getAdapter();
        int row = 0;
        while (((TripPlanSortType) plan.getItem(row)).getTripPlanType() != TripPlanEvent.EVENT_TRIP_TYPE) {
            row++;
        }
        TrainTaxiScreen.touch(view, row);
        Intent taxi = TrainTaxiScreen.tap(screen.activity(), plan.getView(row + 2, null, view));
        assertEquals("TAXI EVENT AFTER", taxi.getStringExtra("taxiVariant"));
        TripPlanActivity trip = Robolectric.buildActivity(TripPlanActivity.class, taxi).setup().get();
        AppStart.settle();
        AppStart.settle();

        View board = trip.getSupportFragmentManager().findFragmentById(R.id.fragments_content).getView();
        // the summit ends at 1807887600 (epoch s)
        assertEquals(DateFormatUtil.getHhMmDateFormat().format(new Date(1807887600000L + 900000L)),
                ((TextView) board.findViewById(R.id.time_taxi_text_view)).getText().toString());
    }
}
