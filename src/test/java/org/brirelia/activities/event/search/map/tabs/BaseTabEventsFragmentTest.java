/*
 * Tests the main screen's two event tabs, first against BackendServer and then offline against the
 * events stored on the device, and the way public and code-protected events open. Before each
 * test, openMainScreen() signs in and open() builds and settles a fresh MainActivity. The offline
 * test destroys that activity and builds a second one from the same intent after removing every
 * network. Lists are read through tab(), which searches the home fragment's children for
 * BaseTabEventsFragment and its pages, and names(), which reads the adapter. row() lays out the
 * RecyclerView so a row's views exist. Stored data is read through the ormlite DatabaseHelper.
 */
package org.brirelia.activities.event.search.map.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quaderex.db.DatabaseHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The event lists of the main screen. The company app (app_type 4) shows two tabs: the user's
 * events of company 3456 (MyEventInCompanyFragment) and all the company's events
 * (CompanyEventFragment), from the stand-in server and, offline, from the events stored on the
 * device. A tap on an event opens the event screen with the event in EventProxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BaseTabEventsFragmentTest {

    /**
     * Kept so that open() can build a second MainActivity with the same signed-in intent.
     */
    private Intent mainIntent;
    /**
     * Kept so the offline test can take the first activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void openMainScreen() throws Exception {
        mainIntent = MainScreen.signIn();
        // Builds and settles the activity before every test, so each test starts with the lists
        // already loaded.
        open();
    }

    @After
    public void awaitSaves() throws Exception {
        // Waits for pending saves, so none of them runs into the next test.
        MainScreen.awaitSaves();
    }

    @Test
    public void tabsListTheUsersAndTheCompanysEventsFromTheServer() throws Exception {
        // Olena is checked in to three of company 3456's four events; both lists earliest first
        assertEquals(Arrays.asList("Kyiv Tech Summit 2027", "Northwind Partners Breakfast", "Berlin Product Week"),
                names(tab(MyEventInCompanyFragment.class)));
        // The company tab adds the fourth event, the one the user is not checked in to, and keeps
        // the same order.
        assertEquals(Arrays.asList("Kyiv Tech Summit 2027", "Northwind Partners Breakfast", "Berlin Product Week",
                "Northwind Autumn Tech Forum"), names(tab(CompanyEventFragment.class)));

        // row() lays out the list, so the row's text views hold bound values.
        View summit = row(tab(CompanyEventFragment.class), "Kyiv Tech Summit 2027");
        assertEquals("Conferences", text(summit, R.id.category));
        assertEquals("Kyiv", text(summit, R.id.address));
        // The member count and the friend count, as bound into the row.
        assertEquals("4", text(summit, R.id.members));
        assertEquals("2", text(summit, R.id.friends));

        // the categories the filter offers are stored on the way
        List<String> categories = new ArrayList<>();
        // Reads every Category straight from the database, which shows the load stored them and
        // did not only display them; the expected order is the order queryForAll returns.
        for (Category category : helper().getDao(Category.class).queryForAll()) {
            categories.add(category.getName());
        }
        assertEquals(Arrays.asList("Conferences", "Meetups", "Workshops", "Networking", "Exhibitions"), categories);
    }

    @Test
    public void offlineTheTabsShowTheStoredEvents() throws Exception {
        // Waits for the first screen's saves, so the stored events exist before the network is
        // removed.
        MainScreen.awaitSaves();
        // Destroys the first activity, so only the offline one is on screen.
        controller.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types and the active network are cleared, so the app sees no connection by
        // any route.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();

        // The offline screen reports the missing connection with a toast and still lists the
        // stored events.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Kyiv Tech Summit 2027", "Northwind Partners Breakfast", "Berlin Product Week"),
                names(tab(MyEventInCompanyFragment.class)));
        assertEquals(Arrays.asList("Kyiv Tech Summit 2027", "Northwind Partners Breakfast", "Berlin Product Week",
                "Northwind Autumn Tech Forum"), names(tab(CompanyEventFragment.class)));
    }

    @Test
    public void aTapOpensTheEventScreenWithTheEvent() {
        // Clicks the row's event_item view for the last event in the company tab.
        row(tab(CompanyEventFragment.class), "Northwind Autumn Tech Forum").findViewById(R.id.event_item).performClick();

        // The tapped event is read back from EventProxy, where it is held as the open event.
        Event open = ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent();
        assertEquals(1006, open.getEventId());
        // The venue is checked as well as the id, which shows the proxy holds the full event and
        // not only its id.
        assertEquals("Lviv Palace of Arts", open.getWhere());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPrivateEventOpensOnlyWithItsCode() {
        // A private event: the tap opens a dialog asking for its code instead of starting the
        // event screen.
        View breakfast = row(tab(CompanyEventFragment.class), "Northwind Partners Breakfast").findViewById(R.id.event_item);

        breakfast.performClick();
        enterCode("harbour");
        // A wrong code shows a toast and starts nothing.
        assertEquals("Password incorrect!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        breakfast.performClick();
        enterCode("harbour-breakfast");
        // The right code starts the event screen with event 1003 open.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1003, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());

        // the code is kept: the next tap opens the event at once
        int dialogs = ShadowDialog.getShownDialogs().size();
        breakfast.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(EventDetailsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume and shows it; settle lets
        // its requests complete.
        controller = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        main = controller.get();
        AppStart.settle();
    }

    private void enterCode(String code) {
        // Works on the latest dialog, so the tap that opens it must come right before this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.event_code)).setText(code);
        dialog.findViewById(R.id.enter_code_ok).performClick();
        // Runs the work posted by the dialog's click on the main looper before the caller checks
        // toasts and started activities.
        shadowOf(main.getMainLooper()).idle();
    }

    /**
     * Walks two levels of child fragments: first the home fragment in fragments_content, then the
     * BaseTabEventsFragment, whose child manager holds the tab pages. The test fails when no page
     * of that type is attached.
     */
    private <T extends HomeEventListFragment> T tab(Class<T> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseTabEventsFragment) {
                for (Fragment page : child.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return type.cast(page);
                    }
                }
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static List<String> names(HomeEventListFragment tab) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the views, so every item counts, including rows off
        // screen.
        for (int i = 0; i < tab.adapter.getItemCount(); i++) {
            names.add(tab.adapter.getItem(i).getName());
        }
        return names;
    }

    /** The list row that shows the event with that name, laid out. */
    private View row(HomeEventListFragment tab, String name) {
        List<String> names = names(tab);
        // indexOf takes the first match, so with duplicate names the first matching row is always
        // the one returned.
        int position = names.indexOf(name);
        assertTrue(name + " in " + names, position >= 0);
        // scrollToPosition only records the target; the measure and layout after it bind the row,
        // so that findViewHolderForAdapterPosition can return it.
        tab.listView.scrollToPosition(position);
        // Measured exactly at the decor view's size, so the list lays out as it would on screen.
        tab.listView.measure(View.MeasureSpec.makeMeasureSpec(main.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(main.getWindow().getDecorView().getHeight(), View.MeasureSpec.EXACTLY));
        tab.listView.layout(0, 0, tab.listView.getMeasuredWidth(), tab.listView.getMeasuredHeight());
        return tab.listView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private DatabaseHelper helper() {
        // OpenHelperManager hands back the shared helper for the app's database.
        return OpenHelperManager.getHelper(main, DatabaseHelper.class);
    }
}
