/*
 * Exercises TwitterWallFragment opened from an event screen's grid: it loads the wall's messages,
 * posts one, and checks moderation. Both tests open the wall through show(), which opens the
 * event, taps the grid tile and finds the fragment by its class-name tag. They read the wall
 * through comments(), which collects each adapter item's comment text. Every post or ban is a
 * click followed by AppStart.settle(), so the backend request and the adapter refresh finish
 * before the asserts. Whether the ban control is shown depends on whether the signed-in user owns
 * the event.
 */
package org.brirelia.activities.event.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.twitterwall.api.TwitterWallMessageVO;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event grid's "twitterwall" lays TwitterWallFragment over the event screen: the wall's
 * messages from app.example, the user's own message posted to it, and (for the event's owner, as
 * Olena is of event 1001) blocking an author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TwitterWallFragmentTest {

    /**
     * Assigned by show() and closed after each test, so every test must call show() before
     * anything else.
     */
    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        // Started once per class, before any test opens an event and its wall.
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    @Test
    public void readsPostsAndBlocks() throws Exception {
        TwitterWallFragment wall = show("Kyiv Tech Summit 2027");

        ListView list = (ListView) wall.getView().findViewById(R.id.list_view);
        // The three loaded messages, in the order the adapter holds them.
        assertEquals(Arrays.asList("Great start of #KTS2027, the keynote hall is full",
                "Live from #KTS2027: cloud in Ukraine keynote",
                "Slides of the data design talk are coming after lunch"), comments(list));

        ((EditText) wall.getView().findViewById(R.id.message_edit_text)).setText("Meet me at the partner expo");
        wall.getView().findViewById(R.id.send_message).performClick();
        AppStart.settle();
        List<String> comments = comments(list);
        // Four items: the three loaded messages plus the new one, which is appended at the end
        // rather than the start.
        assertEquals(4, comments.size());
        assertEquals("Meet me at the partner expo", comments.get(3));

        // the owner blocks Taras: his messages turn to "unban"
        View taras = list.getAdapter().getView(0, null, list);
        assertEquals("Ban user", ((TextView) taras.findViewById(R.id.banForUser)).getText().toString());
        taras.findViewById(R.id.banForUser).performClick();
        AppStart.settle();
        // The item is read again after settling: the ban clears the message's is_allowed flag in
        // the adapter's data, and a row built from it afterwards reads Unban user.
        TwitterWallMessageVO blocked = (TwitterWallMessageVO) list.getAdapter().getItem(0);
        assertFalse(blocked.is_allowed());
        assertEquals("Unban user", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.banForUser))
                .getText().toString());
    }

    @Test
    public void onAnotherEventsWallTheUserDoesNotModerate() throws Exception {
        // Olena does not run Berlin Product Week, whose wall is empty
        TwitterWallFragment wall = show("Berlin Product Week");
        // An empty wall shows the empty view in place of the list.
        assertEquals(View.VISIBLE, wall.getView().findViewById(R.id.emptyView).getVisibility());

        ((EditText) wall.getView().findViewById(R.id.message_edit_text)).setText("Who is coming on Friday?");
        wall.getView().findViewById(R.id.send_message).performClick();
        AppStart.settle();
        ListView list = (ListView) wall.getView().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Who is coming on Friday?"), comments(list));
        // The empty view is hidden once the posted message is in the adapter.
        assertEquals(View.GONE, wall.getView().findViewById(R.id.emptyView).getVisibility());
        // The user does not own this event, so the row hides the ban control entirely instead of
        // offering it.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.banForUser).getVisibility());
    }

    /**
     * Opens the event, taps the grid tile labelled Twitter wall, then finds the fragment by its
     * tag, which is its class name; a null here means the tile did not add the fragment under that
     * tag.
     */
    private TwitterWallFragment show(String event) throws Exception {
        screen = EventScreen.open(event);
        screen.tap("Twitter wall");
        return (TwitterWallFragment) screen.activity().getSupportFragmentManager()
                .findFragmentByTag(TwitterWallFragment.class.getName());
    }

    /**
     * Reads the adapter rather than views, so it needs no layout and counts every item, visible or
     * not.
     */
    private static List<String> comments(ListView list) {
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            comments.add(((TwitterWallMessageVO) list.getAdapter().getItem(i)).getComment());
        }
        return comments;
    }
}
