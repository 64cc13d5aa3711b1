/*
 * Reaches the older schedule the way a push notification would. The test builds InfoActivity with
 * an event_id extra, calls its schedule handler directly, and builds EventScheduleActivity from
 * the intent that call started. It then finds the first day's fragment among the schedule
 * fragment's children, checks its thread counter, and clicks a session block found by its title.
 * The session's details intent must carry the session id.
 */
package org.brirelia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.InfoActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The older schedule (EventScheduleActivity, from the event's info screen, which the push of
 * code 24 opens): a page per day
 * (CustomViewPager, not swiped), in it a page per thread with its sessions on a timeline
 * (ScheduleView); a session opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventScheduleActivityTest {

    /**
     * Starts the backend once for the class.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Waits for pending saves, so nothing written during the test is still in flight when the next
     * test starts.
     */
    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void threadsOfADayOnATimeline() throws Exception {
        // Signs in before any screen is built.
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        // the Intent of the push (MessageGenerator, code 24), then the info screen's schedule
        Intent push = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("event_id", "1001");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, push).setup().get();
        AppStart.settle();
        // the schedule section's handler: the screen shows the section greyed out, unclickable
        info.onShowSchedule(info.findViewById(R.id.layoutSchedule));
        // The handler's start is read from the application's shadow, and the schedule is built
        // from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EventScheduleActivity activity = Robolectric.buildActivity(EventScheduleActivity.class, intent).setup().get();
        AppStart.settle();

        ViewPager days = (ViewPager) activity.findViewById(R.id.pagerDays);
        // One page per day: three in all.
        assertEquals(3, days.getAdapter().getCount());
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Fragment firstDay = null;
        // The day ids come from the intent's id list; its first entry identifies the first day.
        long firstDayId = intent.getIntegerArrayListExtra("extra.schedule.ids").get(0);
        // Day fragments are children of the schedule fragment, so they are looked up through its
        // child fragment manager and matched by their dayId argument.
        for (Fragment day : schedule.getChildFragmentManager().getFragments()) {
            if (day instanceof ScheduleDayFragment && day.getArguments().getLong("dayId") == firstDayId) {
                firstDay = day;
            }
        }
        assertNotNull(firstDay);
        // The counter shows the first thread of the day's two.
        assertEquals("1 / 2", ((TextView) firstDay.getView().findViewById(R.id.tvCounter)).getText().toString());

        View keynote = find(firstDay.getView(), "Opening keynote: ten years of cloud in Ukraine");
        assertNotNull(keynote);
        ((View) keynote.getParent()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5101L, next.getLongExtra("extra.id", 0));
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given text,
     * or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
