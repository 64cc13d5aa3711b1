/*
 * Runs the ride screen of an open ride against the backend that is started once for the class. One
 * test checks that messages pass both ways between the screen's chat socket and a second socket.io
 * client, and that the chat is stored on the device. The other checks that sharing the owner's
 * location reaches the server and puts his marker on the map. Both tests reach the screen through
 * openRideFromHistory, which signs in, registers the two location services for binding, opens the
 * history and taps the ride's row. Every wait is a bounded poll of about ten seconds, so a missing
 * reply fails the test instead of hanging it.
 */
package org.brirelia.taxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.PlacesGeocoder;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.chat.TaxiChat;
import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.IOChat;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.holders.PassengersMapMarkerHolder;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.json.JSONObject;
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
 * The ride's chat: the ride screen (GroupTaxiFragment, opened from the history row of a ride
 * that is still open) talks over socket.io (taxi.chat.TaxiChat) to the chat server on
 * chat.example:1992; the other passenger is a second socket.io client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class GroupTaxiFragmentTest {

    /**
     * Id of the open ride owned by the signed-in user: the chat is asked for by it, stored under
     * it, and the history row is picked by it.
     */
    private static final long RIDE = 7001;

    @BeforeClass
    public static void backend() {
        // Both tests and the extra socket client talk to this backend, so it must be running
        // before any test of the class.
        BackendServer.start();
    }

    @Test
    public void twoPassengersOfARideSeeEachOthersMessages() throws Exception {
        // Olena, a fellow passenger, is in the ride's chat on her own phone
        final BlockingQueue<JSONObject> olenaGets = new LinkedBlockingQueue<>();
        // socket() asserts the connection within ten seconds, so nothing below is emitted on an
        // unconnected client.
        Socket olena = socket(token("olena.kovalenko@example.com", "spring-meetup"), olenaGets);
        // Asks for this ride's chat; the reply is the first object queued for this client.
        olena.emit("chat.getOne", new JSONObject().put("id", RIDE).put("type", 1));
        // poll returns null after ten seconds with no reply, so a missing answer fails here with a
        // NullPointerException rather than hanging.
        JSONObject chat = olenaGets.poll(10, TimeUnit.SECONDS).getJSONObject("chat");
        // The ride's chat already holds one message before anything is said in this test.
        assertEquals(1, chat.getJSONArray("messages").length());
        // The sender also receives her own message as a message event, with the text under obj;
        // that echo is what the next poll takes.
        olena.emit("message", new JSONObject().put("message", "I'm at the metro exit"));
        assertEquals("I'm at the metro exit", olenaGets.poll(10, TimeUnit.SECONDS).getString("obj"));

        // Taras, the ride's owner, opens the ride from his history
        GroupTaxiFragment ride = openRideFromHistory();
        // The date field is filled from the ride that was tapped in the history, which shows the
        // screen belongs to that ride.
        assertEquals("20 Dec", ((TextView) ride.getView().findViewById(R.id.date)).getText().toString());
        // The send below goes through the screen's own chat socket, so the test waits until that
        // socket reports connected.
        awaitConnected(ride);

        // his message asks the server for the ride's chat, which holds what was said before
        ((TextView) ride.getView().findViewById(R.id.message_edit_text)).setText("On my way, 5 minutes");
        // The click sends the typed text; it reaches the other client as a message event, which
        // shows it went through the server.
        ride.getView().findViewById(R.id.send_message).performClick();
        assertEquals("On my way, 5 minutes", olenaGets.poll(10, TimeUnit.SECONDS).getString("obj"));
        ListView messages = (ListView) ride.getView().findViewById(R.id.chat_message_list_view);
        // The list fills asynchronously; three rows are expected: the message already in the chat,
        // the fellow passenger's, and his own, in that order.
        awaitMessages(messages, 3);
        assertEquals("I'm at the metro exit", ((Message) messages.getAdapter().getItem(1)).getMessage());
        assertEquals("On my way, 5 minutes", ((Message) messages.getAdapter().getItem(2)).getMessage());

        // hers reach his screen as she sends them
        olena.emit("message", new JSONObject().put("message", "See you"));
        // A message the other client sends after he joined is appended as a fourth row with no
        // action on his screen.
        awaitMessages(messages, 4);
        assertEquals("See you", ((Message) messages.getAdapter().getItem(3)).getMessage());

        // the chat as the server gave it is kept on his phone
        DatabaseHelper helper = OpenHelperManager.getHelper(ride.getActivity(), DatabaseHelper.class);
        // The chat is stored under the ride's id, so queryForId with RIDE finds it.
        IOChat stored = helper.getIOChatDao().queryForId(RIDE);
        OpenHelperManager.releaseHelper();
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : stored.getMessages()) {
            // Each stored message is turned into "first name: text", so one contains check covers
            // both the author and the words.
            texts.add(m.getUser().getFirstName() + ": " + m.getMessage());
        }
        // The whole list is passed as the failure message to show what was stored.
        assertTrue(texts.toString(), texts.contains("Olena: I'm at the metro exit"));
        // The second client is disconnected so its socket does not outlive the test.
        olena.disconnect();
        MainScreen.awaitSaves();
    }

    /**
     * "Show my location" on his own row of the passengers: the ride's server lets the others see
     * him, and his marker (his avatar at his position) comes onto the ride's map.
     */
    @Test
    public void theOwnerSharesHisLocationWithTheRide() throws Exception {
        GroupTaxiFragment ride = openRideFromHistory();
        RecyclerView passengers = (RecyclerView) ride.getView().findViewById(R.id.group_passengers_listView);
        // Position 0 of the passengers list is the owner's own row; clicking its location row
        // turns on sharing of his position.
        passengers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location_row).performClick();
        AppStart.settle();

        // The ride is fetched straight from the server to check that the click changed the
        // server's data and not only the screen.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                CallTaxiApiContract.REQUEST_GET_GROUP_BY_ID_TAXI_URL + RIDE).openConnection();
        // The signed-in user's token goes in USER-AUTH, the same header the socket clients send.
        connection.setRequestProperty("USER-AUTH", UserPreferences.getToken());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one string; the owner is the
            // first entry of passengers.
            JSONObject taras = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("passengers").getJSONObject(0);
            assertEquals(1, taras.getInt("show_location"));
        }
        // Markers are read from the holder by the owner's user id, 102; the empty set adds no
        // passengers from the test.
        PassengersMapMarkerHolder markers = PassengersMapMarkerHolder.getInstance(Collections.<Passenger>emptySet());
        // The marker comes after asynchronous work, so the loop sleeps 100 ms and runs the main
        // looper's pending tasks, at most 100 times, about ten seconds.
        for (int i = 0; i < 100 && markers.getMarker("102") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("his marker on the map", markers.getMarker("102"));
        MainScreen.awaitSaves();
    }

    /**
     * Taras (user 102, the owner of ride 7001) signs in, opens the taxi history in the activity and
     * taps the ride, which is still open: its ride screen.
     */
    private static GroupTaxiFragment openRideFromHistory() throws Exception {
        // Signs in as the ride's owner, then sets up the splash activity as an app start would and
        // lets its queued work finish.
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        Robolectric.buildActivity(org.brirelia.activities.SplashActivity.class).setup();
        AppStart.settle();
        // Fine location is granted on the shadow application, so the screens' permission checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A geocoder place at the city centre is added to the PlacesGeocoder shadow, so lookups
        // near that point have a result.
        Address kyiv = new Address(Locale.US);
        kyiv.setLatitude(50.4501);
        kyiv.setLongitude(30.5234);
        kyiv.setLocality("Kyiv");
        PlacesGeocoder.addPlace(kyiv);
        // Registered before the activity is built, so any binding to these services during set-up
        // receives a binder.
        bindable(GetPassengersLocationServices.class);
        bindable(SendUserLocationGeoService.class);
        // Setting up with a Bundle creates the activity as after a recreation, which adds no board
        // of its own.
        MainTaxiActivity activity = Robolectric.buildActivity(MainTaxiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTaxiActivity.class)).setup(new Bundle()).get();
        // The same event the history menu item posts; the activity answers by showing the history
        // fragment.
        EventBus.getDefault().post(new HistoryOpenEvent());
        AppStart.settle();
        ListView history = (ListView) fragment(activity, TaxiHistoryFragment.FRAGMENT_TAG).getView()
                .findViewById(R.id.my_taxi_history_list);
        // the fragment asks twice and stores the rides on its own thread before it lists them: this
        // one and ride 501, which he set up for the summit
        for (int i = 0; i < 40 && history.getAdapter().getCount() < 2 || i < 2; i++) {
            Thread.sleep(100);
            AppStart.settle();
        }
        // The order of the two rides is not relied on: row 0 is taken if it holds RIDE, otherwise
        // row 1.
        int row = ((TaxiRide) history.getAdapter().getItem(0)).getId() == RIDE ? 0 : 1;
        // getView builds a fresh row for that position, and clicking it opens the ride screen.
        history.getAdapter().getView(row, null, history).performClick();
        AppStart.settle();
        // fragment() fails the test with the tag as its message if the ride screen was not added.
        return (GroupTaxiFragment) fragment(activity, GroupTaxiFragment.FRAGMENT_TAG);
    }

    /** A socket.io client signed in with the token, as TaxiChat connects; what it gets goes to the queue. */
    private static Socket socket(final String token, final BlockingQueue<JSONObject> gets) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this client its own connection manager instead of a cached one, so it
        // never shares a connection with the screen's socket in the same process.
        options.forceNew = true;
        Socket socket = IO.socket("http://chat.example:1992/", options);
        // Each transport the manager opens gets USER-AUTH with the token added to its request
        // headers, which is how the chat server knows the user.
        socket.io().on(Manager.EVENT_TRANSPORT, args -> ((Transport) args[0]).on(Transport.EVENT_REQUEST_HEADERS,
                headers -> {
                    @SuppressWarnings("unchecked")
                    Map<String, List<String>> h = (Map<String, List<String>>) headers[0];
                    h.put("USER-AUTH", Collections.singletonList(token));
                }));
        // Replies to chat.getOne and broadcast messages go into one queue, so callers poll them in
        // arrival order.
        socket.on("chat.getOne", args -> gets.add((JSONObject) args[0]));
        socket.on("message", args -> gets.add((JSONObject) args[0]));
        // The connect listener fills this queue; it is attached before connect() so the event
        // cannot be missed.
        final BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        socket.on(Socket.EVENT_CONNECT, args -> connected.add(true));
        socket.connect();
        // A null from poll after ten seconds means the chat server was not reached, and the assert
        // fails with that text.
        assertNotNull("chat server reached", connected.poll(10, TimeUnit.SECONDS));
        return socket;
    }

    private static String token(String email, String password) throws Exception {
        // Takes the token field of the JSON that MainScreen.authAnswer returns for these
        // credentials.
        return MainScreen.authAnswer(email, password).getString("token");
    }

    /** Waits until the ride screen's chat socket is connected (the user would see the chat come up). */
    private static void awaitConnected(GroupTaxiFragment ride) throws Exception {
        // The screen's chat and that chat's socket are private, so both are read through
        // reflection; renaming chat or mSocket breaks this helper.
        Field chatField = GroupTaxiFragment.class.getDeclaredField("chat");
        chatField.setAccessible(true);
        Field socketField = TaxiChat.class.getDeclaredField("mSocket");
        socketField.setAccessible(true);
        // Up to 100 rounds, 100 ms apart, about ten seconds; both fields are read again in every
        // round.
        for (int i = 0; i < 100; i++) {
            Socket socket = (Socket) socketField.get(chatField.get(ride));
            if (socket.connected()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the ride's chat did not connect");
    }

    private static void awaitMessages(ListView messages, int count) throws Exception {
        // A list with no adapter yet counts as not ready; up to 100 rounds of a 100 ms sleep and a
        // settle.
        for (int i = 0; i < 100 && (messages.getAdapter() == null || messages.getAdapter().getCount() < count); i++) {
            Thread.sleep(100);
            AppStart.settle();
        }
        // Exact equality, so more rows than expected fail the test as well.
        assertEquals(count, messages.getAdapter().getCount());
    }

    /** Android creates a service for its binding; Robolectric leaves that to the test. */
    private static void bindable(Class<? extends Service> type) {
        // The service is created through Robolectric, and its onBind(null) binder is what a
        // bindService call for this intent receives.
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type),
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
    }

    private static Fragment fragment(MainTaxiActivity activity, String tag) {
        // Looks the tag up in the activity's support fragment manager and fails with the tag as
        // the message when it is missing.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }
}
