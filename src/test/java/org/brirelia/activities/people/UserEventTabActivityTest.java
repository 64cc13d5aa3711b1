package org.brirelia.activities.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * C3: who attends an event, as Olena opens the list from the avatars on the event screen: the
 * tabs all / friends / from my city / favourites, a favourite mark, a profile, and the invitation
 * when none of her friends goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class UserEventTabActivityTest {

    private EventScreen event;
    private ActivityController<UserEventTabActivity> people;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        people.pause().stop().destroy();
        event.close();
    }

    @Test
    public void tabsListThePeopleAndAStarMarksAFavourite() throws Exception {
        open("Kyiv Tech Summit 2027");

        assertEquals(Arrays.asList("Olena Kovalenko", "Taras Melnyk", "Iryna Bondarenko", "Sofia Marchenko"), names(0));
        assertEquals(Arrays.asList("Taras Melnyk", "Iryna Bondarenko"), names(1));
        assertEquals(Arrays.asList("Sofia Marchenko"), names(3));

        View taras = row(0, "Taras Melnyk");
        taras.findViewById(R.id.user_favorite).performClick();
        AppStart.settle();
        assertEquals(Arrays.asList(102L, 105L), favouritesOnServer(1001));

        row(0, "Taras Melnyk").performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("key_profile_id"));
    }

    @Test
    public void withoutFriendsThereTheFriendsTabInvitesThem() throws Exception {
        open("Berlin Product Week");

        assertEquals(Arrays.asList("Sofia Marchenko", "Olena Kovalenko"), names(0));
        View share = list(1).getView().findViewById(R.id.event_people_empty_view);
        share.findViewById(R.id.imageButtonTwitter).performClick();
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=Berlin+Product+Week&url=https%3A%2F%2Fberlin-product-week.example",
                tweet.getDataString());
    }

    /** Opens the event screen and taps its attendees' avatars. */
    private void open(String name) throws Exception {
        event = EventScreen.open(name);
        event.activity().findViewById(R.id.usersLogoList).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserEventTabActivity.class.getName(), intent.getComponent().getClassName());
        people = Robolectric.buildActivity(UserEventTabActivity.class, intent).setup();
        AppStart.settle();
    }

    private EventUserListFragment list(int tab) {
        for (Fragment fragment : people.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventUserListFragment
                    && fragment.getArguments().getInt("USER_CHECKIN_TAG") == tab) {
                return (EventUserListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The names the tab's list shows, laid out. */
    private List<String> names(int tab) {
        RecyclerView recycler = laidOut(tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.textViewUserName)).getText().toString());
        }
        return names;
    }

    /** The list row that shows that person. */
    private View row(int tab, String name) {
        int position = names(tab).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        return laidOut(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView laidOut(int tab) {
        RecyclerView recycler = (RecyclerView) list(tab).getView().findViewById(R.id.event_people_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        return recycler;
    }

    /** The ids of the people the server lists as Olena's favourites among the event's people. */
    private static List<Long> favouritesOnServer(long eventId) throws Exception {
        JSONArray favourites = new JSONArray(BaseApplication.poster.makeHttpGet(
                "https://api2.eventhub.example/api/v3/events/" + eventId + "/people/?only_favorite=1", UserPreferences.getToken()));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < favourites.length(); i++) {
            ids.add(favourites.getJSONObject(i).getLong("user_id"));
        }
        return ids;
    }
}
