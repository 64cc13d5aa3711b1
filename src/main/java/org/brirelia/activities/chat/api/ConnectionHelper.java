/*
 * Keeps one XMPP session for three kinds of chat: a fixed general room, a room chosen by id, and a
 * one-to-one chat. Callers get the single instance, set a ChatCallbackInterface, join a chat and
 * then send. Incoming stanzas go through the two inner listeners, which look up each sender's name
 * and avatar with getUserInfo and hand a Message to the callback. Private messages sent from here
 * are also echoed to that callback before they go out. When the connection is missing or down, the
 * join and send methods start a ConnectionXMPPTask, and all of them except joinToPrivateChat then
 * stop without joining or sending.
 */
package org.brirelia.activities.chat.api;

import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.activities.chat.interfaces.ChatCallbackInterface;
import org.brirelia.utils.L;
import org.brirelia.web.Requestable;

public class ConnectionHelper {

    /**
     * Field initializers run before this body, so xmppConnection already holds ConnectionHolder's
     * connection here, and a reconnect starts only if that connection is not connected.
     */
    private ConnectionHelper() {
        if (xmppConnection == null || !xmppConnection.isConnected()) {
            initXmpp();
        }
    }

    private static ConnectionHelper helper;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ConnectionHelper getInstance() {
        if (helper == null) {
            helper = new ConnectionHelper();
        }
        return helper;
    }

    private Requestable requester = BaseApplication.poster;

    /**
     * Read from ConnectionHolder once, when the single instance is built; no method in this class
     * assigns it again.
     */
    private XMPPConnection xmppConnection = ConnectionHolder.getConnection();
    /**
     * The room joined by id, or null when none; a fresh object replaces it whenever it is found
     * not joined.
     */
    private MultiUserChat mMucRoom;
    private MultiUserChat mMucGeneral;
    /**
     * The one-to-one chat made by joinToPrivateChat; sendMessage(String) uses it only when neither
     * room is joined.
     */
    private Chat mMucPrivate;
    /**
     * Receiver id kept by joinToPrivateChat and used as the recipient of the local echo in
     * sendMessage(String).
     */
    private String mPrivateChatReceiver;
    /**
     * Listener for chats that other users open; the caller sets it, the room joins add it to the
     * chat manager, and joinToPrivateChat takes it off.
     */
    private ChatManagerListener chatManagerListener;

    /**
     * Receives every parsed incoming message and the local echo of sent private messages; while it
     * is null these are dropped.
     */
    private ChatCallbackInterface chatCallbackInterface;

    /** The rooms' listeners, taken off a room when it is left. */
    private final PacketListener generalMessageListener = new MultiUserChatMessageListener();
    private final PacketListener roomMessageListener = new MultiUserChatMessageListener();

    /**
     * Runs a ConnectionXMPPTask through execute() with an empty onResult, so callers are not told
     * whether the reconnect worked.
     */
    private void initXmpp() {
        ConnectionXMPPTask connection = new ConnectionXMPPTask() {
            @Override
            protected void onResult(Boolean result) {

            }
        };
        connection.execute();
    }

    public ChatCallbackInterface getChatCallbackInterface() {
        return chatCallbackInterface;
    }

    public void setChatCallbackInterface(ChatCallbackInterface chatCallbackInterface) {
        this.chatCallbackInterface = chatCallbackInterface;
    }

    public void joinToGeneralChat() {
        if (!org.brirelia.Utils.isOnline()) {
            return;
        }
        String roomUrl = BaseApplication.context.getString(R.string.chat_rooms_domain);
        if (xmppConnection != null && xmppConnection.isConnected()) {
            if (mMucGeneral == null || !mMucGeneral.isJoined()) {
                // A non-null room that is not joined, such as one left behind by a failed join, is
                // replaced here; the room JID is "main@" followed by the chat_rooms_domain string.
                mMucGeneral = new MultiUserChat(xmppConnection, "main" + "@" + roomUrl);
                DiscussionHistory history = new DiscussionHistory();
                // Asks the room for at most its last 100 stanzas of history on join.
                history.setMaxStanzas(100);
                try {
                    // Joins with the user id as nickname and the password ConnectionHolder read at
                    // class load, waiting up to Smack's packet reply timeout.
                    mMucGeneral.join(ConnectionHolder.user, ConnectionHolder.password, history, SmackConfiguration.getPacketReplyTimeout());
                    // The listener is attached only after a successful join; leaveFromGeneralChat
                    // removes this same object.
                    mMucGeneral.addMessageListener(generalMessageListener);
                } catch (XMPPException e) {
                    e.printStackTrace();
                    // On a failed join the private chat listener is not registered either.
                    return;
                }
                setBackgroundPrivateChatListener();
            }
        } else {
            initXmpp();
        }
    }

    /**
     * Returns "-" when no room is joined or the device is offline, otherwise the occupant count as
     * text, for example "12".
     */
    public String getGeneralChatUsersCount() {
        return (mMucGeneral != null && mMucGeneral.isJoined() && org.brirelia.Utils.isOnline())
                ? String.valueOf(mMucGeneral.getOccupantsCount()) : "-";
    }

    public void leaveFromGeneralChat() {
        // leave() is sent only while joined and online, but the listener removal and the reset
        // below happen in every case, so the next join starts from a new room object.
        if (mMucGeneral != null && mMucGeneral.isJoined() && org.brirelia.Utils.isOnline()) {
            mMucGeneral.leave();
        }
        if (mMucGeneral != null) {
            // a left room's listener would otherwise still take the room's messages after a rejoin
            mMucGeneral.removeMessageListener(generalMessageListener);
        }
        mMucGeneral = null;
    }

    public void joinToRoomChat(String id) {
        if (!org.brirelia.Utils.isOnline()) {
            return;
        }
        String roomUrl = BaseApplication.context.getString(R.string.chat_rooms_domain);
        // The reconnect started here runs in the background, so the caller has to call again
        // later to join.
        if (xmppConnection == null || !xmppConnection.isConnected()) {
            initXmpp();
            return;
        }
        if (mMucRoom == null || !mMucRoom.isJoined()) {
            // The id becomes the room's node: id "42" gives "42@" followed by the
            // chat_rooms_domain string.
            mMucRoom = new MultiUserChat(xmppConnection, id + "@" + roomUrl);
            DiscussionHistory history = new DiscussionHistory();
            history.setMaxStanzas(100);
            try {
                mMucRoom.join(ConnectionHolder
                        .user, ConnectionHolder.password, history, SmackConfiguration.getPacketReplyTimeout());
                mMucRoom.addMessageListener(roomMessageListener);
            } catch (XMPPException e) {
                L.d("Failed to join to room chat");
                e.printStackTrace();
            }
            // Unlike joinToGeneralChat, a failed join does not return early, so the private chat
            // listener is registered in both cases.
            setBackgroundPrivateChatListener();
            L.d("Successfully join to room chat");
        }
    }

    /**
     * Same rule as getGeneralChatUsersCount, for the room joined by id.
     */
    public String getRoomChatUsersCount() {
        return (mMucRoom != null && mMucRoom.isJoined() && org.brirelia.Utils.isOnline())
                ? String.valueOf(mMucRoom.getOccupantsCount()) : "-";
    }

    /**
     * Mirrors leaveFromGeneralChat for the room joined by id.
     */
    public void leaveFromRoomChat() {
        if (mMucRoom != null && mMucRoom.isJoined() && org.brirelia.Utils.isOnline()) {
            mMucRoom.leave();
        }
        if (mMucRoom != null) {
            mMucRoom.removeMessageListener(roomMessageListener);
        }
        mMucRoom = null;
    }

    /**
     * Registers the listener set before, if one was. The same listener can be added more than once
     * if joins repeat.
     */
    public void setBackgroundPrivateChatListener() {
        // smack calls every registered listener when another user opens a chat: a null one would
        // throw there and stop the message from reaching the connection's other listeners
        if (chatManagerListener != null) {
            xmppConnection.getChatManager().addChatListener(chatManagerListener);
        }
    }

    public ChatManagerListener getChatManagerListener() {
        return chatManagerListener;
    }

    public void setChatManagerListener(ChatManagerListener chatManagerListener) {
        this.chatManagerListener = chatManagerListener;
    }

    public void joinToPrivateChat(String id) {
        // The receiver is stored before the online check, so it is kept even when the call returns
        // early.
        mPrivateChatReceiver = id;
        if (!org.brirelia.Utils.isOnline()) {
            return;
        }
        String chatUrl = BaseApplication.context.getString(R.string.chat_domain);
        if (xmppConnection == null || !xmppConnection.isConnected()) {
            initXmpp();
        }
        if (xmppConnection != null) {
            // Takes the caller's background listener off the chat manager while this chat is in
            // use; the next room join adds it back through setBackgroundPrivateChatListener.
            xmppConnection.getChatManager().removeChatListener(chatManagerListener);
            // Each call creates a new chat with its own PrivateChatMessageListener, addressed to
            // the id, "@" and the chat_domain string.
            mMucPrivate = xmppConnection.getChatManager()
                    .createChat(id + "@" + chatUrl, new PrivateChatMessageListener());
            L.d("Successfully join to private chat");
        } else {
            initXmpp();
            L.d("xmppConnection == null");
        }
    }

    /**
     * Picks one target in a fixed order: the general room, then the room joined by id, then the
     * private chat. Returns true whenever no XMPPException is thrown, including when nothing is
     * joined and only a log line is written. Returns false on an exception, or when the connection
     * is down after starting a reconnect.
     */
    public boolean sendMessage(String message) {
        if (xmppConnection != null && xmppConnection.isConnected()) {
            try {
                if (mMucGeneral != null && mMucGeneral.isJoined()) {
                    mMucGeneral.sendMessage(message);
                } else if (mMucRoom != null && mMucRoom.isJoined()) {
                    mMucRoom.sendMessage(message);
                } else if (mMucPrivate != null) {
                    Map<String, String> sender = getUserInfo(ConnectionHolder.user);
                    // The own message is shown locally first, with the own user's looked-up name
                    // and avatar and the current local time; this echo happens even if the send
                    // below then throws.
                    receivePrivateMessage(ConnectionHolder.user, mPrivateChatReceiver,
                            System.currentTimeMillis(), sender
                                    .get("avatar"), sender.get("name"), message);
                    mMucPrivate.sendMessage(message);
                } else {
                    L.d("Cannot send message because do not joined to chat");
                }
                return true;
            } catch (XMPPException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            initXmpp();
            return false;
        }
    }

    /**
     * Sends only through the private chat made by joinToPrivateChat; the id sets the recipient of
     * the local echo, not where the message goes.
     */
    public boolean sendMessage(String message, String id) {
        if (xmppConnection != null && xmppConnection.isConnected()) {
            try {
                if (mMucPrivate != null) {
                    Map<String, String> sender = getUserInfo(ConnectionHolder.user);
                    receivePrivateMessage(ConnectionHolder.user, id,
                            System.currentTimeMillis(), sender
                                    .get("avatar"), sender.get("name"), message);
                    mMucPrivate.sendMessage(message);
                } else {
                    L.d("Cannot send message because do not joined to chat");
                }
                return true;
            } catch (XMPPException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            initXmpp();
            return false;
        }
    }

    /**
     * Turns one room message into a Message and hands it to updateMessagesList.
     */
    private void receiveMessage(String jidFrom, String jidTo, long timestamp, String avatarUrl,
                                      String user, String message) {
        String avatar;
        if (avatarUrl == null) {
            // No avatar is an empty url, for which the lists show the default avatar.
            avatar = "";
        } else {
            avatar = avatarUrl;
        }
        Message msg = new Message(jidFrom, jidTo, timestamp, avatar, user, message);
        if (chatCallbackInterface != null) {
            L.d("send message");
            chatCallbackInterface.updateMessagesList(msg);
        }
    }

    /**
     * Same as receiveMessage, but the Message goes to updatePrivateMessagesList.
     */
    private void receivePrivateMessage(String jidFrom, String jidTo, long timestamp, String avatarUrl,
                                       String user, String message) {
        String avatar;
        if (avatarUrl == null) {
            avatar = "";
        } else {
            avatar = avatarUrl;
        }
        Message msg = new Message(jidFrom, jidTo, timestamp, avatar, user, message);
        if (chatCallbackInterface != null) {
            L.d("send message");
            chatCallbackInterface.updatePrivateMessagesList(msg);
        }
    }

    /**
     * Looks up a user's details by id with the stored token; callers read the "avatar" and "name"
     * keys of the returned map.
     */
    protected Map<String, String> getUserInfo(String jid) {
        return requester.userInfo(jid, UserPreferences.getToken());
    }

    /**
     * Handles messages arriving on a chat made by joinToPrivateChat.
     */
    private class PrivateChatMessageListener implements MessageListener {

        @Override
        public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            // parseName keeps only the part before "@", so "7@host/res" gives "7", the form
            // getUserInfo is called with.
            String jidFrom = StringUtils.parseName(message.getFrom());
            L.d("private message");
            // Stanzas without a body are skipped; the time shown is the local receive time, not
            // one carried by the message.
            if (message.getBody() != null) {
                Map<String, String> sender = getUserInfo(jidFrom);
                receivePrivateMessage(jidFrom, ConnectionHolder.user, System.currentTimeMillis(), sender
                        .get("avatar"), sender.get("name"), message.getBody());
            }
        }
    }

    /**
     * One instance serves each room and turns every packet it gets into a room message for the
     * callback.
     */
    private class MultiUserChatMessageListener implements PacketListener {

        @Override
        public void processPacket(Packet packet) {
            org.jivesoftware.smack.packet.Message message =  (org.jivesoftware.smack.packet.Message)packet;
            L.e(message.toXML());
            // In a room the sender's nickname is the resource part of the JID
            String jidFrom = StringUtils.parseResource(message.getFrom());
            // Room messages carry timestamp 0 instead of a clock reading.
            long msgTimeStamp = 0;
            // The nickname is used both as the sender id and for the user lookup; the body is
            // passed on as it is, null included.
            Map<String, String> sender = getUserInfo(jidFrom);
            receiveMessage(jidFrom, ConnectionHolder.user, msgTimeStamp,
                    sender.get("avatar"), sender.get("name"), message.getBody());
        }
    }

}
