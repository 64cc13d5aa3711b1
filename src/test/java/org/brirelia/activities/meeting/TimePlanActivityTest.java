/*
 * Walks the invitation flow. After sign-in, TimePlanActivity is built for user id 102 and shows
 * that person's day. The day picker moves it two days ahead in GMT, a free slot is tapped, and the
 * MeetingActivityNew intent this starts is built into the request form, filled in and sent. The
 * controller is kept so the plan can be paused and resumed, which makes it load from the server
 * again. The helpers lay the ListView out at the configured 400x2400 size so every slot read has a
 * row view.
 */
package org.brirelia.activities.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * Sending an invitation: from Taras's profile ("Meet") Olena opens his day plan, picks the day
 * of their accepted meeting (the seed puts it two days ahead at 10:00 GMT), takes the free slot
 * after it and sends the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TimePlanActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void sendsARequestForAFreeSlotOfThePartnersDay() throws Exception {
        MainScreen.signIn();
        // The controller is kept, not just the activity, for the pause and resume at the end.
        ActivityController<TimePlanActivity> controller = Robolectric.buildActivity(TimePlanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TimePlanActivity.class)
                        .putExtra(TimePlanActivity.KEY_USER_ID, "102")).setup();
        TimePlanActivity plan = controller.get();
        AppStart.settle();
        assertEquals("Taras Melnyk", ((TextView) plan.findViewById(R.id.time_plan_name)).getText().toString());

        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Two days ahead in GMT. The fields go to updateDate unchanged, because Calendar.MONTH and
        // the picker both count months from 0.
        day.add(Calendar.DAY_OF_MONTH, 2);
        plan.findViewById(R.id.time_plan_change_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        // slots from 08:00: 10:00 is the fifth
        assertEquals("10:00", slot(plan, 4, R.id.time_plan_slot_time));
        // Position 4 showing 10:00 means half-hour slots from 08:00 (08:00, 08:30, 09:00, 09:30,
        // 10:00). The accepted meeting makes that slot Busy, and position 5, 10:30, is Free.
        assertEquals("Busy", slot(plan, 4, R.id.time_plan_slot_state));
        assertEquals("Free", slot(plan, 5, R.id.time_plan_slot_state));
        // A null view still reaches the list's item click listener with position 5, and that
        // listener starts the request form.
        list(plan).performItemClick(null, 5, 5);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingActivityNew.class.getName(), request.getComponent().getClassName());

        // The form is built from the very intent the plan started, so it gets the partner and slot
        // the plan put into it.
        MeetingActivityNew form = Robolectric.buildActivity(MeetingActivityNew.class, request).setup().get();
        assertEquals("Taras Melnyk", ((TextView) form.findViewById(R.id.meeting_new_name)).getText().toString());
        // endsWith skips the date part at the front, which changes with the day the test runs.
        // 10:30 - 11:00 is slot 5's half hour.
        assertTrue(((TextView) form.findViewById(R.id.meeting_new_time)).getText().toString().endsWith("10:30 - 11:00"));
        ((EditText) form.findViewById(R.id.meeting_new_where)).setText("Hall B, stand 12");
        ((EditText) form.findViewById(R.id.meeting_new_message)).setText("And the release plan");
        form.findViewById(R.id.meeting_new_send).performClick();
        AppStart.settle();
        assertEquals("Meeting request sent", ShadowToast.getTextOfLatestToast());
        // Sending finishes the form, so the plan is reached again only by resuming its controller.
        assertTrue(form.isFinishing());

        // back on the plan, which reads the server again: the slot waits for Taras's answer
        controller.pause().resume();
        // settle lets the reload started by the resume finish. The sent request now shows slot 5
        // as Requested instead of Free.
        AppStart.settle();
        assertEquals("Requested", slot(plan, 5, R.id.time_plan_slot_state));
    }

    private static ListView list(TimePlanActivity plan) {
        ListView list = (ListView) plan.findViewById(R.id.time_plan_list);
        // Without this measure and layout the ListView creates no rows, and getChildAt would have
        // nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2400);
        return list;
    }

    private static String slot(TimePlanActivity plan, int position, int id) {
        ListView list = list(plan);
        // getChildAt counts visible children, so the adapter position is offset by the first
        // visible one.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }
}
