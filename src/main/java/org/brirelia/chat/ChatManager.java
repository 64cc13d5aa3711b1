/*
 * Holds one process-wide XMPP session through Smack and routes chat traffic between it and
 * whichever screen is registered as the ChatInterface callback. connect opens and authenticates
 * the connection with credentials from UserPreferences. The join methods enter the general room, a
 * named room or a one-to-one chat on that connection, and the leave methods drop the room
 * references. Incoming packets become Message objects, enriched with a name and avatar from
 * getUserInfo, and are handed to the callback. sendMessage picks the target chat from the
 * callback's concrete activity class.
 */
package org.brirelia.chat;

import android.util.Log;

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
import org.brirelia.Utils;
import org.brirelia.activities.chat.GeneralActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.chat.TrainActivity;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.web.Requestable;

public class ChatManager {
    protected static final String TAG = ChatManager.class.getSimpleName();
    /**
     * Maximum number of past stanzas requested from a room on each join.
     */
    public static final int HISTORY_MESSAGES_COUNT = 100;

    private ChatInterface mCallback;

    private XMPPConnection mXmpp;
    private Chat mMucPrivate;
    private MultiUserChat mMucGeneral;
    private MultiUserChat mMucRoom;
    private String mPrivateChatReceiver;
    /**
     * Single shared instance, created lazily by getInstance; the private constructor stops other
     * code from creating more.
     */
    private static ChatManager sInstance = null;

    private String mLogin;
    private String mPassword;
    private String mServerUrl;
    /**
     * Source of the name and avatar map attached to every received message and to each sent
     * private message.
     */
    private Requestable requester = BaseApplication.poster;

    public static ChatManager getInstance() {
        if (sInstance == null)
            sInstance = new ChatManager();
        return sInstance;
    }

    private ChatManager() {
    }

    public void setCallback(ChatInterface callback) {
        this.mCallback = callback;
    }

    public boolean connect() {
        boolean result = true;
        // A new connection is built only when none exists, it has dropped, or it never
        // authenticated; otherwise true is returned at once.
        if (mXmpp == null || !mXmpp.isConnected() || !mXmpp.isAuthenticated()) {
            mLogin = "Default";
            mPassword = "Default";

            // The login is the stored user id and the password is the first eight characters of
            // the stored token; the fixed fallbacks apply when either is missing.
            if (UserPreferences.getToken() != null) mPassword = UserPreferences.getToken().substring(0, 8);
            if (UserPreferences.getUserId() != null) mLogin = UserPreferences.getUserId();
            mServerUrl = BaseApplication.context.getString(R.string.chat_domain);

            mXmpp = null;
            mXmpp = new XMPPConnection(mServerUrl);
            try {
                mXmpp.connect();
                // Login runs only after a successful connect; failures in connect or login, and
                // the listed runtime exceptions, produce a false result instead of propagating.
                if (mXmpp.isConnected() && !mXmpp.isAuthenticated()) {
                    mXmpp.login(mLogin, mPassword);
                }
            } catch (XMPPException e) {
                Log.e(TAG, "Failed to connect to " + mXmpp.getHost());
                e.printStackTrace();
                result = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public void joinToGeneralChat() {
        if (Utils.isOnline()) {
            String roomUrl = BaseApplication.context.getString(R.string.chat_rooms_domain);
            if (mXmpp == null || !mXmpp.isConnected())
                connect();

            // A new room object is made only when there is none or it is no longer joined, so
            // repeated calls keep the existing membership.
            if (mMucGeneral == null || !mMucGeneral.isJoined()) {
                mMucGeneral = new MultiUserChat(mXmpp, "main@" + roomUrl);
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(HISTORY_MESSAGES_COUNT);
                try {
                    // The user's login doubles as the room nickname, which is why incoming room
                    // packets take the sender id from the JID resource.
                    mMucGeneral.join(mLogin, mPassword, history,
                            SmackConfiguration.getPacketReplyTimeout());
                    mMucGeneral.addMessageListener(new MultiUserChatMessageListener());
                } catch (XMPPException e) {
                    Log.e(TAG, "Failed to join to general chat");
                    e.printStackTrace();
                    // When the join fails, the background private listener is not registered.
                    return;
                }
                // After joining, incoming one-to-one chats also reach the private listener.
                setBackgroundPrivateChatListener();
                Log.i(TAG, "Successfully join to general chat");
            }
        }
    }

    public String getGeneralChatUsersCount() {
        // Shows "-" while offline or outside the room; otherwise shows the occupant count as text.
        return (mMucGeneral != null && mMucGeneral.isJoined() && Utils.isOnline()) ? String.valueOf(mMucGeneral.getOccupantsCount()) : "-";
    }

    public void leaveFromGeneralChat() {
        if (mMucGeneral != null && mMucGeneral.isJoined() && Utils.isOnline()) mMucGeneral.leave();
        // Cleared even when no leave was sent, so the next join builds a fresh room object.
        mMucGeneral = null;
    }

    public void joinToRoomChat(String roomName) {
        if (Utils.isOnline()) {
            String roomUrl = BaseApplication.context.getString(R.string.chat_rooms_domain);
            if (mXmpp == null || !mXmpp.isConnected())
                if (!connect()) return;

            if (mMucRoom == null || !mMucRoom.isJoined()) {
                mMucRoom = new MultiUserChat(mXmpp, roomName + "@" + roomUrl);
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(HISTORY_MESSAGES_COUNT);
                try {
                    mMucRoom.join(mLogin, mPassword, history,
                            SmackConfiguration.getPacketReplyTimeout());
                    mMucRoom.addMessageListener(new MultiUserChatMessageListener());
                } catch (XMPPException e) {
                    Log.e(TAG, "Failed to join to room chat");
                    e.printStackTrace();
                }
                setBackgroundPrivateChatListener();
                Log.i(TAG, "Successfully join to room chat");
            }
        }
    }

    public String getRoomChatUsersCount() {
        return (mMucRoom != null && mMucRoom.isJoined() && Utils.isOnline()) ? String.valueOf(mMucRoom.getOccupantsCount()) : "-";
    }

    public void leaveFromRoomChat() {
        if (mMucRoom != null && mMucRoom.isJoined() && Utils.isOnline()) this.mMucRoom.leave();
        mMucRoom = null;
    }

    public void setBackgroundPrivateChatListener() {
        // Every chat Smack creates on this connection then gets the private message listener
        // through chatCreated.
        mXmpp.getChatManager().addChatListener(mChatManagerListener);
    }

    public void joinToPrivateChat(String receiverName) {
        mPrivateChatReceiver = receiverName;
        if (Utils.isOnline()) {
            String chatUrl = BaseApplication.context.getString(R.string.chat_domain);
            if (mXmpp == null || !mXmpp.isConnected())
                connect();

            // Removing the background listener first keeps chatCreated from attaching
            // mPrivateChatMessageListener to this chat on top of the listener passed to
            // createChat.
            mXmpp.getChatManager().removeChatListener(mChatManagerListener);
            mMucPrivate = mXmpp.getChatManager().createChat(receiverName + "@" + chatUrl, mPrivateChatMessageListener);
            Log.i(TAG, "Successfully join to private chat");
        }
    }

    public void leaveFromPrivateChat() {

    }

    public boolean isActivePrivateChat(){
        // MessagesListAdapter uses this to hide the private-message icon while a one-to-one chat
        // is on screen.
        return (mCallback instanceof PrivateActivity && mMucPrivate != null);
    }

    public void sendMessage(String message) {
        try {
            // The target is chosen by the callback's class: GeneralActivity posts to the general
            // room, TrainActivity to the named room, and PrivateActivity to the one-to-one chat.
            if (mCallback instanceof GeneralActivity && mMucGeneral != null && mMucGeneral.isJoined()) {
                this.mMucGeneral.sendMessage(message);
            } else if (mCallback instanceof TrainActivity && mMucRoom != null && mMucRoom.isJoined()) {
                this.mMucRoom.sendMessage(message);
            } else if (mCallback instanceof PrivateActivity && mMucPrivate != null) {
                final Map<String, String> sender = getUserInfo(mLogin);
                // The user's own private messages are added to the private list locally, with the
                // sender's name and avatar, before sending; room messages are not added here.
                receivePrivateMessage(mLogin, mPrivateChatReceiver, System.currentTimeMillis(),
                        sender.get("avatar"), sender.get("name"),
                        message);
                this.mMucPrivate.sendMessage(message);
            } else {
                Log.e(TAG, "Cannot send message because do not joined to chat");
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    private void receiveMessage(String jidFrom, String jidTo, long msgTimeStamp,
                                String avatarUrl, String userName, String msgBody) {
        // No avatar is an empty url, for which the lists show the default avatar.
        if (avatarUrl == null) avatarUrl = "";
        Message msg = new Message(jidFrom, jidTo, msgTimeStamp, avatarUrl, userName, msgBody);
        mCallback.updateMessagesList(msg);
    }

    private void receivePrivateMessage(String jidFrom, String jidTo, long msgTimeStamp,
                                String avatarUrl, String userName, String msgBody) {
        if (avatarUrl == null) avatarUrl = "";
        Message msg = new Message(jidFrom, jidTo, msgTimeStamp, avatarUrl, userName, msgBody);
        // Private messages go to updatePrivateMessagesList, and room messages to
        // updateMessagesList.
        mCallback.updatePrivateMessagesList(msg);
    }

    private PrivateChatMessageListener mPrivateChatMessageListener = new PrivateChatMessageListener();
    private class PrivateChatMessageListener implements MessageListener {
        @Override
        public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
            // The local part of the sender's JID is taken as the user id.
            final String jidFrom = StringUtils.parseName(message.getFrom());
            // Packets without a body are ignored.
            if(message.getBody()!=null) {
                final Map<String, String> sender = getUserInfo(jidFrom);
                receivePrivateMessage(jidFrom, mLogin,
                        System.currentTimeMillis(), sender.get("avatar"), sender.get("name"),
                        message.getBody());
            }
        }
    }

    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat paramChat,
                                boolean paramBoolean) {

            // Each chat created on the connection, incoming ones included, gets the shared private
            // listener.
            paramChat.addMessageListener(mPrivateChatMessageListener);
        }
    };

    private class MultiUserChatMessageListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
            // In a room the sender appears as the JID resource, which is the nickname each member
            // joined with.
            final String jidFrom = StringUtils.parseResource(message.getFrom());
            // Room messages carry timestamp 0, and MessagesListAdapter shows no date for messages
            // whose date is 0.
            final long msgTimeStamp = 0;
            final Map<String, String> sender = getUserInfo(jidFrom);
            receiveMessage(jidFrom, mLogin,
                    msgTimeStamp, sender.get("avatar"), sender.get("name"), message.getBody());
        }
    }

    /**
     * Looks up the user through the requester with the stored token; callers read the "avatar" and
     * "name" keys of the returned map.
     */
    protected Map<String, String> getUserInfo(String receiverId) {
        return requester.userInfo(receiverId, UserPreferences.getToken());
    }

}
