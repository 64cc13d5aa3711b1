/*
 * Opens the event's train taxi screen through TrainTaxiScreen, picks the saved work address as the
 * destination from a popup, fills the group-ride form and creates the ride. It then checks what
 * the screen hands back, the ride stored on the device, and the trip plan the server returns when
 * the event is opened again. The device is placed at the station, and the two geocoder places let
 * both the pickup and the work address be shown as text. The location services are registered for
 * binding just before the ride is created, and the After hook closes the event.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.brirelia.PlacesGeocoder.address;
import static org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragmentTest.hereIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Date;

import org.brirelia.AppStart;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.brirelia.utils.DateFormatUtil;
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
 * The taxi from a train, from the event's trip plan: the board is set for a quarter of an hour
 * after the train arrives; Olena sets up a group ride from the station to her work address, and
 * the ride, tied to her check-in on the train, goes into the trip plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiAfterTrainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the opened event, its activity, the intent, the train and the answer, which are used
     * all through the test.
     */
    private TrainTaxiScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.event.close();
    }

    @Test
    public void aGroupRideFromHerTrainGoesIntoTheTripPlan() throws Exception {
        // One place is at the station and the other at the work address; the device position below
        // matches the station exactly.
        PlacesGeocoder.addPlace(address("Dvirtseva Sq 1", "Lviv", 49.8397, 23.9944));
        PlacesGeocoder.addPlace(address("Svobody Ave 28", "Lviv", 49.8432, 24.0262));
        hereIs(49.8397, 23.9944);
        // The work address is saved as text and as coordinates; the popup's work row must put this
        // text in the destination.
        UserPreferences.setWorkAddress("Svobody Ave 28, Lviv");
        UserPreferences.setWorkAddressLat("49.8432");
        UserPreferences.setWorkAddressLng("24.0262");
        screen = TrainTaxiScreen.open(false);

        // The intent's taxiVariant tells which board the screen shows.
        assertEquals("TAXI TRAIN AFTER", screen.intent.getStringExtra("taxiVariant"));
        TaxiAfterTrain board = screen.board(TaxiAfterTrain.class);
        View view = board.getView();
        assertEquals("Dvirtseva Sq 1, Lviv", text(view, R.id.from_edit_text_view));
        // Arrival time is in seconds, so it is multiplied by 1000 to get milliseconds, and 900000
        // ms, that is 15 minutes, is added: an arrival at 10:00 shows as 10:15 in the app's
        // hour-minute format.
        assertEquals(DateFormatUtil.getHhMmDateFormat().format(new Date(screen.train.getArrive_time() * 1000L + 900000L)),
                text(view, R.id.time_taxi_text_view));
        // The second-location button opens a popup, and the latest popup window holds the work
        // address row.
        view.findViewById(R.id.get_second_location_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.work_address_row).performClick();
        assertEquals("Svobody Ave 28, Lviv", text(view, R.id.destination_text_view));

        // Runs the main looper's pending tasks from the destination choice before the create
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.call_group_taxi_btn).performClick();
        AppStart.settle();
        // The order form is a child fragment of the board, so it is found through the board's
        // child fragment manager.
        View form = board.getChildFragmentManager().findFragmentByTag(OrderTaxiFragment.FRAGMENT_TAG).getView();
        ((EditText) form.findViewById(R.id.phone_number)).setText("+380672143381");
        ((EditText) form.findViewById(R.id.cost)).setText("90");
        // Each service is created here and only its binder is registered for its intent, before
        // the ride is created.
        bindable(GetPassengersLocationServices.class, Robolectric.buildService(GetPassengersLocationServices.class).create().get());
        bindable(SendUserLocationGeoService.class, Robolectric.buildService(SendUserLocationGeoService.class).create().get());
        form.findViewById(R.id.create_ride_btn).performClick();
        AppStart.settle();
        AppStart.settle();

        // Creating the ride finishes the screen's activity.
        assertTrue(screen.activity.isFinishing());
        // The answer's checkin_id is used as the id of the ride stored on the device.
        TripPlanTaxi planned = screen.answer();
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        TaxiRide ride = db.getTaxiRideDao().queryForId((long) planned.getCheckin_id());
        OpenHelperManager.releaseHelper();
        // The stored ride is tied to the train's check-in; its object type, before flag and cost
        // are checked against fixed values.
        assertEquals(screen.train.getCheckin_id(), ride.getObjId());
        assertEquals(2, ride.getObjType());
        assertEquals(0, ride.getBeforeObj());
        assertEquals("90", ride.getCost());

        // the event opened again: the server's trip plan holds her train, with its stations, and the taxi after it with its time and status
        TripPlanTransport train = screen.reopened();
        assertEquals("Kyiv", train.getFrom());
        assertEquals(planned.getCheckin_id(), train.getTaxiFrom().getCheckin_id());
        assertEquals(ride.getTime(), train.getTaxiFrom().getTime());
        assertEquals(ride.getStatus(), train.getTaxiFrom().getStatus());
    }

    /**
     * The service comes from the caller, and its onBind(null) binder is what a bindService call
     * for this type receives.
     */
    private void bindable(Class<?> type, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(null));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
