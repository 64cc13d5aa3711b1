package org.brirelia.activities.people.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.core.EncryptUtils;
import org.brirelia.feed.entities.Feed;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** D3: the friends screen of the drawer: the friends list and their feed. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsListFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Olena, signed in: her token and id are in UserPreferences. */
    @Before
    public void signIn() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("secret", EncryptUtils.md5Custom("2event" + "olena.kovalenko@example.com"
                + EncryptUtils.md5Custom("spring-meetup")));
        JSONObject auth = new JSONObject(BaseApplication.poster.makeHttpPost(body, RestUrls.AUTHINTICATE_BY_EMAIL, null));
        UserPreferences.setToken(auth.getString("token"));
        UserPreferences.setUserId(auth.getString("id"));
    }

    /**
     * The main screen's part (BaseMainActivity.openMyFriends, the drawer's "Friends"): the screen
     * in the content area under the title. The main screen itself belongs to another job.
     */
    public static class Host extends BaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fragments_content);
            setContentView(content);
            setTitle(R.string.friends);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_content, MyFriendsListFragment.newInstance(), MyFriendsListFragment.class.getName())
                    .commitAllowingStateLoss();
        }

        @Override
        public void onFragmentInteraction(int event, Bundle data) {
        }
    }

    private static Host open() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppStart.settle();
        return host;
    }

    @Test
    public void friendsInAlphabeticalOrderOpenTheirProfiles() throws Exception {
        Host host = open();
        ListView friends = (ListView) host.findViewById(R.id.friends_list);
        assertEquals(2, friends.getCount());
        View first = friends.getChildAt(0);
        assertEquals("Iryna Bondarenko", ((TextView) first.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals("I", ((TextView) first.findViewById(R.id.item_row_letter)).getText().toString());
        View second = friends.getChildAt(1);
        assertEquals("Taras Melnyk", ((TextView) second.findViewById(R.id.textViewUserName)).getText().toString());
        // Taras has a VK account, no Facebook one
        assertTrue(second.findViewById(R.id.vk_profile).isShown());
        assertEquals(View.GONE, second.findViewById(R.id.fb_profile).getVisibility());

        friends.performItemClick(second, 1, friends.getItemIdAtPosition(1));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("key_profile_id"));
    }

    @Test
    public void feedPagesBackAndOpensWhatAnItemNames() throws Exception {
        Host host = open();
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppStart.settle();
        ListView feed = (ListView) host.findViewById(R.id.listView);
        // the first page: the 33 newest things her friends did (and the loading footer)
        assertEquals(33, feed.getAdapter().getCount() - feed.getFooterViewsCount());
        Feed newest = (Feed) feed.getItemAtPosition(0);
        assertEquals("Ceramics Fair Kharkiv", newest.getAction().getTitle());
        assertEquals("Iryna", newest.getProfile().getFirstName());

        // scrolled to the end, the older ones follow; a short page ends the feed
        feed.setSelection(32);
        AppStart.settle();
        assertEquals(36, feed.getAdapter().getCount() - feed.getFooterViewsCount());
        assertEquals("Odesa Design Talks", ((Feed) feed.getItemAtPosition(35)).getAction().getTitle());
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
        assertEquals(8104L, next.getLongExtra("hotelId", 0));
        assertEquals("Premier Palace", next.getStringExtra("name"));

        // and his picture his profile
        feed.getChildAt(2).findViewById(R.id.event_user_avatar).performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("key_profile_id"));
    }
}
