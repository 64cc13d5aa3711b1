package org.brirelia.activities.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbetra.quick_response_code.DecoderActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.EventScanQrArrayRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.web.params.RestUrls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Response;

import standin.BackendServer;

/**
 * The QR scanner the drawer's "Scan QR code" opens. The camera is Robolectric's; each test
 * makes a QR image with zxing and hands its frame to the camera's preview callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CameraActivityTest {

    /**
     * The signed-in main screen, rebuilt before each test; the scanner is opened from its drawer.
     */
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void openMainScreen() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // Drops whatever the main screen started during setup, so the first launch read afterwards
        // is the scanner's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    /** The user allows the camera and taps "Scan QR code" in the drawer. */
    private CameraActivity openScanner() throws Exception {
        // Granted before the scanner is built, so its setup runs with camera access already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        // Only rows that are laid out are children of the RecyclerView. If no row matches, nothing
        // is clicked and the intent read below is null.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && "Scan QR code".contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        AppStart.settle();
        return camera;
    }

    /** The camera sees a QR code of the text: its preview frame (NV21) goes to the preview callback. */
    private static void scan(CameraActivity activity, String text) throws Exception {
        // The camera handle is a field of DecoderActivity, which CameraActivity extends (field.get
        // would throw otherwise), and it is read by reflection.
        Field field = DecoderActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertNotNull("the camera is open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code takes three quarters of the shorter preview side and is centred. For a 640x480
        // preview that gives a 360-pixel square at x 140, y 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
        // resolution, width*height*3/2 bytes in all; 640x480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every luma byte starts white, so the quiet zone around the code reads as blank paper.
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma at 128 means no colour, which leaves a grey-scale image.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules get luma 16, the video black level. They are written only into the
                // luma plane, offset by the code's top-left corner.
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 16;
                }
            }
        }
        // The shadow camera hands the frame to the preview callback the scanner registered;
        // settling then lets the work the decoded text triggers run.
        shadowOf(camera).invokePreviewCallback(frame);
        AppStart.settle();
    }

    @Test
    public void eventLinkOpensTheEvent() throws Exception {
        CameraActivity camera = openScanner();
        assertEquals("Point the camera at a QR code", ((TextView) camera.findViewById(R.id.status_view)).getText().toString());

        scan(camera, "http://first.example/events/1008");

        // A handled link finishes the scanner.
        assertTrue(camera.isFinishing());
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // Besides starting the detail screen, the scan sets the event proxy's open event to the
        // link's last path segment: /events/1008 gives 1008.
        assertEquals(1008, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());
    }

    @Test
    public void venueCodeChecksInToTheVenuesEvent() throws Exception {
        CameraActivity camera = openScanner();

        // the code at the door of the forum's Hall A
        scan(camera, "http://first.example/location/61");

        // A location link is resolved to the event held there: location 61 yields event 1006, so
        // the check is on the event, not on the location id.
        Intent event = shadowOf(camera).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        Event open = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
        assertEquals(1006, open.getEventId());
        assertEquals("Northwind Autumn Tech Forum", open.getName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void profileCodeAtAnOpenEventOpensTheProfileAndKeepsTheContact() throws Exception {
        // The application's observable is primed before the scanner opens.
        BaseApplication app = (BaseApplication) main.getApplicationContext();
        app.getObservable().setUserId("1008");
        app.getObservable().setValue(1010);
        // Any launch those updates caused is cleared, so the next intent read is the scanner's.
        shadowOf(main).clearNextStartedActivities();
        CameraActivity camera = openScanner();

        // the QR code of Iryna's profile screen
        scan(camera, "http://app.example/profiles/103");

        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile id is the link's last path segment, passed as a string extra.
        assertEquals("103", profile.getStringExtra("key_profile_id"));
        // the app's scan report and this list share the request queue: ask until the report is in
        final AtomicReference<JSONArray> scans = new AtomicReference<>();
        // At most ten rounds, and only the newest (last) entry is inspected each time. If Iryna's
        // entry never becomes last, the assertions below fail on whatever was read last.
        JSONObject last = null;
        for (int i = 0; i < 10 && (last == null || !"Iryna".equals(last.getJSONObject("user").getString("first_name"))); i++) {
            RequestQueueUtil.addRequest(camera, new EventScanQrArrayRequest(new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    scans.set(response);
                }
            }, null));
            AppStart.settle();
            last = scans.get().getJSONObject(scans.get().length() - 1);
        }
        assertEquals("Iryna", last.getJSONObject("user").getString("first_name"));
        assertEquals("Kyiv Startup Night", last.getString("event"));
    }

    @Test
    public void trainTicketChecksInAndSearchesTheTrain() throws Exception {
        CameraActivity camera = openScanner();
        // her ticket for tomorrow's 091K (07:10 Kyiv time), its times as the device shows them; on
        // the year's last day today's, as the app gives a ticket the current year
        ZoneId kyiv = ZoneId.of("Europe/Kyiv");
        // Tomorrow at 07:10 Kyiv time, converted to the device zone. For example, with Kyiv at
        // UTC+2 and the device on UTC it becomes 05:10 local.
        ZonedDateTime depart = LocalDate.now(kyiv).plusDays(1).atTime(7, 10).atZone(kyiv)
                .withZoneSameInstant(ZoneId.systemDefault());
        if (depart.getYear() != LocalDate.now().getYear()) {
            depart = depart.minusDays(1);
        }
        // The pattern has no year: a departure at 07:10 on day 5 of month 3 prints 05.03 07:10,
        // which is why the year adjustment above is needed.
        DateTimeFormatter ticket = DateTimeFormatter.ofPattern("dd.MM HH:mm");

        // The ticket text is N091K with its day and month (the first five characters), two station
        // lines with parenthesised codes, then the departure and an arrival 335 minutes (5 h 35
        // min) later.
        scan(camera, "N091K " + ticket.format(depart).substring(0, 5) + " (2200001) Kyiv\n(2218020) Lviv\n"
                + ticket.format(depart) + "\n" + ticket.format(depart.plusMinutes(335)) + "\n");

        Intent search = shadowOf(camera).getNextStartedActivity();
        assertEquals(TransportSearchResultsActivity.class.getName(), search.getComponent().getClassName());
        // The train.number.date extra carries just 091K, without the leading N the ticket shows.
        assertEquals("091K", search.getStringExtra("train.number.date"));
        assertEquals("Kyiv", search.getStringExtra("extra.from.place"));
        assertEquals("Lviv", search.getStringExtra("extra.to.place"));
        // The start date is the departure instant in epoch milliseconds, so it matches only if the
        // ticket's local times were read in the device zone.
        assertEquals(depart.toInstant().toEpochMilli(), search.getLongExtra("extra.start.date", 0));
        assertTrue(camera.isFinishing());
        // the server holds her check-in to that run (her next one)
        AppStart.settle();
        // Reads the check-ins straight from the backend with the user's token; the first entry
        // must be this run.
        JSONObject checkin = new JSONArray(BaseApplication.poster.makeHttpGet(RestUrls.CHECK_IN,
                UserPreferences.getToken())).getJSONObject(0);
        assertEquals("091K", checkin.getString("full_number"));
        // depart_time is in epoch seconds, unlike the millisecond extra above.
        assertEquals(depart.toEpochSecond(), checkin.getLong("depart_time"));
    }

    @Test
    public void unreadableTextIsReported() throws Exception {
        CameraActivity camera = openScanner();

        scan(camera, "hello");

        // Text that is not a URL gives the can_t_parse_url toast, and the scanner stays open for
        // another try.
        assertEquals(camera.getString(R.string.can_t_parse_url), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void aProfileLinkWithoutItsIdIsReported() throws Exception {
        CameraActivity camera = openScanner();

        // A profiles link needs an id segment; without one the same toast appears and the scanner
        // stays open.
        scan(camera, "http://app.example/profiles");

        assertEquals(camera.getString(R.string.can_t_parse_url), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void theScannerLeftWaitingOpensNoLink() throws Exception {
        CameraActivity camera = openScanner();

        // Five seconds of main-looper time pass with no frame. No delayed task may open a link or
        // show the toast for a link no app can open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(ShadowToast.showedToast("We are unable to found app to open this link"));
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
