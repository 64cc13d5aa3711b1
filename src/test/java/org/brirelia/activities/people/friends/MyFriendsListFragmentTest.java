/*
 * Drives the drawer's friends screen end to end. open() builds the signed-in main activity, clicks
 * every drawer row labelled "Friends", and checks that the title changed. One test reads the
 * friends tab: alphabetical rows with a letter header, social icons per person, and a row click
 * that starts the profile with the friend's id. The other switches to the feed tab and checks
 * paging (a full first page, one shorter page, then nothing more) and what item clicks start: the
 * event screen, the hotel screen, or the profile from the avatar.
 */
package org.brirelia.activities.people.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.feed.entities.Feed;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.model.Model;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/** The drawer's friends screen: the friends list and their feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyFriendsListFragmentTest {

    /**
     * Runs once for the class, before any test, since sign-in and every list load go through it.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Olena signs in and opens "Friends" in the main screen's drawer (BaseMainActivity.openMyFriends):
     * the screen in the content area under the title.
     */
    private static MainActivity open() throws Exception {
        // setup() takes the activity through create, start and resume; the settle afterwards lets
        // the sign-in loads finish before the drawer is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        // Only rows currently attached to the RecyclerView are scanned. Rows without the title
        // view give null and are skipped. contentEquals compares the label's CharSequence without
        // converting it first.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && "Friends".contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        AppStart.settle();
        // Confirms the click reached the friends screen; otherwise the later findViewById calls
        // would return null and fail with less clear errors.
        assertEquals("Friends", main.getSupportActionBar().getTitle().toString());
        return main;
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void friendsInAlphabeticalOrderOpenTheirProfiles() throws Exception {
        MainActivity host = open();
        ListView friends = (ListView) host.findViewById(R.id.friends_list);
        assertEquals(2, friends.getCount());
        View first = friends.getChildAt(0);
        assertEquals("Iryna Bondarenko", ((TextView) first.findViewById(R.id.textViewUserName)).getText().toString());
        // The header letter is the first letter of the row's name, "I" for the first friend.
        assertEquals("I", ((TextView) first.findViewById(R.id.item_row_letter)).getText().toString());
        View second = friends.getChildAt(1);
        assertEquals("Taras Melnyk", ((TextView) second.findViewById(R.id.textViewUserName)).getText().toString());
        // Taras has a VK account, no Facebook one
        assertTrue(second.findViewById(R.id.vk_profile).isShown());
        assertEquals(View.GONE, second.findViewById(R.id.fb_profile).getVisibility());

        // Position 1 and its adapter id go to the list's item-click listener, which starts the
        // profile screen.
        friends.performItemClick(second, 1, friends.getItemIdAtPosition(1));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The profile id travels as a String extra, so "102" is compared as text.
        assertEquals("102", next.getStringExtra("key_profile_id"));
    }

    @Test
    public void feedPagesBackAndOpensWhatAnItemNames() throws Exception {
        MainActivity host = open();
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppStart.settle();
        ListView feed = (ListView) host.findViewById(R.id.listView);
        // the first page: the 33 newest things her friends did (and the loading footer)
        assertEquals(33, feed.getAdapter().getCount() - feed.getFooterViewsCount());
        Feed newest = (Feed) feed.getItemAtPosition(0);
        assertEquals("Kharkiv Data Science Meetup", newest.getAction().getTitle());
        assertEquals("Iryna", newest.getProfile().getFirstName());
        // her check-in opens the event, loaded from the server
        feed.performItemClick(feed.getChildAt(0), 0, feed.getItemIdAtPosition(0));
        AppStart.settle();
        assertEquals(EventDetailsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The opened event is recorded on the EventProxy from Model; id 1005 shows the event
        // loaded from the server is the one the item names.
        assertEquals(1005, ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId());

        // scrolled to the end, the older ones follow; a short page ends the feed
        feed.setSelection(32);
        AppStart.settle();
        assertEquals(36, feed.getAdapter().getCount() - feed.getFooterViewsCount());
        assertEquals("Odesa Design Days", ((Feed) feed.getItemAtPosition(35)).getAction().getTitle());
        // Selecting the new last item, 35, loads nothing more: the 3-item page was shorter than
        // the first page of 33, so the count stays at 36.
        feed.setSelection(35);
        AppStart.settle();
        assertEquals(36, feed.getAdapter().getCount() - feed.getFooterViewsCount());

        // Taras's stay at the Premier Palace opens the hotel
        feed.setSelection(0);
        AppStart.settle();
        Feed hotel = (Feed) feed.getItemAtPosition(2);
        assertEquals(Feed.ActionType.HOTEL, hotel.getType());
        feed.performItemClick(feed.getChildAt(2), 2, feed.getItemIdAtPosition(2));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HotelDetailsActivity.class.getName(), next.getComponent().getClassName());
        // 0 is getLongExtra's default, so a missing hotelId would fail here rather than pass.
        assertEquals(8104L, next.getLongExtra("hotelId", 0));
        assertEquals("Premier Palace", next.getStringExtra("name"));

        // and his picture his profile
        feed.getChildAt(2).findViewById(R.id.event_user_avatar).performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("key_profile_id"));
    }
}
