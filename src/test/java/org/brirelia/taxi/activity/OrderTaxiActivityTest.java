/*
 * Walks through joining a group ride with two accounts and BackendServer. The first account posts
 * an order straight through BaseApplication.poster. The second finds it on MainTaxiActivity's
 * board and joins it through OrderTaxiActivity. The test then checks the ride screen, the
 * passenger record fetched from the server with get(), and the history list. A second test starts
 * OrderTaxiActivity directly with the join extras for a ride the server refuses. The helpers find
 * fragments by tag, register bound services and read view text, and awaitRides comes from
 * MainTaxiActivityTest.
 */
package org.brirelia.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import de.greenrobot.event.EventBus;
import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.JoinToGroupTaxiFragment;
import org.brirelia.taxi.fragment.TaxiHistoryFragment;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.brirelia.taxi.utility.contract.CallTaxiContract;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * Joining a group ride. A ride row's "join" on the board (BaseTaxiFragment.joinToRideClickListener)
 * starts OrderTaxiActivity with "JOIN TO GROUP TAXI" and the ride's "ID"; the join form shows
 * the ride the taxi server holds, the user gives a pickup address and a phone, and once the server
 * takes the join the ride screen (GroupTaxiFragment) shows the ride with its passengers; the ride is
 * in her taxi history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class OrderTaxiActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void aUserJoinsFromHerBoardARideAnotherMadeAndFindsItInHerHistory() throws Exception {
        // Taras sets up a group ride in the app (the order it posts)
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        // Posting with the first account's token creates the ride before the second account signs
        // in. Map.of takes at most ten pairs (this order has nine) and throws on a duplicate key
        // or a null.
        BaseApplication.poster.makeHttpPost(Map.<String, Object>of("phone_number", "+380507310926",
                "ride_from_address", "Kyiv Expo Plaza, Kyiv", "ride_to_address", "Khreshchatyk St, 22, Kyiv",
                "from_lat", 50.4019, "from_lng", 30.4497, "to_lat", 50.4501, "to_lng", 30.5234, "cost", "210",
                "time", 1797760800), CallTaxiApiContract.REQUEST_ORDER_TAXI_URL, UserPreferences.getToken());

        // Olena, at the Expo Plaza, finds it on her board and joins it
        MainScreen.signIn();
        // The second account's fix and place are set at the ride's start coordinates, so the board
        // lists this ride as within reach.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlacesGeocoder.addPlace(PlacesGeocoder.address("Kyiv Expo Plaza", "Kyiv", 50.4019, 30.4497));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.4019);
        here.setLongitude(30.4497);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainTaxiActivity taxi = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTaxiActivity.class)).setup().get();
        AppStart.settle();
        ListView rides = (ListView) taxi.getSupportFragmentManager().findFragmentById(R.id.fragments_content)
                .getView().findViewById(android.R.id.list);
        // Waits for exactly one ride from the server, polling as the board tests do.
        MainTaxiActivityTest.awaitRides(rides, 1);
        // The join click only records OrderTaxiActivity's intent with its extras; the activity is
        // then built from that recorded intent.
        rides.getAdapter().getView(0, null, rides).findViewById(R.id.join_group_btn).performClick();
        AppStart.settle();
        OrderTaxiActivity activity = Robolectric.buildActivity(OrderTaxiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        AppStart.settle();

        // fragment() fails the test with the tag as its message if nothing was added under that
        // tag.
        View form = fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG).getView();
        assertEquals("Kyiv Expo Plaza, Kyiv", text(form, R.id.place_from));
        assertEquals("Khreshchatyk St, 22, Kyiv", text(form, R.id.place_to));
        // The form shows the fare exactly as it was posted in the order.
        assertEquals("210", text(form, R.id.cost));

        // without a pickup address (she clears the one of her position) the form is not sent
        ((TextView) form.findViewById(R.id.address_from_where)).setText("");
        ((TextView) form.findViewById(R.id.phone_number)).setText("+380672143381");
        // The phone is filled in but the pickup is empty, so the click must leave the form in
        // place.
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();
        // The form still being present under its tag is the proof that nothing moved on.
        assertNotNull(fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG));

        // the ride screen binds the services that share the passengers' positions
        bindable(GetPassengersLocationServices.class);
        bindable(SendUserLocationGeoService.class);
        ((TextView) form.findViewById(R.id.address_from_where)).setText("Lva Tolstoho Sq, Kyiv");
        ((TextView) form.findViewById(R.id.comment)).setText("Red coat");
        // The second attempt has a pickup and a comment; the phone is still the one typed for the
        // first attempt.
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();

        // The ride screen is looked up in the join activity's own manager under its tag.
        Fragment rideScreen = fragment(activity, GroupTaxiFragment.FRAGMENT_TAG);
        View ride = rideScreen.getView();
        assertEquals("Kyiv Expo Plaza, Kyiv", text(ride, R.id.place_from));
        RecyclerView passengers = (RecyclerView) ride.findViewById(R.id.group_passengers_listView);
        // Two passengers: the account that posted the ride and the one that joined.
        assertEquals(2, passengers.getAdapter().getItemCount());

        // The ride id from the screen's arguments is appended to the URL, and the request is sent
        // with the joining account's token.
        JSONArray onServer = new JSONObject(get(CallTaxiApiContract.REQUEST_GET_GROUP_BY_ID_TAXI_URL
                + rideScreen.getArguments().getLong(CallTaxiContract.RIDE_ID))).getJSONArray("passengers");
        assertEquals(2, onServer.length());
        // The server lists the joiner second, at index 1, after the one who posted.
        JSONObject me = onServer.getJSONObject(1);
        // The stored user id is compared with the server's user_id as a string.
        assertEquals(UserPreferences.getUserId(), me.getString("user_id"));
        assertEquals("Lva Tolstoho Sq, Kyiv", me.getString("from_address"));
        assertEquals("Red coat", me.getString("comment"));

        // her taxi history (the board's menu item) lists it first
        EventBus.getDefault().post(new HistoryOpenEvent());
        AppStart.settle();
        ListView history = (ListView) fragment(taxi, TaxiHistoryFragment.FRAGMENT_TAG).getView()
                .findViewById(R.id.my_taxi_history_list);
        // Settles up to 20 times, without sleeping, until at least two rows are present. The count
        // is not asserted afterwards; only row 0 is checked.
        for (int i = 0; i < 20 && history.getAdapter().getCount() < 2; i++) {
            AppStart.settle();
        }
        assertEquals("Kyiv Expo Plaza, Kyiv", text(history.getAdapter().getView(0, null, history), R.id.place_from));
        MainScreen.awaitSaves();
    }

    @Test
    public void joiningAFinishedRideIsRefusedWithTheServersWord() throws Exception {
        MainScreen.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTaxiActivity.class);
        intent.putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI");
        intent.putExtra("ID", 7002L);
        // Built the way the join button builds it: "JOIN TO GROUP TAXI" with itself as the value
        // and the ride id as a long under "ID". 7002 is a ride the server holds as finished.
        OrderTaxiActivity activity = Robolectric.buildActivity(OrderTaxiActivity.class, intent).setup().get();
        AppStart.settle();

        View form = fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG).getView();
        ((TextView) form.findViewById(R.id.phone_number)).setText("+380672143381");
        ((TextView) form.findViewById(R.id.address_from_where)).setText("Maidan Nezalezhnosti, Kyiv");
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();

        // The toast text must be the server's message, and the form must stay for another try.
        assertEquals("The ride is no longer open", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG));
        MainScreen.awaitSaves();
    }

    /** Android creates a service for its binding; Robolectric leaves that to the test. */
    private static void bindable(Class<? extends Service> type) {
        // create() runs onCreate before onBind. Each call makes a new service instance.
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type),
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
    }

    /**
     * Passing the tag as the assertion message means a missing fragment fails naming that tag.
     */
    private static Fragment fragment(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sends a GET with the token in the USER-AUTH header. getInputStream throws IOException on an
     * error status. The Scanner with a "\\A" delimiter returns the whole body as one token, and an
     * empty body throws NoSuchElementException.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
