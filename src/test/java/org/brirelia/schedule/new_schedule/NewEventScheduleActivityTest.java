/*
 * Checks the schedule screen of one event under Robolectric, with BackendServer started once for
 * the whole class. Before each test, the event screen is opened and NewEventScheduleActivity is
 * built from the intent its "Agenda" tap returns. After each test, that screen is closed. The
 * helpers read the day fragments and the list adapters directly. Rows are inflated on demand
 * through the adapter rather than laid out on screen, so clicks go straight to the views the
 * adapter builds.
 */
package org.brirelia.schedule.new_schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.schedule.EventDetailsScheduleActivity;
import org.brirelia.schedule.FavoriteScheduleFragment;
import org.brirelia.schedule.api.ScheduleEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event grid's "shedule" opens NewEventScheduleActivity with the event's days: a tab per
 * day, in it a page per thread with the day's sessions from the server (stored on the way), a star
 * that marks a session as favourite on the server, and a last tab with the favourites; a session
 * opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class NewEventScheduleActivityTest {

    private EventScreen screen;
    private NewEventScheduleActivity activity;

    @BeforeClass
    public static void backend() {
        // @BeforeClass runs this once before the first test, so every test in the class talks to
        // the same server.
        BackendServer.start();
    }

    @Before
    public void openSchedule() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        // setup() takes the activity through create, start, resume and into view, so findViewById
        // works as soon as it returns.
        activity = Robolectric.buildActivity(NewEventScheduleActivity.class, screen.tap("Agenda")).setup().get();
        AppStart.settle();
    }

    @After
    public void close() throws Exception {
        // @After runs after every test, including a failing one, so each test's EventScreen.open
        // is always matched by a close.
        screen.close();
    }

    @Test
    public void daysThreadsSessionsAndFavourites() throws Exception {
        TabLayout days = (TabLayout) activity.findViewById(R.id.tabs);
        // The class comment gives one tab per day plus a last favourites tab, so three tabs means
        // two days; index 2 is selected below as the favourites tab.
        assertEquals(3, days.getTabCount());

        ViewPager threads = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Main stage", threads.getAdapter().getPageTitle(0).toString());
        assertEquals("Workshops", threads.getAdapter().getPageTitle(1).toString());
        // page(0) finds the pager page by its POSITION argument, not by the order the
        // FragmentManager holds fragments in.
        ListView mainStage = page(0);
        assertEquals(Arrays.asList("Opening keynote: ten years of cloud in Ukraine", "Designing for data-heavy products"),
                titles(mainStage));

        // the star marks the keynote as a favourite on the server, then on the device
        row(mainStage, 0).findViewById(R.id.favoriteImageView).performClick();
        // The waits are interleaved so that the server call started by the star, and then the save
        // on the device that follows it, have both finished before the favourites tab reads stored
        // data.
        AppStart.settle();
        MainScreen.awaitSaves();
        AppStart.settle();

        days.getTabAt(2).select();
        AppStart.settle();
        // The favourites tab puts its fragment in R.id.fragment_container instead of adding a
        // pager page, so it is looked up there and checked by type.
        Fragment favourites = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(favourites instanceof FavoriteScheduleFragment);
        ListView favouriteList = (ListView) favourites.getView().findViewById(R.id.scheduleListView);
        // the workshop was Olena's favourite already; the list keeps the order they were stored in
        List<String> titles = titles(favouriteList);
        // Sorting removes the dependence on storage order, so the expected list is alphabetical:
        // "Opening keynote…" comes before "Workshop…".
        Collections.sort(titles);
        assertEquals(Arrays.asList("Opening keynote: ten years of cloud in Ukraine", "Workshop: streaming pipelines"), titles);
    }

    @Test
    public void aSessionOpensItsDetails() throws Exception {
        ListView mainStage = page(0);
        // The click goes to scheduleDataContainer inside a row the adapter built but never
        // attached to the list, so the listener on that view is the only path to the details
        // screen.
        row(mainStage, 1).findViewById(R.id.scheduleDataContainer).performClick();

        // Robolectric records the started intent instead of launching anything, so only the target
        // class and the extras are checked.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsScheduleActivity.class.getName(), next.getComponent().getClassName());
        // 0 is the default for a missing extra, so an absent id reads as 0 and fails against each
        // non-zero expected value.
        assertEquals(1001L, next.getLongExtra("extra.event.id", 0));
        assertEquals(1807747200L, next.getLongExtra("extra.day.id", 0));
        assertEquals(5102L, next.getLongExtra("extra.id", 0));
    }

    /**
     * Searches every fragment the activity's manager holds for a NewScheduleDayFragment whose
     * POSITION matches. If the pager has not created that page, it throws AssertionError and the
     * test fails.
     */
    private ListView page(int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof org.brirelia.schedule.new_schedule.fragment.NewScheduleDayFragment
                    && fragment.getArguments().getInt("POSITION") == position) {
                return (ListView) fragment.getView().findViewById(R.id.scheduleListView);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Reads ScheduleEvent items straight from the adapter, so it sees every item, on screen or
     * not. An item of another type fails the cast.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ScheduleEvent) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Passing a null convertView makes the adapter inflate and bind a new row for that position on
     * every call. Clicks on it reach the listeners the adapter set, not any set on the ListView.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
