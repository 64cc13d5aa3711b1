/*
 * Opens an event through EventScreen, taps its locations entry and builds EventLocationActivity
 * from the intent that tap starts. The RecyclerView is laid out at the configured size so its
 * holders exist and the hall names can be read in order. Tapping the second hall replaces the
 * content with a plan fragment that shows the hall's name as the title and its address. The screen
 * is kept in a field so the @After method can close it.
 */
package org.brirelia.activities.event;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event grid's "locations" opens EventLocationActivity: the event's halls the event screen
 * stored; a tap shows the hall's plan with its name and address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EventLocationActivityTest {

    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        // Runs after every test, even when an assertion fails, so the opened event screen is
        // always closed.
        screen.close();
    }

    @Test
    public void listsTheHallsAndShowsAPlan() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        // tap returns the intent the locations entry would start, and the activity is built from
        // it.
        EventLocationActivity activity = Robolectric.buildActivity(EventLocationActivity.class, screen.tap("Locations"))
                .setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates view holders only after measure and layout; these exact sizes
        // match the screen qualifier, so both rows fit.
        list.layout(0, 0, 400, 1400);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name))
                    .getText().toString());
        }
        // Order is checked too: the halls must appear as the event screen stored them.
        assertEquals(Arrays.asList("Hall A", "Workshop rooms"), names);

        // Position 1 is the second hall.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        AppStart.settle();
        assertEquals("Workshop rooms", activity.getSupportActionBar().getTitle().toString());
        // The plan is a fragment placed in the activity's content view, so its views are read from
        // that fragment.
        View plan = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("Brovarskyi Ave 15, pavilion 3, Kyiv", ((TextView) plan.findViewById(R.id.address)).getText().toString());
    }
}
