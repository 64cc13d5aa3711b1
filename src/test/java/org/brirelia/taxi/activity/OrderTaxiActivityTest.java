package org.brirelia.taxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.JoinToGroupTaxiFragment;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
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
 * G2: joining a group ride. A ride row's "join" (BaseTaxiFragment.joinToRideClickListener)
 * starts OrderTaxiActivity with "JOIN TO GROUP TAXI" and the ride's "ID"; the join form shows
 * the ride the taxi server holds, the user gives a pickup address and a phone, and once the server
 * takes the join the ride screen (GroupTaxiFragment) shows the ride with its passengers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class OrderTaxiActivityTest {

    private static final long RIDE = 7001;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void aUserJoinsAGroupRideAndSeesItsScreen() throws Exception {
        MainScreen.signIn();
        // the user has let the app know the device's location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTaxiActivity.class);
        intent.putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI");
        intent.putExtra("ID", RIDE);
        OrderTaxiActivity activity = Robolectric.buildActivity(OrderTaxiActivity.class, intent).setup().get();
        AppStart.settle();

        View form = fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG).getView();
        assertEquals("Khreshchatyk St, 22, Kyiv", text(form, R.id.place_from));
        assertEquals("Kyiv Expo Plaza, Kyiv", text(form, R.id.place_to));
        assertEquals("240", text(form, R.id.cost));

        // without a pickup address the form is not sent
        ((TextView) form.findViewById(R.id.phone_number)).setText("+380672143381");
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();
        assertNotNull(fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG));

        // the ride screen names the ride's city from its pickup point
        Address kyiv = new Address(Locale.US);
        kyiv.setLatitude(50.4501);
        kyiv.setLongitude(30.5234);
        kyiv.setLocality("Kyiv");
        kyiv.setCountryName("Ukraine");
        PlacesGeocoder.addPlace(kyiv);
        // the ride screen binds the services that share the passengers' positions
        bindable(GetPassengersLocationServices.class);
        bindable(SendUserLocationGeoService.class);
        ((TextView) form.findViewById(R.id.address_from_where)).setText("Lva Tolstoho Sq, Kyiv");
        ((TextView) form.findViewById(R.id.comment)).setText("Red coat");
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();

        View ride = fragment(activity, GroupTaxiFragment.FRAGMENT_TAG).getView();
        assertEquals("Khreshchatyk St, 22, Kyiv", text(ride, R.id.place_from));
        RecyclerView passengers = (RecyclerView) ride.findViewById(R.id.group_passengers_listView);
        assertEquals(2, passengers.getAdapter().getItemCount());

        JSONArray onServer = new JSONObject(get(CallTaxiApiContract.REQUEST_GET_GROUP_BY_ID_TAXI_URL + RIDE))
                .getJSONArray("passengers");
        assertEquals(2, onServer.length());
        JSONObject me = onServer.getJSONObject(1);
        assertEquals(UserPreferences.getUserId(), me.getString("user_id"));
        assertEquals("Lva Tolstoho Sq, Kyiv", me.getString("from_address"));
        assertEquals("Red coat", me.getString("comment"));
        MainScreen.awaitSaves();
    }

    @Test
    public void joiningAFinishedRideIsRefusedWithTheServersWord() throws Exception {
        MainScreen.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTaxiActivity.class);
        intent.putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI");
        intent.putExtra("ID", 7002L);
        OrderTaxiActivity activity = Robolectric.buildActivity(OrderTaxiActivity.class, intent).setup().get();
        AppStart.settle();

        View form = fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG).getView();
        ((TextView) form.findViewById(R.id.phone_number)).setText("+380672143381");
        ((TextView) form.findViewById(R.id.address_from_where)).setText("Maidan Nezalezhnosti, Kyiv");
        form.findViewById(R.id.join_to_group_taxi_btn).performClick();
        AppStart.settle();

        assertEquals("The ride is no longer open", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragment(activity, JoinToGroupTaxiFragment.FRAGMENT_TAG));
        MainScreen.awaitSaves();
    }

    /** Android creates a service for its binding; Robolectric leaves that to the test. */
    private static void bindable(Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type),
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
    }

    private static Fragment fragment(OrderTaxiActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
