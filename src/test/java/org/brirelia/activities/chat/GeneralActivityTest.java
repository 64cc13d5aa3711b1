/*
 * Drives the general chat room end to end against a backend started once for the class. The app's
 * user signs in, a second account joins the room "main" over its own connection, and the test
 * opens the chat tabs, switches to the general room and checks that messages flow both ways. It
 * then taps the private-message button on the other user's row and expects the private chat to
 * start with that user's id. Last, a third account posts so the test can check the avatar url its
 * message carries. Both extra connections are closed at the end.
 */
package org.brirelia.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.chat.db.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** The general room of the chat tabs, with another user on a second connection. */
@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {

    /**
     * Runs once before any test of the class, so every test shares the one backend and its state.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void generalTabExchangesRoomMessagesAndOpensAPrivateChat() throws Exception {
        // The returned value is the app user's name in the room, compared below with the sender's
        // resource.
        String me = ChatPartner.signInApp("olena.kovalenko@example.com", "spring-meetup");
        ChatPartner taras = ChatPartner.connect("taras.melnyk@example.com", "lviv-coffee-42");
        MultiUserChat room = taras.join("main");

        // the chat tabs, opened on the private chats; the user taps "General"
        Application app = RuntimeEnvironment.getApplication();
        // setup drives the activity through create, start and resume. The tab click only records
        // the started intent in the shadow application, so GeneralActivity is built by hand from
        // that intent.
        PrivateActivity tabs = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        tabs.findViewById(R.id.tabGeneral).performClick();
        Intent general = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), general.getComponent().getClassName());
        GeneralActivity chat = Robolectric.buildActivity(GeneralActivity.class, general).setup().get();
        // Polls until the app's user is the second occupant, since a room message sent before the
        // join would not reach it.
        ChatPartner.await("the join", () -> room.getOccupantsCount() == 2);

        room.sendMessage("Who is going to the keynote?");
        ListView list = (ListView) chat.findViewById(R.id.listMessagesList);
        // Delivery arrives on a connection thread, so the adapter count is polled rather than read
        // once.
        ChatPartner.await("the room's message", () -> list.getAdapter().getCount() == 1);
        Message received = (Message) list.getAdapter().getItem(0);
        assertEquals("Taras Melnyk", received.getName());
        assertEquals("Who is going to the keynote?", received.getMessage());

        ((EditText) chat.findViewById(R.id.edtMessageToSend)).setText("Me, see you there");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // The partner's connection hears its own room message back first, so the first nextInRoom
        // is that echo and the second is the app's.
        assertEquals("Who is going to the keynote?", taras.nextInRoom().getBody());
        org.jivesoftware.smack.packet.Message sent = taras.nextInRoom();
        // The sender is the room address with the app user's room name as resource.
        assertEquals("main@conference.chat.example/" + me, sent.getFrom());
        assertEquals("Me, see you there", sent.getBody());
        ChatPartner.await("the own message", () -> list.getAdapter().getCount() == 2);

        // the write button of Taras's message opens the private chat with him
        list.measure(0, 0);
        // A ListView creates no child rows until it is measured and laid out. Child 0 is the
        // partner's message at adapter position 0.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.imgPm).performClick();
        Intent write = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(taras.id, write.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH));

        // Maksym has no picture: his message has no avatar url to load, so the default one shows
        ChatPartner maksym = ChatPartner.connect("maksym.shevchuk@example.com", "kharkiv-2016");
        MultiUserChat his = maksym.join("main");
        // Three occupants: the app's user, the partner and the third account.
        ChatPartner.await("his join", () -> room.getOccupantsCount() == 3);
        his.sendMessage("Count me in");
        ChatPartner.await("his message", () -> list.getAdapter().getCount() == 3);
        // Item 2 is the third account's message; its avatar url is the empty string, not null.
        assertEquals("", ((Message) list.getAdapter().getItem(2)).getAvatarUrl());
        maksym.disconnect();
        taras.disconnect();
    }
}
