/*
 * Checks the profile screen for two cases, one's own profile and another user's, and what its
 * links start. Each test signs in first; the resulting main-screen intent is kept for the test
 * that opens its own profile from the drawer header. The other tests build the screen directly
 * from an intent with a profile id. One checks another user's contact links and a train row that
 * starts the train screen with its number and date; the last checks that an unknown id shows only
 * the error.
 */
package org.brirelia.activities.profile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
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

/** The profile screen, as the drawer header opens one's own and a people row another's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ProfileFragmentActivityTest {

    /**
     * Runs once before the class's tests, so every profile load reaches a server.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Intent for the main screen from the latest sign-in; only the own-profile test uses it.
     */
    private Intent toMain;

    /** Olena signs in; the launcher loads and stores her profile. */
    @Before
    public void signIn() throws Exception {
        toMain = MainScreen.signIn();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    /**
     * Builds the profile screen for any id, whether or not it is the signed-in user's, and settles
     * so the profile load is done before anything is read.
     */
    private static ProfileFragmentActivity open(String profileId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileFragmentActivity.class);
        intent.putExtra("key_profile_id", profileId);
        ProfileFragmentActivity activity = Robolectric.buildActivity(ProfileFragmentActivity.class, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsQrCodeAndEventsAndTrips() throws Exception {
        // the main screen's drawer header opens it
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        AppStart.settle();
        ((View) main.findViewById(R.id.textViewUserName).getParent()).performClick();
        Intent own = shadowOf(main).getNextStartedActivity();
        ProfileFragmentActivity activity = Robolectric.buildActivity(ProfileFragmentActivity.class, own).setup().get();
        AppStart.settle();

        assertEquals("Olena Kovalenko", text(activity.getWindow().getDecorView(), R.id.profile_name));
        assertEquals("Event manager, Northwind Events", text(activity.getWindow().getDecorView(), R.id.profile_job));
        assertEquals("Kyiv", text(activity.getWindow().getDecorView(), R.id.profile_city));
        assertTrue(activity.findViewById(R.id.profile_edit_button).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_meeting_button).getVisibility());
        // the contact page: her Facebook, site, e-mail and Skype; no VK, Twitter, Google+
        assertTrue(activity.findViewById(R.id.profileFacebookL).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.profileVKL).getVisibility());
        assertTrue(activity.findViewById(R.id.profileSkypeL).isShown());
        // A drawable in imageView1 shows the QR code was drawn.
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
        // what she did: the train ticket (Oct 2) after the forum check-in (Sep 18)
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.profile_activity_list);
        // Two activities, newest first: the train at child 0, the check-in at child 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Train 063K Kyiv - Kharkiv", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("Northwind Autumn Tech Forum", text(list.getChildAt(1), android.R.id.text1));

        activity.findViewById(R.id.profileSkypeL).performClick();
        Intent skype = shadowOf(activity).getNextStartedActivity();
        // The Skype row starts an intent whose data is a skype: URI with the account and the call
        // action.
        assertEquals("skype:olena.kovalenko?call", skype.getDataString());
    }

    @Test
    public void anotherUsersProfileOpensTheirLinksAndTrips() throws Exception {
        ProfileFragmentActivity activity = open("102");

        assertEquals("Taras Melnyk", text(activity.getWindow().getDecorView(), R.id.profile_name));
        assertEquals(View.GONE, activity.findViewById(R.id.profile_edit_button).getVisibility());
        assertTrue(activity.findViewById(R.id.profile_meeting_button).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.profileFacebookL).getVisibility());

        activity.findViewById(R.id.vkShowProfile).performClick();
        // The VK row starts a view of the person's VK page built from their id.
        assertEquals("https://vk.com/id48213377", shadowOf(activity).getNextStartedActivity().getDataString());

        // his last trip: the train to the forum in Kyiv
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.profile_activity_list);
        // Child 1 is the train row, the one the existing comment calls his last trip.
        View train = list.getChildAt(1);
        assertEquals("Train 091K Lviv - Kyiv", text(train, android.R.id.text1));
        train.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(org.brirelia.activities.train.InfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("091K", next.getStringExtra("key_train_number"));
        // The date goes under BaseApplication.KEY_DATE_KEY in yyyy-MM-dd form.
        assertEquals("2025-09-18", next.getStringExtra(BaseApplication.KEY_DATE_KEY));
    }

    @Test
    public void unknownUserShowsTheError() throws Exception {
        // No profile exists for this id, so the screen shows its error view and hides the header.
        ProfileFragmentActivity activity = open("999");
        assertTrue(activity.findViewById(R.id.profile_error).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_header).getVisibility());
    }
}
