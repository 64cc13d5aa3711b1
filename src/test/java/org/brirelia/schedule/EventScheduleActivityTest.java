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

import java.util.ArrayList;
import java.util.Arrays;

import org.brirelia.AppStart;
import org.brirelia.EventScreen;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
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
 * C4, the older schedule (EventScheduleActivity, from the event's info screen): a page per day
 * (CustomViewPager, not swiped), in it a page per thread with its sessions on a timeline
 * (ScheduleView); a session opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventScheduleActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void threadsOfADayOnATimeline() throws Exception {
        Event event = EventScreen.open(1001);
        // the Intent of InfoActivity.onShowSchedule
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventScheduleActivity.class);
        intent.putExtra("extra.event.id", event.getEventId());
        intent.putIntegerArrayListExtra("extra.schedule.ids", new ArrayList<>(Arrays.asList(event.getSchedule())));
        EventScheduleActivity activity = Robolectric.buildActivity(EventScheduleActivity.class, intent).setup().get();
        AppStart.settle();

        ViewPager days = (ViewPager) activity.findViewById(R.id.pagerDays);
        assertEquals(3, days.getAdapter().getCount());
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Fragment firstDay = null;
        for (Fragment day : schedule.getChildFragmentManager().getFragments()) {
            if (day instanceof ScheduleDayFragment && day.getArguments().getLong("dayId") == event.getSchedule()[0]) {
                firstDay = day;
            }
        }
        assertNotNull(firstDay);
        assertEquals("1 / 2", ((TextView) firstDay.getView().findViewById(R.id.tvCounter)).getText().toString());

        View keynote = find(firstDay.getView(), "Opening keynote: ten years of cloud in Ukraine");
        assertNotNull(keynote);
        ((View) keynote.getParent()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsScheduleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5101L, next.getLongExtra("extra.id", 0));
    }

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
