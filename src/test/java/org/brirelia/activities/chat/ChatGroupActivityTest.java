package org.brirelia.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.gcm.MessageGenerator;
import org.brirelia.web.params.RestUrls;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * The chat groups ("Messages" in the drawer) with their unread counts, a group's chat, a
 * message written there, and a message of another member that its push brings in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ChatGroupActivityTest {

    /**
     * Launches are read from the application's shadow, so screens started from the group list or
     * the chat all appear here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void groupsShowUnreadCountsAndAGroupChatSendsAndReceives() throws Exception {
        // Olena opens "Messages" from the drawer of the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainScreen.signIn()).setup().get();
        AppStart.settle();
        // Drops intents from the main screen's setup, so the next read is the Messages launch.
        shadowOf(app).clearNextStartedActivities();
        drawerRow(main, "Messages").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatGroupActivity.class.getName(), opened.getComponent().getClassName());
        ChatGroupActivity groups = Robolectric.buildActivity(ChatGroupActivity.class, opened).setup().get();
        AppStart.settle();

        // her two groups, latest talk first: the summit's chat with two unread messages, then the
        // talk with Taras, read, with its date
        List<View> rows = rows(groups);
        assertEquals(2, rows.size());
        assertEquals("Kyiv Tech Summit 2027", text(rows.get(0), R.id.name_tv));
        assertEquals("Yes, from 10:00 to 18:00", text(rows.get(0), R.id.message));
        // With unread messages, the time column holds the unread count instead of a date.
        assertEquals("2", text(rows.get(0), R.id.time_tv));
        assertEquals("Taras Melnyk", text(rows.get(1), R.id.name_tv));
        // A read group shows its date as three two-digit fields separated by dots.
        assertTrue(text(rows.get(1), R.id.time_tv).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));

        // the summit's chat: its history, then her own message
        rows.get(0).performClick();
        Intent chatIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // opening the chat reads it: the badge gives way to the date
        assertTrue(text(rows(groups).get(0), R.id.time_tv).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, chatIntent).setup().get();
        AppStart.settle();
        assertEquals("Kyiv Tech Summit 2027", chat.getSupportActionBar().getTitle().toString());
        assertEquals(3, rows(chat).size());
        assertEquals("Welcome to the summit chat!", text(rows(chat).get(0), R.id.message));

        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("  ");
        // The whitespace-only text is sent first. After the real message there are four rows, one
        // more than the three of the history, so the blank one added nothing.
        chat.findViewById(R.id.send_message).performClick();
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("I will be at the expo on Friday");
        chat.findViewById(R.id.send_message).performClick();
        AppStart.settle();
        // A successful send empties the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.message_edit_text)).getText().toString());
        assertEquals(4, rows(chat).size());
        assertEquals("I will be at the expo on Friday", text(rows(chat).get(3), R.id.message));
        // her own message on the right, beside her avatar; the others' on the left
        assertTrue(ownSide(rows(chat).get(3)));
        assertFalse(ownSide(rows(chat).get(2)));

        // Taras answers; the push of his message makes the open chat load it
        Map<String, Object> answer = new HashMap<>();
        answer.put("message", "See you there");
        answer.put("group_id", 1);
        answer.put("appId", 7);
        // The reply is posted as Taras with his own token; the response is only checked to contain
        // the text.
        assertTrue(BaseApplication.poster.makeHttpPost(answer, RestUrls.SEND_MESSAGE, token("taras.melnyk@example.com",
                "lviv-coffee-42")).contains("See you there"));
        Bundle push = new Bundle();
        push.putString("username", "Taras Melnyk");
        push.putString("group_id", "1");
        push.putString("message", "See you there");
        // The push carries the group id as a string; the open chat reloads its list, taking the
        // count from four to five.
        MessageGenerator.generatePush(app, 10, push);
        AppStart.settle();
        assertEquals(5, rows(chat).size());
        assertEquals("See you there", text(rows(chat).get(4), R.id.message));
    }

    @Test
    public void aChatTheUserIsNotInShowsTheFailureAndKeepsTheText() throws Exception {
        // Only authentication runs here; the chat screen is built straight from an intent, with no
        // main screen.
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        // group 3 is Taras's and Sofia's
        Intent intent = new Intent(app, PersonalChatActivity.class).putExtra(PersonalChatActivity.EXTRA_GROUP_ID, 3L);
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, intent).setup().get();
        AppStart.settle();
        // Failing to load the group shows both a toast and the no_result_message view.
        assertEquals("Could not load the chat. Check your connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.no_result_message).getVisibility());

        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("Hello?");
        chat.findViewById(R.id.send_message).performClick();
        AppStart.settle();
        assertEquals("The message was not sent. Try again.", ShadowToast.getTextOfLatestToast());
        // After a failed send the typed text stays and the send button is enabled again, so the
        // user can retry.
        assertEquals("Hello?", ((EditText) chat.findViewById(R.id.message_edit_text)).getText().toString());
        assertTrue(chat.findViewById(R.id.send_message).isEnabled());
    }

    /** The laid-out drawer row with that title. */
    private static View drawerRow(MainActivity main, String title) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing row fail with its title.
        throw new AssertionError("no drawer row " + title);
    }

    /** The rows of the screen's list, laid out. */
    static List<View> rows(android.app.Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Measures and lays out at a fixed 480x4000 pixels, so the RecyclerView creates children
        // for every row of a short list; only laid-out rows exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Whether the row shows the author's avatar right of the text, as for the user's own messages. */
    static boolean ownSide(View row) {
        View text = (View) row.findViewById(R.id.message).getParent();
        // Compares left edges: the avatar starts right of the message's container only in the
        // user's own rows.
        return row.findViewById(R.id.user_avatar).getLeft() > text.getLeft();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String token(String email, String password) throws Exception {
        // Reads the token field of the backend's sign-in answer for that account.
        return MainScreen.authAnswer(email, password).getString("token");
    }
}
