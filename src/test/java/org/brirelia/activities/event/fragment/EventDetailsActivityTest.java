/*
 * Exercises the event details screen against a shared backend. Each test opens an event by name
 * through EventScreen, which the @After closes, and reads the screen through view ids, the shadow
 * application's queue of started intents, and the latest dialog or toast. The tests cover what the
 * screen shows and the intents its taps start, checking out and back in with the server's people
 * list as proof, the organiser panel with push and sales, that panel's absence on another
 * organiser's event, and the body of a check-in request. The qualifiers give a 400dp by 1400dp
 * screen so the views under test are laid out.
 */
package org.brirelia.activities.event.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.EventPosterActivity;
import org.brirelia.activities.event.SpeakerActivity;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.thread_utils.UpdateEvent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The event screen, as Olena (user 101) opens an event from the main screen's list of
 * her company's events. She runs Kyiv Tech Summit 2027 (event 1001) and is checked in to it, with
 * Taras (102), Iryna (103, both her friends) and Sofia (105).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventDetailsActivityTest {

    private EventScreen screen;
    private EventDetailsActivity activity;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Runs after every test, including one that failed before open.
     */
    @After
    public void close() throws Exception {
        // Null when a test never opened a screen, as in the request-body test.
        if (screen != null) {
            screen.close();
        }
    }

    /**
     * Sets both fields; text, action and next all read the activity set here, so open must come
     * first.
     */
    private void open(String name) throws Exception {
        screen = EventScreen.open(name);
        activity = screen.activity();
    }

    @Test
    public void showsTheEventAndOpensWhatItNames() throws Exception {
        open("Kyiv Tech Summit 2027");

        assertEquals("Kyiv Tech Summit 2027", text(R.id.eventTitle));
        assertEquals("Conferences", text(R.id.eventCategory));
        assertEquals("Brovarskyi Ave 15, Kyiv", text(R.id.eventAddress));
        // The counts are compared as the screen formats them, label and number together.
        assertEquals("Visitors 4", text(R.id.usersCount));
        assertEquals("Friends 2", text(R.id.friendsCount));
        // the location service the screen binds has no permission yet: the screen asks for it
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Checked because the user is already checked in to this event.
        assertTrue(((CheckBox) activity.findViewById(R.id.cbCheckin)).isChecked());
        // the attendees' avatars, from the server's people list, and the event stored on the way
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.usersLogoList)).getChildCount() >= 4);
        // getHelper is paired with releaseHelper below so the helper's reference count stays
        // balanced.
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        Event stored = helper.getEventDao().queryBuilder().where().eq("event_id", 1001L).queryForFirst();
        assertEquals("Kyiv Tech Summit 2027", stored.getName());
        OpenHelperManager.releaseHelper();

        activity.findViewById(R.id.logoLayout).performClick();
        // Each click starts one activity and next pops the oldest recorded intent, so every click
        // is followed by exactly one next.
        Intent poster = next();
        assertEquals(EventPosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("https://api2.eventhub.example/media/events/1001-big.jpg", poster.getStringExtra("EVENT_POSTER_TAG"));

        activity.findViewById(R.id.eventTime).performClick();
        Intent calendar = next();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Kyiv Tech Summit 2027", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // Begin and end are epoch milliseconds; their difference, 1807887600000 − 1807768800000 =
        // 118800000 ms, is 33 hours.
        assertEquals(1807768800000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1807887600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        activity.findViewById(R.id.event_share).performClick();
        // The share tap starts a chooser; the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start and end are matched, since the text between them is a formatted time.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me at Kyiv Tech Summit 2027 on "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://northwind-events.example/kyiv-tech-summit-2027"));

        action("Description").performClick();
        Intent description = next();
        assertEquals(EventDetailsDescriptionActivity.class.getName(), description.getComponent().getClassName());
        // Built from the started intent, so the name shown proves the intent carried the event.
        EventDetailsDescriptionActivity page = Robolectric.buildActivity(EventDetailsDescriptionActivity.class, description).setup().get();
        assertEquals("Kyiv Tech Summit 2027", ((TextView) page.findViewById(R.id.event_description_name)).getText().toString());
        action("Speakers").performClick();
        assertEquals(SpeakerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void checkOutAndCheckInAgain() throws Exception {
        open("Kyiv Tech Summit 2027");
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("trip_id"));

        // the copies of the event the screen's loads store on the pooled threads are in
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorServiceUtil.getCachedThreadPoolService();
        // Waits at most 400 × 50 ms = 20 s for the cached pool to have no active task and an empty
        // queue, so the check-out does not race the stores of the event still in flight.
        for (int i = 0; i < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        activity.findViewById(R.id.checkinButton).performClick();
        // The box unchecks on the click itself, before any server answer.
        assertFalse(((CheckBox) activity.findViewById(R.id.cbCheckin)).isChecked());
        // the stored event is marked on its own thread, which on a device ends before the answer
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each UpdateEvent thread is joined with a 20 s cap so the stored event is marked
            // before the server is read.
            if (thread instanceof UpdateEvent) {
                thread.join(20000);
            }
        }
        AppStart.settle();
        // The list lacks 101 after the check-out.
        assertEquals(Arrays.asList(102L, 103L, 105L), peopleOnServer(1001));

        activity.findViewById(R.id.checkinButton).performClick();
        // Idling the main looper lets the check-in dialog show before it is fetched.
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_your_info)).setText("Event manager at Northwind");
        ((EditText) dialog.findViewById(R.id.txt_your_interests)).setText("Speakers for the forum");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        assertTrue(((CheckBox) activity.findViewById(R.id.cbCheckin)).isChecked());
        // The returning user is appended at the end of the server's list.
        assertEquals(Arrays.asList(102L, 103L, 105L, 101L), peopleOnServer(1001));
        // Exactly one local broadcast with the trip_id action, type 1 and a positive trip id.
        assertEquals(1, broadcasts.size());
        assertEquals(1, broadcasts.get(0).getIntExtra("type", 0));
        assertTrue(broadcasts.get(0).getIntExtra("trip_id", -1) > 0);
    }

    @Test
    public void theOrganiserSendsAPushToThePeopleAndSeesTheSales() throws Exception {
        open("Kyiv Tech Summit 2027");
        // isShown holds only when the view and all its ancestors are visible.
        assertTrue(activity.findViewById(R.id.owner_container).isShown());

        activity.findViewById(R.id.send_push_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Doors open at 9:00, hall B");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // The toast text is compared as the app spells it.
        assertEquals("Message send", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.statistic_btn).performClick();
        // The sales button opens a web address carried as the intent's data.
        assertEquals("http://eventsite.example/payments/charges", next().getDataString());
    }

    @Test
    public void anotherOrganisersEventOffersNoPush() throws Exception {
        open("Berlin Product Week");
        assertEquals("Berlin Product Week", text(R.id.eventTitle));
        // GONE, not merely invisible, so the panel takes no space.
        assertEquals(View.GONE, activity.findViewById(R.id.owner_container).getVisibility());
    }

    /** A check-in with a message carries the message. */
    @Test
    public void aCheckInCarriesItsMessage() throws Exception {
        // Only the message argument is checked; the body bytes are decoded as UTF-8 and parsed as
        // JSON.
        CheckinJSONRequest request = new CheckinJSONRequest(1001, 1, "See you at the keynote", null, null);
        assertEquals("See you at the keynote", new JSONObject(new String(request.getBody(), "UTF-8")).getString("message"));
    }

    /** The cell of the action grid with that title, laid out. */
    private View action(String title) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.actionList);
        // Exactly 400 px wide with an unspecified height, so the grid lays out every cell at once.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i).findViewById(R.id.actionItem);
            // Cells are matched by content description, not by visible text.
            if (title.contentEquals(cell.getContentDescription())) {
                return cell;
            }
        }
        // No cell with that title fails the test here instead of returning null.
        throw new AssertionError("no action " + title);
    }

    private Intent next() {
        // Returns null once no started intent remains.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ids of the people the server lists as checked in to the event. */
    private static List<Long> peopleOnServer(long eventId) throws Exception {
        // Reads the list straight from the server with the app's stored token, so the result does
        // not depend on the screen.
        JSONArray people = new JSONArray(BaseApplication.poster.makeHttpGet(
                "https://api2.eventhub.example/api/v3/events/" + eventId + "/people/?maybe=2", UserPreferences.getToken()));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            // Ids keep the server's order, which the list assertions rely on.
            ids.add(people.getJSONObject(i).getLong("user_id"));
        }
        return ids;
    }
}
