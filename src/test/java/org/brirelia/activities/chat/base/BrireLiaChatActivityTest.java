/*
 * Drives the XMPP chat screen first as a room and then as a private chat, against a partner on a
 * second connection. startApp signs the app in by running the splash screen and then starting the
 * chat service itself, and waits until its connection is authenticated. The room screen is built
 * from the intent the chat tab uses, and messages go both ways in the "main" room. A private
 * message then has to raise a notification. The notification's intent must open the same activity
 * with PrivateChatFragment, whose list holds only that conversation.
 */
package org.brirelia.activities.chat.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.R;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.chat.ChatPartner;
import org.brirelia.activities.chat.api.ConnectionHolder;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.chat.fragment.PrivateChatFragment;
import org.brirelia.activities.chat.fragment.TabChatFragment;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.BackendServer;

/** The XMPP chat screen (rooms and private chats), with another user on a second connection. */
@RunWith(RobolectricTestRunner.class)
public class BrireLiaChatActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void roomTalkThenAPrivateMessageAnsweredFromItsNotification() throws Exception {
        String me = ChatPartner.signInApp("olena.kovalenko@example.com", "spring-meetup");
        // The chat service is started after signInApp, so it connects with that user's token.
        startApp();
        ChatPartner taras = ChatPartner.connect("taras.melnyk@example.com", "lviv-coffee-42");

        // the main tabs' "Chat" tab holds ChatGroupActivity, which shows the chat screen inside
        // itself with this intent (Robolectric cannot run an ActivityGroup's children)
        Application app = RuntimeEnvironment.getApplication();
        // The test builds the intent itself, with the same single-top flag as the tab's intent.
        Intent tab = new Intent(app, BrireLiaChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        BrireLiaChatActivity rooms = Robolectric.buildActivity(BrireLiaChatActivity.class, tab).setup().get();
        AppStart.settle();
        // An intent without a chat partner makes the screen show the rooms fragment.
        assertTrue(rooms.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof TabChatFragment);

        // The partner joins after the app's connection is authenticated, so its message can reach
        // the app's room listener.
        MultiUserChat room = taras.join("main");
        room.sendMessage("Coffee at the entrance in five minutes");
        ListView roomList = (ListView) rooms.findViewById(R.id.messageList);
        ChatPartner.await("the room's message", () -> roomList.getAdapter().getCount() == 1);
        Message received = (Message) roomList.getAdapter().getItem(0);
        assertEquals("Taras Melnyk", received.getName());
        assertEquals("Coffee at the entrance in five minutes", received.getMessage());

        ((TextView) rooms.findViewById(R.id.chatMessage)).setText("On my way");
        rooms.findViewById(R.id.chantSendMessage).performClick();
        // The partner receives its own room message back first; the app's answer is the second one
        // in its queue.
        assertEquals("Coffee at the entrance in five minutes", taras.nextInRoom().getBody());
        org.jivesoftware.smack.packet.Message answer = taras.nextInRoom();
        // The answer comes from the app user's nickname in the main room.
        assertEquals("main@conference.chat.example/" + me, answer.getFrom());
        assertEquals("On my way", answer.getBody());

        // a private message comes as a notification, which opens the chat with its sender
        taras.write(me, "Are you at the Java meetup?");
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification: the room message above must not have raised one.
        ChatPartner.await("a notification", () -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Taras Melnyk", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Are you at the Java meetup?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The shadow exposes the intent saved in the notification's PendingIntent, which
        // Robolectric does not send on its own.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        BrireLiaChatActivity chat = Robolectric.buildActivity(BrireLiaChatActivity.class, open).setup().get();
        AppStart.settle();
        // The notification's intent makes the same activity choose the private fragment.
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof PrivateChatFragment);
        assertEquals("Taras Melnyk", ((TextView) chat.findViewById(R.id.userToName)).getText().toString());

        ((TextView) chat.findViewById(R.id.chatMessage)).setText("Yes, in the second row");
        chat.findViewById(R.id.chantSendMessage).performClick();
        assertEquals("Yes, in the second row", taras.nextPrivate().getBody());
        // the chat shows the conversation, not the room's talk
        ListView list = (ListView) chat.findViewById(R.id.messageList);
        // The private list shares its view id with the room list but holds only this conversation;
        // the partner's notified message is not counted in it.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Yes, in the second row", ((Message) list.getAdapter().getItem(0)).getMessage());
        taras.disconnect();
    }

    /** The app starts signed in, opens the main screen and starts the chat service, which signs in to the chat server. */
    private static void startApp() throws Exception {
        // The splash screen of an app already signed in moves on to the main screen and queues the
        // services it starts.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Takes queued service intents until the first one for XmmpService; the loop body is empty
        // because skipping the others is all it does, and service is null if the queue runs out.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !XmmpService.class.getName().equals(service.getComponent().getClassName())) {
            // other services the start sends
        }
        // Robolectric only records started services, so the service is created and given a start
        // command by hand.
        Robolectric.buildService(XmmpService.class, service).create().startCommand(0, 1);
        // Polled because the connection is made on the service's own thread.
        ChatPartner.await("the chat connection", () -> ConnectionHolder.getConnection() != null
                && ConnectionHolder.getConnection().isAuthenticated());
    }
}
