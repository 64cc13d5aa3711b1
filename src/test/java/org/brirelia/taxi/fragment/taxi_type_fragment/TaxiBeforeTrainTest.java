/*
 * Opens the taxi board set before a train and checks its pickup and time. TrainTaxiScreen walks
 * the event's trip plan to start TripPlanActivity with the taxi before the train. The test then
 * opens the places popup, picks the saved home row and reads the pickup text. The home address and
 * its coordinates are saved in UserPreferences before the screen opens, and a geocoder place is
 * added for the same point. The expected time is the train's departure minus one hour.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import static org.brirelia.PlacesGeocoder.address;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.utils.DateFormatUtil;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The taxi to a train, from the event's trip plan (the only place the app opens it): the
 * board is set for an hour before the train leaves; the pickup is her home, from the places popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class TaxiBeforeTrainTest {

    /**
     * Kept so close can shut the event screen that TrainTaxiScreen opened.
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
    public void theTaxiBeforeHerTrainOpensFromTheTripPlan() throws Exception {
        PlacesGeocoder.addPlace(address("Dorohozhytska St 3", "Kyiv", 50.47, 30.444));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Saved before the screen opens, so the popup has a home entry to pick; the coordinates
        // are stored as strings.
        UserPreferences.setHomeAddress("Dorohozhytska St 3, Kyiv");
        UserPreferences.setHomeAddressLat("50.47");
        UserPreferences.setHomeAddressLng("30.444");
        // true selects the taxi row before the train rather than the one after it.
        screen = TrainTaxiScreen.open(true);

        // The variant is passed to TripPlanActivity as a string extra in the Intent the taxi row
        // started.
        assertEquals("TAXI TRAIN BEFORE", screen.intent.getStringExtra("taxiVariant"));
        View board = screen.board(TaxiBeforeTrain.class).getView();
        board.findViewById(R.id.get_first_location_btn).performClick();
        // The places popup is the latest popup window the app showed; tapping its home row fills
        // the pickup field.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.home_address_row).performClick();
        assertEquals("Dorohozhytska St 3, Kyiv", ((TextView) board.findViewById(R.id.from_edit_text_view)).getText().toString());
        // Departure time is in seconds, so it is multiplied by 1000 and then 3600000 ms are
        // subtracted. A train at 10:00 gives 09:00, formatted with the board's own hour-minute
        // format.
        assertEquals(DateFormatUtil.getHhMmDateFormat().format(new Date(screen.train.getDepart_time() * 1000L - 3600000L)),
                ((TextView) board.findViewById(R.id.time_taxi_text_view)).getText().toString());
    }
}
