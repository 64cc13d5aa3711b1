/*
 * Checks the legacy tabbed profile screen from two entry points. The first test opens a person
 * from the People tab's list, checks their profile and that adding them as a friend updates the
 * friends page title. The second plans an event and opens the trip from the user's own activity
 * list inside the home tab. It fills the slot before the event with a train check-in chosen in a
 * separately built picker, saves, and reads the trip back from the server. The helpers build rows
 * from adapters and search views, so nothing depends on list layout.
 */
package org.brirelia.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.UserPreferences;
import org.brirelia.activities.HomeActivity;
import org.brirelia.activities.HomeGroupActivity;
import org.brirelia.activities.UserGroupActivity;
import org.brirelia.activities.event.EventActivity;
import org.brirelia.activities.people.UsersListActivity;
import org.brirelia.event.trip.TripItemType;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripVO;
import org.brirelia.useractivity.UserActivityScreen;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/**
 * The legacy profile screen: a person of the People tab shows their profile; her own profile's
 * trip builder changes a trip (the event she planned gets her train there) and puts it on the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class InfoActivityTest {

    /**
     * Runs once before the class's tests, so sign-in, lists and the trip save all reach a server.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void aPersonOfThePeopleTabShowsTheirProfile() throws Exception {
        UserGroupActivity group = (UserGroupActivity) ShadowLocalActivityManager.signedInTab(2);
        UsersListActivity users = (UsersListActivity) group.getCurrentActivity();
        // Calls this class's private copy of find, because the one in UsersListActivityTest is
        // package-private and this class is in another package.
        Spinner events = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class);
        events.setSelection(2);
        AppStart.settle();
        // ReflectionHelpers reads the field by name, so renaming isLoad breaks this line at run
        // time, not at compile time.
        if (!ReflectionHelpers.<Boolean>getField(users, "isLoad")) {
            // the spinner's own first selection, which the screen skips, came only now
            events.getOnItemSelectedListener().onItemSelected(events, null, 2, 2);
        }
        AppStart.settle();
        Fragment all = users.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) all.getView().findViewById(R.id.users_list);
        View row = list.getAdapter().getView(0, null, list);
        // Clicking the name view on row 0 opens the profile as a new child of the same tab group,
        // read back through getCurrentActivity.
        row.findViewById(R.id.userNameView).performClick();
        AppStart.settle();

        InfoActivity profile = (InfoActivity) group.getCurrentActivity();
        assertEquals("Sofia Marchenko", text(profile, R.id.txtUserTitle));
        assertEquals("Northwind Events", text(profile, R.id.txtCompany));
        assertEquals("Marketing lead", text(profile, R.id.txtPosition));
        // Flipper child 1 is the page shown for another person's profile; the trip builder appears
        // as child 3 further on.
        assertEquals(1, ((ViewFlipper) profile.findViewById(R.id.viewFlipper1)).getDisplayedChild());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.controlsView).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.phoneView).getVisibility());
        assertNotNull(profile.getSupportFragmentManager().findFragmentById(R.id.cont));

        // she adds Sofia as a friend (populateActionButton hides the button in every case: the test
        // runs its onClick); the event's people, loaded again, count Sofia among her friends
        profile.findViewById(R.id.imgAddFriend).performClick();
        AppStart.settle();
        // Calling the listener again makes the screen reload the event's people, so the friends
        // count reflects the new friend.
        events.getOnItemSelectedListener().onItemSelected(events, null, 2, 2);
        AppStart.settle();
        // The expected title is formatted from the same string resource with a count of 1.
        assertEquals(users.getString(R.string.people_tab_friends, 1),
                ((ViewPager) users.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
    }

    @Test
    public void herTrainIsAddedToThePlannedEventsTrip() throws Exception {
        // Tab 0 hosts the home screen, whose Events entry opens the event list inside the same
        // group.
        HomeGroupActivity group = (HomeGroupActivity) ShadowLocalActivityManager.signedInTab(0);
        // she plans the event on its screen (home tab, Events, the event's row), which keeps its trip
        ((HomeActivity) group.getCurrentActivity()).findViewById(R.id.home_events).performClick();
        AppStart.settle();
        EventActivity events = (EventActivity) group.getCurrentActivity();
        ListView planned = (ListView) events.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listViewPlannedList);
        // row() finds the position by the event's name text, and click() fires the item with a
        // freshly built row view.
        click(planned, row(planned, R.id.txtEventName, "Kyiv Tech Summit 2027"));
        AppStart.settle();
        // The event screen's InfoActivity shares its simple name with this package's profile
        // InfoActivity, so it is fully qualified.
        org.brirelia.activities.event.InfoActivity summit = (org.brirelia.activities.event.InfoActivity) group.getCurrentActivity();
        // Checking in on the event screen plans it, which gives it the trip the later steps open.
        summit.findViewById(R.id.chCheckin).performClick();
        AppStart.settle();

        // her activity list, whose trip row opens the trip in her profile: no screen of the app opens this list inside a tab, which the row needs, so the test hosts it there
        group.startChildActivity(UserActivityScreen.class.getName(), new Intent(group, UserActivityScreen.class));
        AppStart.settle();
        UserActivityScreen activities = (UserActivityScreen) group.getCurrentActivity();
        Spinner filter = (Spinner) activities.findViewById(R.id.spinnerFilter);
        // With the filter's fourth entry exactly one row remains, the trip row that click(rows, 0)
        // opens.
        filter.setSelection(3);
        AppStart.settle();
        ListView rows = (ListView) activities.findViewById(R.id.listViewActivities);
        assertEquals(1, rows.getAdapter().getCount());
        click(rows, 0);
        AppStart.settle();
        InfoActivity profile = (InfoActivity) group.getCurrentActivity();
        assertEquals(3, ((ViewFlipper) profile.findViewById(R.id.viewFlipper1)).getDisplayedChild());
        ViewGroup trip = (ViewGroup) profile.findViewById(R.id.createTripEdit);
        // The trip builder's child 2 carries the planned event's TripItemVO as its tag; child 0,
        // the slot before it, is filled below.
        assertTrue(trip.getChildAt(2).getTag() instanceof TripItemVO);

        // the train before the event: she picks it among her check-ins (743K, the day after tomorrow)
        View before = trip.getChildAt(0);
        before.performClick();
        // next() drains the started-activity queue until it finds the picker. Intents of other
        // classes met on the way are discarded.
        Intent pick = next(UserActivityScreen.class);
        // Started activities are only queued, not run, so the picker is built from its intent by
        // hand.
        UserActivityScreen checkins = Robolectric.buildActivity(UserActivityScreen.class, pick).setup().get();
        AppStart.settle();
        ListView list = (ListView) checkins.findViewById(R.id.listViewActivities);
        // The expected text is the date two days ahead of today in the Kyiv zone, formatted as
        // day.month.year. That is exactly 10 characters (2+1+2+1+4), which is why only the first
        // 10 of the depart-time text are compared.
        assertEquals(LocalDate.now(ZoneId.of("Europe/Kyiv")).plusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDepartTime)).getText().toString().substring(0, 10));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AppStart.settle();
        // Picking a row finishes the picker, and the before-slot button then shows the chosen
        // train.
        assertTrue(checkins.isFinishing());
        assertTrue(((TextView) before.findViewById(R.id.buttonTripItem)).getText().toString().startsWith("743K Kyiv - Lviv"));

        // Empties the queue of started activities; the loop body is intentionally empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started so far are not followed here
        }
        profile.findViewById(R.id.btnUpdateTrip).performClick();
        AppStart.settle();
        // Saving returns the flipper to child 1.
        assertEquals(1, ((ViewFlipper) profile.findViewById(R.id.viewFlipper1)).getDisplayedChild());

        // the server holds the trip as she made it
        List<TripVO> saved = BaseApplication.poster.getUserTripList(UserPreferences.getUserId());
        assertEquals(1, saved.size());
        List<TripItemVO> items = saved.get(0).getListTripItems();
        assertEquals(2, items.size());
        // The stored order of items is not relied on: the transport item is found by type, and the
        // other one is taken as the event.
        TripItemVO first = items.get(0).getType() == TripItemType.TRANSPORT ? items.get(0) : items.get(1);
        TripItemVO second = first == items.get(0) ? items.get(1) : items.get(0);
        assertEquals("743K", first.getCheckin().getTrainNumber());
        assertEquals("Kyiv Tech Summit 2027", second.getEvent().getName());
    }

    /** The next activity the app started of that class. */
    private static Intent next(Class<?> type) {
        // Each call consumes intents from the application's queue, and intents with no component
        // are skipped. An AssertionError is thrown once the queue is empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    private static void click(ListView list, int position) {
        // The row view is built by the adapter for that position, so the click works whether or
        // not the ListView has laid the row out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The position of the row whose text view shows that text. */
    private static int row(ListView list, int id, String text) {
        // Scans every adapter position in order, building each row, and returns the first whose
        // text view equals the text exactly. It throws if none matches, or with a
        // ClassCastException if the id is not a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Pre-order depth-first search that returns the root or its first descendant of the type, or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
