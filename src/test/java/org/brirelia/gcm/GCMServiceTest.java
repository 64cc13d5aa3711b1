/*
 * Drives pushes end to end on a Robolectric device. The setup signs an account in and waits until
 * its push id is registered. Each push is then produced either by another account's request to the
 * backend or by a direct call to GCM's HTTP API. awaitPush catches the GCMService intent that the
 * receiver starts, and handle runs it synchronously on the test thread. The tests then check the
 * posted notification under an id equal to the push code, the intent saved in its contentIntent,
 * and any broadcasts or stored rows. Every wait polls in 20 ms steps against a 10-second deadline.
 */
package org.brirelia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.api.SendInviteTask;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.train.InfoActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.ExecutorHolder;
import org.brirelia.model.Model;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * A push the backend sends through GCM reaches the signed-in device: Play services' broadcast,
 * the app's GCMBroadcastReceiver, GCMService, and the notification MessageGenerator builds for
 * the push code, opening what the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMServiceTest {

    /**
     * The Robolectric application; its shadow records the activities, services and broadcasts the
     * app starts, which is what the tests read back.
     */
    private Application app;

    /**
     * Starts the backend once for the class, before any setup signs in against it.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Olena signs in and starts the app: the splash screen registers the device's push id for her. */
    @Before
    public void signedInDevice() throws Exception {
        // Taken per test, because Robolectric builds a fresh application for each test.
        app = RuntimeEnvironment.getApplication();
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        // the app's start asked Play services for the push id (BaseApplication.registerGSM)
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 seconds; the assertion after the loop fails if the id
        // never arrived.
        while (UserPreferences.getGcmId() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(UserPreferences.getGcmId());

        // Running the splash screen lets it send the push id for the signed-in account; settle
        // lets its navigation finish, so the next started activity is MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Blocks until that registration task has left the executor, so the first push the test
        // triggers is already addressed to this account.
        awaitTasks();
    }

    /**
     * The invitation is posted with the other account's token, so the backend sends the push to
     * this device; the request_id in the backend's answer is then compared with the notification's
     * intent and the stored meeting.
     */
    @Test
    public void meetingInvitationShowsNotificationThatOpensTheInvitation() throws Exception {
        String taras = MainScreen.authAnswer("taras.melnyk@example.com", "lviv-coffee-42").getString("token");
        Map<String, Object> invite = new HashMap<>();
        invite.put("user_id", 101);
        invite.put("msg", "Coffee after the keynote?");
        invite.put("timeStart", 1781690400L);
        invite.put("timeEnd", 1781694000L);
        invite.put("where", "Hall B, second floor");
        invite.put("geo", false);
        invite.put("appId", 7);
        // The response body is parsed as JSON only to read request_id, the key every later check
        // uses.
        int requestId = new JSONObject(BaseApplication.poster.makeHttpPost(invite, RestUrls.PROFILE_MEETING_REQ, taras))
                .getInt("request_id");

        Intent push = awaitPush();
        // The "from" check ties the push to the project id in R.string.gcm_project_id, so a push
        // from another sender would fail here.
        assertEquals("31", push.getStringExtra(GCMContract.PUSH_CODE));
        assertEquals(app.getString(R.string.gcm_project_id), push.getStringExtra("from"));
        handle(push);

        Notification notification = notification(31);
        assertEquals("Brirelia", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Taras Melnyk invites you to a meeting", text(notification));
        // getSavedIntent reads the Intent wrapped in the notification's PendingIntent without
        // launching it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(MessageGenerator.MESSAGE_INVAITE, opens.getAction());
        // key_user_id holds the inviter's id, 102, not the invitee's 101, so the opened screen
        // knows who asked.
        assertEquals("102", opens.getStringExtra("key_user_id"));
        assertEquals(String.valueOf(requestId), opens.getStringExtra("request_id"));
        assertEquals("Coffee after the keynote?", opens.getStringExtra("key_msg"));
        assertEquals("Hall B, second floor", opens.getStringExtra("key_where"));
        // Start time, request id and user id all come back as decimal strings, so they are
        // compared with strings.
        assertEquals("1781690400", opens.getStringExtra("key_timeStart"));
        assertEquals("+380 50 731 0926", opens.getStringExtra("phone"));

        // Handling the push also writes the meeting locally; there is exactly one row, it is still
        // in progress, and it is not owned by this side, because the invite came from elsewhere.
        List<MeetingVO> saved = new MeetingDAO().getMeetingById(String.valueOf(requestId));
        assertEquals(1, saved.size());
        assertEquals(MeetingEnum.IN_PROGRESS, saved.get(0).getStatus());
        assertFalse(saved.get(0).isOwner());
        assertEquals("Taras", saved.get(0).getFirstName());
    }

    /**
     * Here the signed-in account creates the meeting, so the later pushes update a row it owns.
     */
    @Test
    public void answerAndPositionSharingOfTheInvitedUpdateTheMeeting() throws Exception {
        // Olena invites Taras (SendInviteTask, as the meeting screen sends it)
        MeetingVO invite = new MeetingVO();
        invite.setUserId(102);
        invite.setFirstName("Taras");
        invite.setLastName("Melnyk");
        invite.setMessage("Lunch?");
        invite.setStartDate(1781697600L);
        invite.setEndDate(1781701200L);
        invite.setWhere("Food court");
        invite.setOwner(true);
        invite.setStatus(MeetingEnum.IN_PROGRESS);
        final CountDownLatch sent = new CountDownLatch(1);
        // Only onResult is overridden, to release the latch once the backend has answered.
        SendInviteTask task = new SendInviteTask() {
            @Override
            protected void onResult(MeetingVO result) {
                sent.countDown();
            }
        };
        task.setInvite(invite, app);
        task.execute();
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass waits up to 20 ms on the latch and then idles the main looper; without the
        // idle, the answer would never be delivered and the loop would run to its deadline.
        while (!sent.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            // Volley answers on the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A count still at 1 here means the 10-second deadline ran out before onResult.
        assertEquals(0, sent.getCount());
        // The request id is read back from the same MeetingVO, which relies on the task filling it
        // in when the backend answers.
        int requestId = invite.getRequestId();

        String taras = MainScreen.authAnswer("taras.melnyk@example.com", "lviv-coffee-42").getString("token");
        Map<String, Object> accept = new HashMap<>();
        accept.put("request_id", String.valueOf(requestId));
        // A response of 1 is the acceptance; the notification's key_meeting_status carries the
        // same 1, and the stored meeting turns DONE.
        accept.put("response", 1);
        accept.put("msg", "See you there");
        assertNotNull(BaseApplication.poster.makeHttpPost(accept, RestUrls.PROFILE_MEETING_RES, taras));
        handle(awaitPush());

        Notification answered = notification(32);
        assertEquals("Taras Melnyk accepted your meeting invitation", text(answered));
        Intent opens = shadowOf(answered.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(MessageGenerator.MESSAGE_INVAITE, opens.getAction());
        assertEquals(1, opens.getIntExtra("key_meeting_status", -1));
        // Unlike the invitation's, this notification stores request_id as an int, so getIntExtra
        // is needed; getStringExtra would return null.
        assertEquals(requestId, opens.getIntExtra("request_id", -1));
        assertEquals(MeetingEnum.DONE, meeting(requestId).getStatus());

        // Taras shares his position: Olena's meeting screen hears it, no notification
        Map<String, Object> geo = new HashMap<>();
        geo.put("value", 1);
        // MEETING_GEO_CHANGE is a format string that takes the request id.
        assertNotNull(BaseApplication.poster.makeHttpPost(geo, String.format(RestUrls.MEETING_GEO_CHANGE, requestId), taras));
        handle(awaitPush());

        // The position push posts nothing under id 36; the app only broadcasts
        // ACTION_MEETING_GPS_CHANGE and flags the invited side's location in the stored meeting.
        assertNull(shadowOf(notificationManager()).getNotification(36));
        assertNotNull(broadcast(GCMContract.ACTION_MEETING_GPS_CHANGE));
        assertTrue(meeting(requestId).isInvitedGpsLocation());
        assertFalse(meeting(requestId).isOwnerGpsLocation());
    }

    /**
     * The pushes whose events come with other areas (chats, trains, events, taxi groups,
     * birthdays): sent here through GCM's HTTP API as the backend sends them.
     */
    @Test
    public void eachPushCodeOpensWhatItNames() throws Exception {
        // Each deliver call sends one push code and returns the intent of the notification posted
        // under that code; later checks read that notification's text.
        Intent chat = deliver(10, "username", "Taras", "group_id", "5", "message", "Hi all", "image", "");
        assertEquals(ChatGroupActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("New message from Taras", text(notification(10)));
        // Besides the notification, a chat push broadcasts the message so an open chat screen can
        // show it.
        Intent chatBroadcast = broadcast(PersonalChatActivity.ACTION_CHAT_MESSAGE);
        assertEquals("Hi all", chatBroadcast.getStringExtra("message"));
        assertEquals("Taras", chatBroadcast.getStringExtra("username"));

        // The push key is spelled train_numer as the app reads it; the opened intent renames the
        // keys with a key_ prefix.
        Intent train = deliver(11, "date", "1781654400", "train_numer", "091K", "depart_station", "Kyiv",
                "arrive_station", "Lviv", "first_name", "Iryna", "last_name", "Bondarenko");
        assertEquals(InfoActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("091K", train.getStringExtra("key_train_number"));
        assertEquals("Kyiv", train.getStringExtra("key_depart_station"));
        assertEquals("1781654400", train.getStringExtra("key_date_key"));
        assertEquals("Iryna Bondarenko is on your train 091K", text(notification(11)));

        Intent event = deliver(12, "event_id", "42", "event_name", "Java Day", "first_name", "Taras",
                "last_name", "Melnyk");
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // The string "42" from the push is put into the intent as a long under EVENT_ID_TAG, so
        // getLongExtra finds it.
        assertEquals(42L, event.getLongExtra("EVENT_ID_TAG", 0));
        assertEquals("Java Day", notification(12).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Taras Melnyk is going to Java Day", text(notification(12)));

        Intent taxiGroup = deliver(13, "taxi_group_id", "7", "first_name", "Taras", "last_name", "Melnyk");
        assertEquals(org.brirelia.activities.taxi.InfoActivity.class.getName(), taxiGroup.getComponent().getClassName());
        // Reading through getExtras().get checks the type as well as the value: order_number must
        // be an Integer 7, not the string "7".
        assertEquals(Integer.valueOf(7), taxiGroup.getExtras().get("order_number"));

        Intent privateChat = deliver(14, "user_id", "103", "first_name", "Iryna", "last_name", "Bondarenko");
        assertEquals(PrivateActivity.class.getName(), privateChat.getComponent().getClassName());
        assertEquals("103", privateChat.getStringExtra("key_chat_private_with"));
        assertEquals("New private message from Iryna Bondarenko", text(notification(14)));

        // Push 17 carries only its code and still posts a notification that opens MainActivity.
        Intent main = deliver(17);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Intent eventInfo = deliver(24, "event_id", "42", "event_name", "Java Day");
        assertEquals(org.brirelia.activities.event.InfoActivity.class.getName(), eventInfo.getComponent().getClassName());
        // Unlike push 12, push 24 passes event_id on as a string.
        assertEquals("42", eventInfo.getStringExtra("event_id"));

        Intent link = deliver(25, "link", "https://eventsite.example/offers/12", "action_name", "Early bird");
        // A link push opens a plain ACTION_VIEW on the given address instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://eventsite.example/offers/12"), link.getData());
        assertEquals("Early bird: open the offer", text(notification(25)));

        // while push 12's notification still shows, each opens its own event
        Intent organiser = deliver(33, "event_id", "44", "event_name", "Kotlin Day", "message", "Doors open at 9:00");
        assertEquals(EventDetailsActivity.class.getName(), organiser.getComponent().getClassName());
        assertEquals(44L, organiser.getLongExtra("EVENT_ID_TAG", 0));
        // Re-reading notification 12 after push 33 catches a second event push overwriting the
        // first notification's extras.
        assertEquals(42L, shadowOf(notification(12).contentIntent).getSavedIntent().getLongExtra("EVENT_ID_TAG", 0));
        assertEquals("Doors open at 9:00", text(notification(33)));
        // Event pushes also set the open event in EventProxy, which is taken from the Model
        // singleton by its NAME.
        EventProxy events = (EventProxy) Model.instance().getProxy(EventProxy.NAME);
        assertEquals(44L, events.getOpenEvent().getEventId());

        deliver(35, "event_id", "43");
        assertEquals("Your ticket is bought", text(notification(35)));
        // Push 35 replaces the open event with 43 and marks it as the user's own, since the ticket
        // was bought.
        assertEquals(43L, events.getOpenEvent().getEventId());
        assertTrue(events.getOpenEvent().isMy());

        Intent companyChat = deliver(37, "username", "Iryna", "company_id", "3456", "message", "Stand-up moved");
        assertEquals(CompanyChatActivity.class.getName(), companyChat.getComponent().getClassName());
        assertEquals("Stand-up moved", broadcast(CompanyChatActivity.ACTION_COMPANY_CHAT_MESSAGE).getStringExtra("message"));

        // When the push names the signed-in user, the birthday greeting opens the company group
        // chat; push 40 names someone else and opens that user's profile through key_profile_id.
        Intent myBirthday = deliver(39, "company_id", "3456", "username", "Olena");
        assertEquals(ChatGroupActivity.class.getName(), myBirthday.getComponent().getClassName());
        assertEquals("Happy birthday, Olena!", text(notification(39)));

        Intent birthday = deliver(40, "company_id", "3456", "username", "Iryna", "user_id", "103");
        assertEquals(ProfileFragmentActivity.class.getName(), birthday.getComponent().getClassName());
        assertEquals("103", birthday.getStringExtra("key_profile_id"));
        assertEquals("Today is Iryna's birthday", text(notification(40)));
    }

    @Test
    public void taxiStatusKeepsTheCarOnTheRide() throws Exception {
        // The ride must exist before the push, because handling push 34 updates the stored ride
        // instead of creating it.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        Dao<TaxiRide, Long> rides = helper.getTaxiRideDao();
        TaxiRide ride = new TaxiRide();
        ride.setId(77);
        rides.create(ride);

        Intent opens = deliver(34, "ride_id", "77", "car_identifier", "AA 1234 KB, white Skoda",
                "address", "Khreshchatyk 22", "type", "2");

        // Reading the ride again by id 77 shows the car identifier from the push was written to
        // the database.
        assertEquals("AA 1234 KB, white Skoda", rides.queryForId(77L).getCarIdentifier());
        OpenHelperManager.releaseHelper();
        Notification notification = notification(34);
        // With type "2", the title carries the cancelled suffix, and the big text repeats the car
        // identifier.
        assertEquals("Brirelia (Taxi Cancelled)", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("AA 1234 KB, white Skoda", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(77L, opens.getLongExtra("ride_id", 0));
    }

    @Test
    public void unknownPushCodeShowsNothing() throws Exception {
        // Code 99 still reaches GCMService; the empty notification list shows that handling it
        // posted nothing.
        sendThroughGcm(pushData(99));
        handle(awaitPush());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    /** Sends the push through GCM, lets the device handle it; the notification's target. */
    private Intent deliver(int code, String... keysAndValues) throws Exception {
        // The push code is checked before handling, so a push left over from an earlier send fails
        // here instead of giving a wrong notification.
        sendThroughGcm(pushData(code, keysAndValues));
        Intent push = awaitPush();
        assertEquals(String.valueOf(code), push.getStringExtra(GCMContract.PUSH_CODE));
        handle(push);
        return shadowOf(notification(code).contentIntent).getSavedIntent();
    }

    /**
     * Builds the data payload with the push code first. keysAndValues must come in pairs:
     * pushData(12, "event_id", "42") gives {code: "12", event_id: "42"}, while an odd count makes
     * keysAndValues[i + 1] throw ArrayIndexOutOfBoundsException. A key repeated later overwrites
     * the earlier value, and the LinkedHashMap keeps insertion order.
     */
    private static Map<String, String> pushData(int code, String... keysAndValues) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put(GCMContract.PUSH_CODE, String.valueOf(code));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /** GCM's HTTP API, as a backend sends a push to this device's push id. */
    private static void sendThroughGcm(Map<String, String> data) throws Exception {
        // The body has the form {"to": push id, "data": {...}}, and every value in data is a
        // string.
        JSONObject body = new JSONObject();
        body.put("to", UserPreferences.getGcmId());
        body.put("data", new JSONObject(data));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://gcm-http.googleapis.com/gcm/send").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "key=test-backend-key");
        connection.setRequestProperty("Content-Type", "application/json");
        // The request body is written and the stream closed before the response code is read,
        // which is what sends the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // A success count of 1 means GCM accepted the message for the one push id given in
            // "to".
            assertEquals(1, new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getInt("success"));
        }
    }

    /** Runs the main looper until the receiver has started GCMService; its intent. */
    private Intent awaitPush() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling the main looper lets the broadcast receiver run and start GCMService.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every started service, skipping those that are not GCMService, so other
            // services the app starts do not hide the push.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && GCMService.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no push reached GCMService");
        return null;
    }

    private static void handle(Intent push) {
        // create followed by handleIntent runs the service's intent handling on this thread, so
        // notifications and broadcasts exist as soon as it returns.
        Robolectric.buildIntentService(GCMService.class, push).create().handleIntent();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        // A missing notification fails with its id in the message, instead of a
        // NullPointerException later on.
        Notification notification = shadowOf(notificationManager()).getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    private static String text(Notification notification) {
        // Assumes the notification has text; a notification without EXTRA_TEXT makes toString
        // throw a NullPointerException.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The latest broadcast of the action the app sent. */
    private Intent broadcast(String action) {
        // Scans every broadcast in the order sent and keeps the last match; it returns null when
        // none matches, which is what assertNotNull checks.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static MeetingVO meeting(int requestId) {
        // Assumes the meeting exists; get(0) throws when no row has this request id.
        return new MeetingDAO().getMeetingById(String.valueOf(requestId)).get(0);
    }

    /** Waits for the app's background tasks (model.Task), such as the splash's push registration. */
    private static void awaitTasks() throws InterruptedException {
        // The cast assumes the executor is a ThreadPoolExecutor, the only way to see its active
        // count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorHolder.get().getExecutor();
        long deadline = System.currentTimeMillis() + 10000;
        // Stops when nothing is running or queued, or after 10 seconds without failing; any
        // missing work then shows up in the caller's asserts.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
