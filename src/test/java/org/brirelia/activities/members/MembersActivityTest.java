/*
 * Checks the members list after an email and password authentication. The list loads from the
 * server, is filtered by the search field's text, opens a tapped member's profile and shows the
 * empty view when nothing matches. populateItems is called before rows are read, because the
 * shadow's ListView has no child views until then. getCount reads the adapter, so it needs no
 * rows.
 */
package org.brirelia.activities.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** The club's members (drawer code 16, BaseMainActivity.openMembers): search, open a profile. */
@RunWith(RobolectricTestRunner.class)
public class MembersActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textViewUserName)).getText().toString();
    }

    @Test
    public void membersAreFoundByNameAndOpenTheirProfiles() throws Exception {
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MembersActivity.class)).setup().get();
        // Lets the member load finish before the count is read.
        AppStart.settle();
        ListView list = (ListView) members.findViewById(R.id.lvMembers);
        // the company's three members, in alphabetical order
        assertEquals(3, list.getCount());
        // Creates the child rows so name can read row 0. The alphabetically first name being there
        // shows the sort order.
        shadowOf(list).populateItems();
        assertEquals("Iryna Bondarenko", name(list, 0));

        ((EditText) members.findViewById(R.id.etMembersSearch)).setText("sof");
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Sofia Marchenko", name(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(members).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the member's id as the string extra key_profile_id.
        assertEquals("105", profile.getStringExtra("key_profile_id"));

        ((EditText) members.findViewById(R.id.etMembersSearch)).setText("nobody");
        // No populateItems here: the count comes from the adapter, and the empty view's state
        // comes from the activity.
        assertEquals(0, list.getCount());
        assertTrue(members.findViewById(R.id.tvMembersEmpty).isShown());
    }
}
