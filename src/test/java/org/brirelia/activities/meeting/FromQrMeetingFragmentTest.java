/*
 * A Robolectric test of the meetings screen's tab of scanned people. The user signs in through
 * MainScreen, an event is set on the application's observable and MyMeetingActivity is built. The
 * tall screen from @Config lets the list lay out every row, so the test reads both rows' texts and
 * clicks the first to check the profile screen it opens. After the test, MainScreen.awaitSaves
 * waits for pending saves.
 */
package org.brirelia.activities.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/** The meetings screen's third tab, the people whose QR code the user scanned at events. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class FromQrMeetingFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void listsScannedPeopleAndOpensTheirProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // Olena opens an event (the QR link of the Kyiv Startup Night), then her meetings
        BaseApplication app = (BaseApplication) main.getApplicationContext();
        app.getObservable().setUserId("1008");
        app.getObservable().setValue(1010);
        // Clears the activities started so far, so the next one read is the one the row's click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        MyMeetingActivity meetings = Robolectric.buildActivity(MyMeetingActivity.class,
                new Intent(main, MyMeetingActivity.class)).setup().get();
        AppStart.settle();
        // the scans are stored on a pool thread, which then reloads the list
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(20, TimeUnit.SECONDS);
        AppStart.settle();

        FromQrMeetingFragment fromQr = null;
        // If several fragments are of that type the last one is kept; if there is none,
        // assertNotNull fails.
        for (Fragment fragment : meetings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FromQrMeetingFragment) {
                fromQr = (FromQrMeetingFragment) fragment;
            }
        }
        assertNotNull(fromQr);
        // The fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) fromQr.getView();
        // Exactly two people are laid out, in order; the first row's name, company and meeting
        // place are checked.
        assertEquals(2, list.getChildCount());
        View taras = list.getChildAt(0);
        assertEquals("Taras Melnyk", ((TextView) taras.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("Lvivtech", ((TextView) taras.findViewById(R.id.companyPositionTv)).getText().toString());
        assertEquals("Kyiv Startup Night", ((TextView) taras.findViewById(R.id.meetingPlaceTv)).getText().toString());
        assertEquals("Sofia Marchenko", ((TextView) list.getChildAt(1).findViewById(R.id.nameTv)).getText().toString());

        taras.findViewById(R.id.meeting_item).performClick();
        // The row's click starts ProfileFragmentActivity with the person's id as a String extra.
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("key_profile_id"));
    }
}
