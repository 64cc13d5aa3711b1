/*
 * A second chat participant for tests. connect signs a user in through MainScreen.authAnswer and
 * opens its own smack XMPPConnection; join then enters rooms and write sends private messages.
 * Incoming private messages with a body and all room messages land in two blocking queues, which
 * nextPrivate and nextInRoom drain while idling the main looper so the app's side can run. The
 * chats map is touched by smack's listener threads and the test thread, hence the synchronized
 * blocks. disconnect closes the connection.
 */
package org.brirelia.activities.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.brirelia.MainScreen;
import org.brirelia.UserPreferences;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

/**
 * The other person in a chat test: a user signed in through the stand-in backend and connected
 * to the chat server with a plain smack 3.2.1 client of its own (as another phone would be). Also
 * signs the app's user in (MainScreen.authenticate).
 */
public final class ChatPartner implements MessageListener {

    private static final String DOMAIN = "chat.example";
    private static final String ROOMS = "conference.chat.example";

    public final String id;
    private final XMPPConnection connection;
    /**
     * Filled on smack's listener threads and drained on the test thread; LinkedBlockingQueue lets
     * the two hand messages over.
     */
    private final BlockingQueue<Message> privateMessages = new LinkedBlockingQueue<>();
    private final BlockingQueue<Message> roomMessages = new LinkedBlockingQueue<>();
    /**
     * Keyed by the bare user id (the part before @), so write can reply in a chat that user
     * opened.
     */
    private final Map<String, Chat> chats = new HashMap<>();

    private ChatPartner(String id, String token) throws Exception {
        this.id = id;
        // 5222 is the standard XMPP client port; the service name is the same domain.
        connection = new XMPPConnection(new ConnectionConfiguration(DOMAIN, 5222, DOMAIN));
        connection.connect();
        // The XMPP password is the first eight characters of the backend token; a shorter token
        // makes substring throw.
        connection.login(id, token.substring(0, 8));
        // a chat the app's user opens is answered in that chat, as a chat client does
        connection.getChatManager().addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                // Only chats opened by the other side get this listener, because chats created in
                // write already pass this as their listener.
                if (!createdLocally) {
                    chat.addMessageListener(ChatPartner.this);
                }
            }
        });
    }

    /** Signs the app's user in through the stand-in: token and id go to UserPreferences. */
    public static String signInApp(String email, String password) throws Exception {
        MainScreen.authenticate(email, password);
        return UserPreferences.getUserId();
    }

    /** Signs another user in through the stand-in and connects them to the chat server. */
    public static ChatPartner connect(String email, String password) throws Exception {
        JSONObject auth = MainScreen.authAnswer(email, password);
        return new ChatPartner(auth.getString("id"), auth.getString("token"));
    }

    /** Joins a room (its node: "main", a train room's hash) with the user id as the nickname. */
    public MultiUserChat join(String room) throws Exception {
        MultiUserChat muc = new MultiUserChat(connection, room + "@" + ROOMS);
        DiscussionHistory history = new DiscussionHistory();
        // Zero history stanzas, so the room queue holds only messages sent after joining.
        history.setMaxStanzas(0);
        // Joins with no password and waits up to 5000 ms for the server's answer.
        muc.join(id, null, history, 5000);
        muc.addMessageListener(packet -> roomMessages.add((Message) packet));
        return muc;
    }

    /** Writes to a user: in the chat that user opened with us, else in a new one. */
    public void write(String userId, String text) throws Exception {
        Chat chat;
        // The lookup and insert happen under one lock, so a chat recorded concurrently by
        // processMessage is reused, not duplicated.
        synchronized (chats) {
            chat = chats.get(userId);
            if (chat == null) {
                chat = connection.getChatManager().createChat(userId + "@" + DOMAIN, this);
                chats.put(userId, chat);
            }
        }
        chat.sendMessage(text);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        // Messages without a body are neither recorded nor queued.
        if (message.getBody() != null) {
            synchronized (chats) {
                chats.put(org.jivesoftware.smack.util.StringUtils.parseName(chat.getParticipant()), chat);
            }
            privateMessages.add(message);
        }
    }

    /** The next private message with a body that reached this user, or a failure after 10 s. */
    public Message nextPrivate() throws InterruptedException {
        return next(privateMessages);
    }

    /** The next room message that reached this user (its own ones included), or a failure. */
    public Message nextInRoom() throws InterruptedException {
        return next(roomMessages);
    }

    private static Message next(BlockingQueue<Message> queue) throws InterruptedException {
        // Ten seconds of wall time; each round idles the main looper, then waits 50 ms for a
        // message.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // the app's side answers on the main looper (a click's work, its HTTP look-ups)
            shadowOf(Looper.getMainLooper()).idle();
            Message message = queue.poll(50, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        fail("no message arrived");
        // fail always throws; the return only satisfies Java's rule that the method return a
        // value.
        return null;
    }

    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Runs the main looper until the condition holds: messages reach the app on the connection's
     * threads and are handed to the screens through the main looper.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling first lets queued main-looper work change the state before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 50 ms pause gives the connection threads time to post their work to the main
            // looper.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
