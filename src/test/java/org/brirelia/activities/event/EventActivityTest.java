/*
 * Walks the legacy tabbed home to its event list and into one event. ShadowLocalActivityManager
 * lets the tab group run its child activities, so each screen is read from the group's current
 * activity after a click and a settle. The list fragment is checked for count, order and row
 * contents. Clicking the first row opens InfoActivity for that event, where the check-in control
 * marks it as planned. The tall screen qualifier keeps the home's controls on screen for clicking.
 */
package org.brirelia.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.HomeGroupActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * Events of the legacy tabbed home: "Events" on the home tab lists the events she planned,
 * latest first, and a row opens the event's info screen in the tab, where she plans it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class EventActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void listsHerPlannedEventsAndOpensOne() throws Exception {
        // Signed in, tab index 0 is the home tab's group activity.
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        ((HomeActivity) group.getCurrentActivity()).findViewById(R.id.home_events).performClick();
        AppStart.settle();
        // The click replaces the group's current activity with the event screen.
        EventActivity events = (EventActivity) group.getCurrentActivity();

        // The first fragment in the manager holds the planned-events list.
        Fragment mine = events.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) mine.getView().findViewById(R.id.listViewPlannedList);
        // Three planned events in the list.
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds the row directly, so no measure or layout is
        // needed.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Berlin Product Week", ((TextView) first.findViewById(R.id.txtEventName)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.txtWhen)).getText().toString().contains("2027"));
        // The people count is shown as text.
        assertEquals("2", ((TextView) first.findViewById(R.id.eventPeopleCount)).getText().toString());

        // Berlin Product Week (5 July 2027, 08:00 GMT)
        list.performItemClick(first, 0, 0);
        AppStart.settle();
        InfoActivity info = (InfoActivity) group.getCurrentActivity();
        // The event id travels as an int extra; 0 would mean it was missing.
        assertEquals(1007, info.getIntent().getIntExtra(EventConst.EVENT_ID, 0));
        TextView when = (TextView) info.findViewById(R.id.txtWhen);
        // Settles up to five times and stops as soon as the date text is filled.
        for (int i = 0; i < 5 && when.length() == 0; i++) {
            AppStart.settle(); // its AsyncTask may wait behind the home tab's
        }
        assertTrue(when.getText().toString().startsWith("05 July 2027"));

        // she plans it there, once the screen has the server's event (which has no big poster)
        info.findViewById(R.id.chCheckin).performClick();
        AppStart.settle();
        // The tap on the check-in control must leave the checkbox checked.
        assertTrue(((CheckBox) info.findViewById(R.id.checkBox1)).isChecked());
    }
}
