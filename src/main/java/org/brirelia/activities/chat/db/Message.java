/*
 * Models a chat message entity for the local chat database, keyed by Long through the
 * AbstractEntity base. It carries sender and recipient JIDs, text, display name, avatar,
 * timestamp, delivery flag, direction, room name and message kind. The nested DB class holds the
 * table name and column names, and MessageDao reads the table name from it.
 */
package org.brirelia.activities.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;
import org.brirelia.UserPreferences;

public class Message extends AbstractEntity<Long>{
    private String jidFrom;
    private String jidTo;
    private String message;
    private String name;
    private String avatarUrl;
    private long date;
    private boolean isDelivered;
    /**
     * Set by setMyMessage and shown by toString, but isMyMessage does not read it.
     */
    private boolean isMyMessage;
    private Type type;
    private String roomName;

    /**
     * The kind of chat, which Type does not cover: Type says whether the message was received or
     * sent.
     */
    private MessageType messageType;

    public enum MessageType {
        GRUP_CHAT_,
        CHAT;
    }

    public enum Type {
        INCOMING,
        OUTGOING;
    }

    public Message () {
    }

    /**
     * Leaves isDelivered and isMyMessage false, and type, roomName and messageType null.
     */
    public Message (String jidFrom, String jidTo, long date, String avatarUrl, String name, String message) {
        this.jidFrom = jidFrom;
        this.jidTo = jidTo;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.message = message;
        this.date = date;
    }

    public static Message getMessage(org.jivesoftware.smack.packet.Message xmptMessage) {
        Message message = new Message();
        return message;
    }

    public String getJidFrom() {
        return jidFrom;
    }
    public void setJidFrom(String jidFrom) {
        this.jidFrom = jidFrom;
    }
    public String getJidTo() {
        return jidTo;
    }
    public void setJidTo(String jidTo) {
        this.jidTo = jidTo;
    }
    public String getAvatarUrl() {
        return avatarUrl;
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public long getDate() {
        return date;
    }
    public void setDate(long date) {
        this.date = date;
    }
    public boolean isDelivered() {
        return isDelivered;
    }
    public void setDelivered(boolean isDelivered) {
        this.isDelivered = isDelivered;
    }
    public Type getType() {
        return type;
    }
    public void setType(Type type) {
        this.type = type;
    }
    public String getRoomName() {
        return roomName;
    }
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    public boolean isMyMessage() {
        // Derived from jidFrom and the stored user id, not from the field: it throws
        // NullPointerException when jidFrom is null and returns false when the user id is null.
        return jidFrom.equals(UserPreferences.getUserId());
    }
    public void setMyMessage(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }
    public MessageType getMessageType() {
        return messageType;
    }
    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        return "Message [jidFrom=" + jidFrom + ", jidTo=" + jidTo + ", message=" + message + ", name=" + name
                + ", avatarUrl=" + avatarUrl + ", isDelivered=" + isDelivered + ", type=" + type + ", roomName="
                + roomName + ", date=" + date + ", isMyMessage=" + isMyMessage + "]";
    }

    /**
     * Constant holder for the messages table; the names are compile-time constants, so they can be
     * read without an instance of DB or Message.
     */
    public abstract class DB {
        public static final String TABLE_NAME = "chat_messages";

        /**
         * _id is the row id column name that Android cursor adapters expect.
         */
        public static final String ID = "_id";
        public static final String IDFROM = "jidfrom";
        public static final String IDTO = "jidto";
        public static final String MESSAGE = "message";
        public static final String NAME = "name";
        public static final String AVATAR_URL = "avatarurl";
        public static final String IS_DELIVERED = "isdelivered";
        public static final String TYPE = "type";
        public static final String ROOM_NAME = "roomname";
        public static final String IS_MY_MESSAGE = "ismymessage";
        public static final String MESSAGE_TYPE = "messagetype";
        public static final String DATE = "date";
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public void initialize(Cursor theCursor) {

    }
}
