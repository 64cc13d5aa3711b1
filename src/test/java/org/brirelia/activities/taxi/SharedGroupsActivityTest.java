/*
 * Drives joining a shared taxi group end to end under Robolectric, against a BackendServer started
 * once for the class. From the taxi tab it opens the group list, checks the one listed group's
 * row, joins the group, then removes the user from it again. Each step clicks a view and calls
 * AppStart.settle. It then reads the TaxiGroupActivity host's current activity, which is expected
 * to be the next screen. After the test, MainScreen.awaitSaves lets pending saves finish before
 * another test starts.
 */
package org.brirelia.activities.taxi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.ShadowLocalActivityManager;
import org.brirelia.UserPreferences;
import org.brirelia.activities.TaxiGroupActivity;
import org.brirelia.activities.chat.ChatPartner;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The shared taxi from the station: on the train to Lviv she opens the taxi tab, asks for the
 * groups from Lviv's station and joins one going to her district.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = ShadowLocalActivityManager.class)
public class SharedGroupsActivityTest {

    @BeforeClass
    public static void backend() {
        // Started in a static @BeforeClass, so every test in the class talks to the same running
        // server.
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void joinsAGroupGoingToHerDistrict() throws Exception {
        TaxiGroupActivity group = HomeActivityTest.openTaxiTab();
        // her phone, as her last group order saved it
        UserPreferences.setPhoneNumber("+380672143381");
        // The phone number is stored before this click, so the connect step runs with it already
        // in preferences.
        group.getCurrentActivity().findViewById(R.id.btnConnectToGroup).performClick();
        AppStart.settle();
        // The cast fails the test if settling has not left the group list as the host's current
        // activity.
        SharedGroupsActivity groups = (SharedGroupsActivity) group.getCurrentActivity();
        ListView list = (ListView) groups.findViewById(R.id.lstTaxiGroups);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so its texts can be read
        // without laying out the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lviv - Sykhiv", ((TextView) row.findViewById(R.id.txtGroupRoute)).getText().toString());
        assertEquals("Taras, Maksym", ((TextView) row.findViewById(R.id.txtGroupPeople)).getText().toString());
        // The count of free places is checked as the view's text, hence the string "2".
        assertEquals("2", ((TextView) row.findViewById(R.id.txtGroupFreePlaces)).getText().toString());

        row.findViewById(R.id.btnJoinGroup).performClick();
        AppStart.settle();
        // Joining replaces the host's current screen with the group's info screen.
        InfoActivity info = (InfoActivity) group.getCurrentActivity();
        ViewGroup companions = (ViewGroup) info.findViewById(R.id.viewCompanionsList);
        // After the join there are three companions; the user's own row is at index 1, it alone is
        // checked for a visible remove icon, and the group's delete icon stays hidden for her.
        assertEquals(3, companions.getChildCount());
        View mine = companions.getChildAt(1);
        assertEquals("Olena", ((TextView) mine.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgRemoveCompanion).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imgDeleteTaxiGroup).getVisibility());

        mine.findViewById(R.id.imgRemoveCompanion).performClick();
        // the server hears of it from a worker thread
        ChatPartner.await("her leaving", () -> BaseApplication.poster.taxiOrderCompanions(3101).size() == 2);
        // Removal reaches the server from a worker thread, so the wait above polls order 3101's
        // companion list until it shrinks to 2; this line confirms the count once the wait
        // returns.
        assertEquals(2, BaseApplication.poster.taxiOrderCompanions(3101).size());
    }
}
