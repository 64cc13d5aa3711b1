/*
 * Signs in on the tabbed home's third tab and checks the event that tab's dialog preselects. OK is
 * pressed without touching the spinner, so the screen must load that first item by itself. The
 * test then reads the people list from the screen's first fragment. It reuses the view search from
 * UsersListActivityTest, which is visible here because both classes share a package.
 */
package org.brirelia.activities.people;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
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
 * The event the "People" tab's question selects first: picking it again changes no
 * selection, so OK takes it. A class of its own: run as the second test of one class, the tab
 * found the local store without its tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class UsersListActivityOkTest {

    /**
     * Runs once for the class, before any test, so the sign-in inside signedInTab has a server to
     * reach.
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
    public void okListsThePeopleOfHerSoonestEvent() throws Exception {
        UserGroupActivity group = (UserGroupActivity) ShadowLocalActivityManager.signedInTab(2);
        UsersListActivity users = (UsersListActivity) group.getCurrentActivity();

        // The screen keeps no handle to the event dialog, so the test takes the latest one
        // ShadowDialog recorded and walks the dialog's decor view to find the spinner.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner events = UsersListActivityTest.find(dialog.getWindow().getDecorView(), Spinner.class);
        // The label has a leading token before the event name, and replaceFirst drops it. For
        // example "A Some Event" becomes "Some Event", so only the name is compared.
        assertEquals("Kyiv Tech Summit 2027", ((String) events.getSelectedItem()).replaceFirst("^\\S+ ", ""));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the load that OK starts finish before the list is read; without it the adapter may
        // still be empty.
        AppStart.settle();

        // The first fragment in the manager is the one holding users_list; its count of 3 is what
        // the preselected event yields.
        Fragment all = users.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) all.getView().findViewById(R.id.users_list);
        assertEquals(3, list.getAdapter().getCount());
        // The row is built straight from the adapter with no convert view, so the check does not
        // depend on the ListView having laid out its children.
        assertEquals("Taras Melnyk", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.txtUserName)).getText().toString());
    }
}
