/*
 * Opens an event's new schedule, clicks the first session in the day-0 list, and builds
 * EventDetailsScheduleActivity from the intent that click started. The details screen must show
 * the session's title and place, plus the one question already on the server. After the user posts
 * a question through the ask dialog, a second question must appear. close releases the event
 * screen opened at the start of the test.
 */
package org.brirelia.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.schedule.new_schedule.NewEventScheduleActivity;
import org.brirelia.schedule.new_schedule.fragment.NewScheduleDayFragment;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

/**
 * A session's details (EventDetailsScheduleActivity, opened from the schedule): the session
 * stored by the schedule, the questions to its speakers from the server, and the user's own
 * question posted and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventDetailsScheduleActivityTest {

    /**
     * Assigned inside the test rather than in setup, so close works only if the test reached the
     * line that opens the screen.
     */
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
    public void showsTheSessionAndTakesAQuestion() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        // screen.tap returns the intent that the Agenda tile starts, and the schedule activity is
        // built from it.
        NewEventScheduleActivity schedule = Robolectric.buildActivity(NewEventScheduleActivity.class, screen.tap("Agenda"))
                .setup().get();
        AppStart.settle();
        ListView mainStage = null;
        // Day fragments are told apart by their POSITION argument, and the one at 0 holds the list
        // used here. If none matches, mainStage stays null and the next line throws.
        for (android.support.v4.app.Fragment fragment : schedule.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewScheduleDayFragment && fragment.getArguments().getInt("POSITION") == 0) {
                mainStage = (ListView) fragment.getView().findViewById(R.id.scheduleListView);
            }
        }
        // The first row is built through the adapter, and its data container is clicked, since
        // that is what starts the details screen.
        mainStage.getAdapter().getView(0, null, mainStage).findViewById(R.id.scheduleDataContainer).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        EventDetailsScheduleActivity activity = Robolectric.buildActivity(EventDetailsScheduleActivity.class, details)
                .setup().get();
        AppStart.settle();
        assertEquals("OPENING KEYNOTE: TEN YEARS OF CLOUD IN UKRAINE",
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Main stage, Hall A", ((TextView) activity.findViewById(R.id.tvPlace)).getText().toString());
        RecyclerView questions = (RecyclerView) activity.findViewById(R.id.questionsRecyclerView);
        // One question comes from the server before the user asks anything.
        assertEquals(1, questions.getAdapter().getItemCount());

        activity.findViewById(R.id.askQuestion).performClick();
        // The dialog is the framework AlertDialog, read through ShadowAlertDialog; its custom
        // layout holds the question field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.question)).setText("Will the slides be published?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // After settling, the posted question is listed next to the one from the server.
        assertEquals(2, questions.getAdapter().getItemCount());
    }
}
