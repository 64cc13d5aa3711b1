/*
 * Exercises the attendee list that the event screen's avatar strip opens. Each test signs in,
 * opens an event by name, clicks the avatars and builds UserEventTabActivity from the started
 * intent. The event screen and the activity controller are kept in fields so the After method can
 * destroy the one and close the other. Tabs are found by their USER_CHECKIN_TAG argument: 0 all, 1
 * friends, 2 from my city, 3 favourites. Each tab's RecyclerView is laid out at 400x2000 so names
 * and rows can be read by adapter position. The Facebook test gets an access token through a form
 * POST and reads the feed through the app's own HTTP poster.
 */
package org.brirelia.activities.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.event.fragment.tab.EventUserListFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/**
 * Who attends an event, as Olena opens the list from the avatars on the event screen: the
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
        // The activity goes through pause, stop and destroy before the event screen closes, the
        // reverse of the order they were opened in.
        people.pause().stop().destroy();
        event.close();
    }

    @Test
    public void tabsListThePeopleAndAStarMarksAFavourite() throws Exception {
        open("Kyiv Tech Summit 2027");

        // The all tab includes the viewer. The friends tab leaves out the viewer and the attendee
        // who is not a friend. The favourites tab already holds one person before any star is
        // clicked.
        assertEquals(Arrays.asList("Olena Kovalenko", "Taras Melnyk", "Iryna Bondarenko", "Sofia Marchenko"), names(0));
        assertEquals(Arrays.asList("Taras Melnyk", "Iryna Bondarenko"), names(1));
        assertEquals(Arrays.asList("Sofia Marchenko"), names(3));

        View taras = row(0, "Taras Melnyk");
        // The star sends the mark to the server, and settle lets that request finish before the
        // server is asked.
        taras.findViewById(R.id.user_favorite).performClick();
        AppStart.settle();
        // After the click, the server reports two favourites for event id 1001, the one already
        // marked and the one just starred.
        assertEquals(Arrays.asList(102L, 105L), favouritesOnServer(1001));

        // The row is looked up again, because laying the list out anew can replace the earlier row
        // views.
        row(0, "Taras Melnyk").performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("key_profile_id"));
    }

    @Test
    public void withoutFriendsThereTheFriendsTabInvitesThem() throws Exception {
        open("Berlin Product Week");

        assertEquals(Arrays.asList("Sofia Marchenko", "Olena Kovalenko"), names(0));
        // This event's friends tab has nobody, so its fragment shows event_people_empty_view with
        // share buttons instead.
        View share = list(1).getView().findViewById(R.id.event_people_empty_view);
        share.findViewById(R.id.imageButtonTwitter).performClick();
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The event's name and link are form-encoded: spaces become +, and the link's : and /
        // become %3A and %2F.
        assertEquals("https://twitter.com/intent/tweet?text=Berlin+Product+Week&url=https%3A%2F%2Fberlin-product-week.example",
                tweet.getDataString());
    }

    /** Sofia lives in Berlin: her "from my city" tab lists the people of Berlin. */
    @Test
    public void fromMyCityListsThePeopleOfTheViewersCity() throws Exception {
        // The two-argument signIn gives the main screen intent for another account. That account's
        // city decides what the from-my-city tab, index 2, lists.
        open("Berlin Product Week", MainScreen.signIn("sofia.marchenko@example.com", "sunflower-fields"));

        assertEquals(Arrays.asList("Sofia Marchenko"), names(2));
    }

    /**
     * FacebookSocial. Olena signed in to the app with Facebook before, so the SDK keeps her
     * token; "share" opens Facebook's feed dialog with the event, and her post goes on her wall.
     */
    @Test
    public void facebookSharesTheEventOnHerWall() throws Exception {
        // The OAuth form POST answers with a 302 whose Location carries the token after
        // #access_token=. The regex keeps it up to the next & or the end.
        String token = post("https://m.facebook.com/v2.2/dialog/oauth?client_id=1&redirect_uri=fbconnect://success",
                "email=olena.kovalenko%40example.com&pass=kyiv-chestnuts").replaceAll(".*#access_token=([^&]*).*", "$1");
        // The session is opened with that token before the event is opened, and the token expires
        // 86400000 ms (one day) from now. The share button then finds this session.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), AccessToken.createFromExistingAccessToken(
                token, new Date(System.currentTimeMillis() + 86400000L), new Date(), AccessTokenSource.WEB_VIEW,
                Arrays.asList("email", "user_friends")), null);
        open("Berlin Product Week");

        list(1).getView().findViewById(R.id.event_people_empty_view).findViewById(R.id.imageButtonFacebook).performClick();
        AppStart.settle();
        Dialog feed = ShadowDialog.getLatestDialog();
        WebView page = webView(feed.getWindow().getDecorView());
        // The message is posted to the URL the dialog's WebView last loaded, as the user's browser
        // would submit the feed form. The 302 target that comes back is the next step.
        String posted = post(shadowOf(page).getLastLoadedUrl(), "message=" + URLEncoder.encode("See you there", "UTF-8"));
        // Handing the redirect to the WebViewClient is what lets the dialog see the post finish
        // and close, which is checked next.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, posted);
        assertFalse(feed.isShowing());

        // The feed is read with the token in the query, and data[0] is expected to be the post
        // just made.
        JSONObject onHerWall = new JSONObject(BaseApplication.poster.makeHttpGet(
                "https://graph.facebook.com/v2.2/me/feed?access_token=" + token, null)).getJSONArray("data").getJSONObject(0);
        assertEquals("Berlin Product Week", onHerWall.getString("name"));
        assertEquals("https://berlin-product-week.example", onHerWall.getString("link"));
        assertEquals("See you there", onHerWall.getString("message"));
        // Closing and clearing the active session keeps the token out of later tests in the same
        // process.
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    /** Olena opens the event screen and taps its attendees' avatars. */
    private void open(String name) throws Exception {
        open(name, MainScreen.signIn());
    }

    /** The same from the main screen that sign-in opens. */
    private void open(String name, Intent main) throws Exception {
        event = EventScreen.open(name, main);
        // The avatar strip starts the attendee activity by intent. The intent's class is checked
        // before the activity is built from it.
        event.activity().findViewById(R.id.usersLogoList).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserEventTabActivity.class.getName(), intent.getComponent().getClassName());
        people = Robolectric.buildActivity(UserEventTabActivity.class, intent).setup();
        AppStart.settle();
    }

    private EventUserListFragment list(int tab) {
        for (Fragment fragment : people.get().getSupportFragmentManager().getFragments()) {
            // The first fragment whose USER_CHECKIN_TAG argument equals tab is returned.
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
        // Every adapter position is expected to have a holder after layout. A row falling below
        // the 2000 px height would give a null holder here.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.textViewUserName)).getText().toString());
        }
        return names;
    }

    /** The list row that shows that person. */
    private View row(int tab, String name) {
        int position = names(tab).indexOf(name);
        // indexOf gives -1 for a missing name; the assertion turns that into a message naming the
        // person.
        assertTrue(name + " listed", position >= 0);
        // names already laid the list out. laidOut is called again to get the RecyclerView with
        // its holders as of this layout.
        return laidOut(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView laidOut(int tab) {
        RecyclerView recycler = (RecyclerView) list(tab).getView().findViewById(R.id.event_people_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The layout uses the measured size, which the EXACTLY specs fix at 400x2000.
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        return recycler;
    }

    /** The ids of the people the server lists as Olena's favourites among the event's people. */
    private static List<Long> favouritesOnServer(long eventId) throws Exception {
        // only_favorite=1 restricts the list to favourites, and the request is sent with the
        // signed-in user's token from UserPreferences.
        JSONArray favourites = new JSONArray(BaseApplication.poster.makeHttpGet(
                "https://api2.eventhub.example/api/v3/events/" + eventId + "/people/?only_favorite=1", UserPreferences.getToken()));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < favourites.length(); i++) {
            ids.add(favourites.getJSONObject(i).getLong("user_id"));
        }
        return ids;
    }

    /** The user's browser posting a form on a Facebook page: where Facebook redirects it. */
    private static String post(String page, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 itself is seen and its Location returned, not the
        // page it points to.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The page URL is the assertion message, so a failure names the step that did not
        // redirect.
        assertEquals(page, 302, connection.getResponseCode());
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        return redirect;
    }

    private static WebView webView(View view) {
        // Depth-first search that returns the first WebView in child order, or null if the tree
        // has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
