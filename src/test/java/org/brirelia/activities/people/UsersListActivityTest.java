/*
 * Signs in on the tabbed home's third tab, picks the last of the planned events in its dialog, and
 * checks the people listed for that event. The spinner's first selection may reach the screen
 * late; when it does, the test delivers the pick itself by calling the listener. find, a
 * depth-first search for the first view of a class, is package-visible, so UsersListActivityOkTest
 * reuses it.
 */
package org.brirelia.activities.people;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.activities.UserGroupActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * People of the legacy tabbed home: the "People" tab asks which of her planned events to show,
 * and lists the people checked in to the one she picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class UsersListActivityTest {

    /**
     * Runs once before the class's tests, so signedInTab has a server to sign in and load events
     * from.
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
    public void listsThePeopleOfThePickedPlannedEvent() throws Exception {
        // Index 2 is the third tab, the one the class comment calls People.
        UserGroupActivity group = (UserGroupActivity) ShadowLocalActivityManager.signedInTab(2);
        UsersListActivity users = (UsersListActivity) group.getCurrentActivity();

        // her planned events, soonest first
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner events = find(dialog.getWindow().getDecorView(), Spinner.class);
        // Three planned events; position 2 is the last and so the latest one.
        assertEquals(3, events.getCount());
        assertEquals("Berlin Product Week", ((String) events.getItemAtPosition(2)).replaceFirst("^\\S+ ", ""));
        events.setSelection(2);
        AppStart.settle();
        // isLoad is read directly because this test shares the screen's package; InfoActivityTest,
        // in another package, has to read the field by reflection.
        if (!users.isLoad) {
            // the spinner's own first selection, which the screen skips, came only now
            events.getOnItemSelectedListener().onItemSelected(events, null, 2, 2);
        }
        // A second settle lets the load started by the hand-delivered selection finish before the
        // fragment is read.
        AppStart.settle();

        Fragment all = users.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) all.getView().findViewById(R.id.users_list);
        // Exactly one person is checked in to the last event; the row is built from the adapter
        // rather than read from laid-out children.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sofia Marchenko", ((TextView) row.findViewById(R.id.txtUserName)).getText().toString());
    }

    /**
     * Searches pre-order and depth-first: the root view itself if it matches, otherwise the first
     * match among its children, left to right, at any depth. Returns null when nothing matches, so
     * callers fail with a NullPointerException on the next call rather than with an assertion.
     */
    static <T extends View> T find(View view, Class<T> type) {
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
