/*
 * Drives the meeting planner under Robolectric against a backend started once per class: a
 * sign-in, a fresh MyMeetingActivity, then checks on the two pager pages that list meetings the
 * user asked for and meetings asked of the user. The helpers share the planner field. open signs
 * in only on its first call. list finds the attached fragment for a tab and lays its ListView out
 * at the configured 400x1400 size, and row and text read one row's labels. After each test,
 * MainScreen's pending saves are awaited so one test's writes finish before the next begins.
 */
package org.brirelia.activities.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * The meeting planner a signed-in user opens from the main screen (Olena, user 101: the seed
 * gives her a request to Taras he accepted, and requests from Iryna, unanswered, and Sofia,
 * declined).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyMeetingActivityTest {

    /**
     * The activity under test. It is null until the first open call in a test, which is how open
     * knows to sign in, and reopening replaces it with a new activity.
     */
    private MyMeetingActivity planner;

    @BeforeClass
    public static void backend() {
        // Started before any test, because sign-in and every list load go to this server.
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void listsTheMeetingsFromAndToTheUserAndAnswersAnInvitation() throws Exception {
        open();
        // true selects the page whose fragment has IS_OWNER set, and false the other page.
        ListView fromMe = list(true);
        assertEquals(1, fromMe.getAdapter().getCount());
        View taras = row(fromMe, 0);
        assertEquals("Taras Melnyk", text(taras, R.id.meeting_item_name));
        assertEquals("Accepted", text(taras, R.id.meeting_item_status));

        ListView toMe = list(false);
        assertEquals(2, toMe.getAdapter().getCount());
        // the past request first: the list is in the order of the meetings' times
        assertEquals("Sofia Marchenko", text(row(toMe, 0), R.id.meeting_item_name));
        assertEquals("Declined", text(row(toMe, 0), R.id.meeting_item_status));
        View iryna = row(toMe, 1);
        assertEquals("Iryna Bondarenko", text(iryna, R.id.meeting_item_name));
        assertEquals("New request", text(iryna, R.id.meeting_item_status));
        // Only the unanswered request shows the confirm button; after reopening, the answered row
        // has it GONE.
        assertEquals(View.VISIBLE, iryna.findViewById(R.id.meeting_item_confirm).getVisibility());

        iryna.findViewById(R.id.meeting_item_confirm).performClick();
        // settle runs the work the click queued, so the status read next is the refreshed one.
        AppStart.settle();
        // The list is looked up again rather than reused, and row 1 is still the same request
        // because the rows are ordered by meeting time.
        assertEquals("Accepted", text(row(list(false), 1), R.id.meeting_item_status));

        // the server has the answer: a new planner loads it from there
        planner.finish();
        // planner is non-null here, so open skips sign-in and builds a second activity whose rows
        // must come from the server, not from the finished one.
        open();
        View answered = row(list(false), 1);
        assertEquals("Accepted", text(answered, R.id.meeting_item_status));
        assertEquals(View.GONE, answered.findViewById(R.id.meeting_item_confirm).getVisibility());

        answered.findViewById(R.id.meeting_item_details).performClick();
        // The details button starts an activity, so its intent is taken from the application's
        // queue of started activities.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), details.getComponent().getClassName());
        assertNotNull(details.getStringExtra(MeetingDetailActivity.EXTRA_REQUEST_ID));
    }

    @Test
    public void narrowsTheListsToAPickedDay() throws Exception {
        open();
        // The picked day is three days ahead in GMT. Its year, month and day go to updateDate
        // unchanged, because Calendar.MONTH and the picker both count months from 0 (March is 2 in
        // both).
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.add(Calendar.DAY_OF_MONTH, 3);
        shadowOf(planner).clickMenuItem(R.id.meeting_menu_pick_day);
        // The menu click only posts the dialog. Idling the main looper makes it exist before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        // Iryna's request is that day; Olena's own request to Taras is the day before
        assertEquals(0, list(true).getAdapter().getCount());
        ListView toMe = list(false);
        assertEquals(1, toMe.getAdapter().getCount());
        assertEquals("Iryna Bondarenko", text(row(toMe, 0), R.id.meeting_item_name));

        // Dropping the day filter must bring back the same counts as the first test, one and two.
        shadowOf(planner).clickMenuItem(R.id.meeting_menu_all_days);
        AppStart.settle();
        assertEquals(1, list(true).getAdapter().getCount());
        assertEquals(2, list(false).getAdapter().getCount());
    }

    /** Olena signs in; the main screen's drawer row "My meetings" opens the planner. */
    private void open() throws Exception {
        // Sign-in runs once per test; later calls only rebuild the activity in the session already
        // held.
        if (planner == null) {
            Intent main = MainScreen.signIn();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
        // setup runs create, start and resume, so the pager and its fragments exist before settle
        // lets their loads finish.
        planner = Robolectric.buildActivity(MyMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMeetingActivity.class)).setup().get();
        AppStart.settle();
    }

    /** The list of the page the pager shows for that tab. */
    private ListView list(boolean owner) {
        ViewPager pager = (ViewPager) planner.findViewById(R.id.pager);
        // A fragment counts only if its view is attached directly to the pager and its IS_OWNER
        // argument equals owner. A fragment with no view is skipped before getParent is reached.
        for (Fragment fragment : planner.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyMeetingFragment && fragment.getView() != null
                    && fragment.getView().getParent() == pager
                    && fragment.getArguments().getBoolean(MyMeetingFragment.IS_OWNER) == owner) {
                ListView list = (ListView) fragment.getView().findViewById(R.id.listViewEvent);
                // Without an explicit measure and layout the ListView creates no child rows, and
                // getChildAt would return null.
                list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 400, 1400);
                return list;
            }
        }
        throw new AssertionError("no list of meetings " + (owner ? "from" : "to") + " the user");
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes visible children, so the adapter position is shifted by the first
        // visible one; with the list at its top the shift is 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
