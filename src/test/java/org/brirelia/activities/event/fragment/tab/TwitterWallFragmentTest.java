package org.brirelia.activities.event.fragment.tab;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.EventScreen;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.twitterwall.api.TwitterWallMessageVO;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * C9: the event grid's "twitterwall" lays TwitterWallFragment over the event screen: the wall's
 * messages from app.example, the user's own message posted to it, and (for the event's owner, as
 * Olena is of event 1001) blocking an author. The fragment is laid here over a plain activity, as
 * the event screen's host does with its action fragments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TwitterWallFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void readsPostsAndBlocks() throws Exception {
        EventScreen.open(1001);
        TwitterWallFragment wall = show();

        ListView list = (ListView) wall.getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Great start of #KTS2027, the keynote hall is full",
                "Live from #KTS2027: cloud in Ukraine keynote",
                "Slides of the data design talk are coming after lunch"), comments(list));

        ((EditText) wall.getView().findViewById(R.id.message_edit_text)).setText("Meet me at the partner expo");
        wall.getView().findViewById(R.id.send_message).performClick();
        AppStart.settle();
        List<String> comments = comments(list);
        assertEquals(4, comments.size());
        assertEquals("Meet me at the partner expo", comments.get(3));

        // the owner blocks Taras: his messages turn to "unban"
        View taras = list.getAdapter().getView(0, null, list);
        assertEquals("Ban user", ((TextView) taras.findViewById(R.id.banForUser)).getText().toString());
        taras.findViewById(R.id.banForUser).performClick();
        AppStart.settle();
        TwitterWallMessageVO blocked = (TwitterWallMessageVO) list.getAdapter().getItem(0);
        assertEquals(false, blocked.is_allowed());
        assertEquals("Unban user", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.banForUser))
                .getText().toString());
    }

    @Test
    public void onAnotherEventsWallTheUserDoesNotModerate() throws Exception {
        // Olena does not run event 1002, whose wall is empty
        EventScreen.open(1002);
        TwitterWallFragment wall = show();
        assertEquals(View.VISIBLE, wall.getView().findViewById(R.id.emptyView).getVisibility());

        ((EditText) wall.getView().findViewById(R.id.message_edit_text)).setText("Who is coming on Friday?");
        wall.getView().findViewById(R.id.send_message).performClick();
        AppStart.settle();
        ListView list = (ListView) wall.getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Who is coming on Friday?"), comments(list));
        assertEquals(View.GONE, wall.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.banForUser).getVisibility());
    }

    private static TwitterWallFragment show() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TwitterWallFragment wall = TwitterWallFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, wall, TwitterWallFragment.FRAGMENT_TAG).commitNow();
        AppStart.settle();
        return wall;
    }

    private static List<String> comments(ListView list) {
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            comments.add(((TwitterWallMessageVO) list.getAdapter().getItem(i)).getComment());
        }
        return comments;
    }
}
