/*
 * Checks the club chat from end to end. MessageGenerator turns a club-message push into the intent
 * the notification would open, and the activity is built from that intent. The rows it loads are
 * then checked for text, author and side. The test then sends a message with the send button.
 * Last, it posts a reply as another member through BaseApplication.poster and replays the push, so
 * the open screen must pick up the new message after a push. AppStart.settle follows each step
 * that starts background work, and awaitSaves lets pending saves end before the next test.
 */
package org.brirelia.activities.chat;

import static org.brirelia.activities.chat.ChatGroupActivityTest.ownSide;
import static org.brirelia.activities.chat.ChatGroupActivityTest.rows;
import static org.brirelia.activities.chat.ChatGroupActivityTest.text;
import static org.brirelia.activities.chat.ChatGroupActivityTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.gcm.MessageGenerator;
import org.brirelia.web.params.RestUrls;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The club chat of company 3456, opened from the notification of a club message (push 37;
 * the drawer has no row for it): the club's messages with their authors, a message written there
 * and one another member's push brings in.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyChatActivityTest {

    /**
     * The same application object feeds the push generator and the shadow that records started
     * activities, so both see the same intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Started once for the class; every request the screens make in these tests goes to this
        // backend.
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        // Runs after every test, even a failed one, so saves the screen started cannot run on into
        // the next test.
        MainScreen.awaitSaves();
    }

    @Test
    public void clubChatShowsAuthorsSendsAndReceives() throws Exception {
        MainScreen.signIn();
        Bundle push = new Bundle();
        push.putString("username", "Sofia Marchenko");
        push.putString("company_id", "3456");
        push.putString("message", "The stand-up moves to 10:30 tomorrow");
        // generatePush returns a pair whose first element is the intent the notification opens;
        // building the activity from it stands in for tapping the notification.
        Intent opens = MessageGenerator.generatePush(app, 37, push).first;
        assertEquals(CompanyChatActivity.class.getName(), opens.getComponent().getClassName());
        CompanyChatActivity chat = Robolectric.buildActivity(CompanyChatActivity.class, opens).setup().get();
        // Without settling, the history load would still be running and the row count below would
        // see an empty list.
        AppStart.settle();

        assertEquals("Club chat", chat.getSupportActionBar().getTitle().toString());
        List<View> rows = rows(chat);
        // Exactly two rows: the pushed message first and the signed-in user's own message second,
        // so order as well as count is fixed.
        assertEquals(2, rows.size());
        assertEquals("The stand-up moves to 10:30 tomorrow", text(rows.get(0), R.id.message));
        // Other members' rows put the author's name after the two-digit hours and minutes; the
        // pattern accepts any clock time so the assertion does not depend on when the test runs.
        assertTrue(text(rows.get(0), R.id.time).matches("\\d\\d:\\d\\d Sofia Marchenko"));
        // her own message carries only the time
        assertTrue(text(rows.get(1), R.id.time).matches("\\d\\d:\\d\\d"));
        assertTrue(ownSide(rows.get(1)));
        assertFalse(ownSide(rows.get(0)));

        // the author's avatar opens the author's profile
        rows.get(0).findViewById(R.id.user_avatar).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The author's id reaches the profile screen as a string extra, not an int.
        assertEquals("105", profile.getStringExtra("key_profile_id"));

        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("I will book the room");
        chat.findViewById(R.id.send_message).performClick();
        AppStart.settle();
        // The sent message is appended as a third row once settle has let the send finish; rows
        // are read again because the list is rebuilt.
        assertEquals(3, rows(chat).size());
        assertEquals("I will book the room", text(rows(chat).get(2), R.id.message));

        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "Thanks!");
        answer.put("company_id", "3456");
        answer.put("appId", 7);
        // Posting with the other member's token puts the reply on the server as that member; the
        // check only needs the response to contain the text.
        assertTrue(BaseApplication.poster.makeHttpPost(answer, RestUrls.SEND_COMPANY_MESSAGE,
                token("sofia.marchenko@example.com", "sunflower-fields")).contains("Thanks!"));
        push.putString("message", "Thanks!");
        // Same bundle with only the message changed; the returned intent is ignored because the
        // chat is already open and must add the message itself.
        MessageGenerator.generatePush(app, 37, push);
        AppStart.settle();
        assertEquals(4, rows(chat).size());
        assertEquals("Thanks!", text(rows(chat).get(3), R.id.message));
    }
}
