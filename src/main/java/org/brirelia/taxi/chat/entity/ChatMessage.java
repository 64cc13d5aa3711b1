/*
 * Maps one chat message to JSON field names through Gson annotations and to the io_chat_message
 * table through ORMLite. A row carries a generated local key apart from the server's string id. It
 * also owns a ChatUser row and holds a foreign link to the IOChat whose eager collection gathers
 * it.
 */
package org.brirelia.taxi.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "io_chat_message")
public class ChatMessage {
    @Expose(serialize = false)
    @DatabaseField(generatedId = true, columnName = "id_table")
    private long idTable;

    @Expose(serialize = true)
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private String id;

    /**
     * foreignAutoCreate makes ORMLite insert the ChatUser when this message is created, and
     * foreignAutoRefresh loads the whole user when the message is queried.
     */
    @Expose(serialize = true)
    @SerializedName("user")
    @DatabaseField(columnName = "user", foreignAutoCreate = true, foreign = true, foreignAutoRefresh = true)
    private ChatUser user;

    @Expose(serialize = true)
    @SerializedName("obj")
    @DatabaseField(columnName = "obj")
    private String message;

    @Expose(serialize = true)
    @SerializedName("obj_type")
    @DatabaseField(columnName = "obj_type")
    private int chatType;

    @Expose(serialize = true)
    @SerializedName("dt_create")
    @DatabaseField(columnName = "dt_create")
    private String date;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected IOChat ioChat;

    public long getIdTable() {
        return idTable;
    }

    public void setIdTable(long idTable) {
        this.idTable = idTable;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public IOChat getIoChat() {
        return ioChat;
    }

    public void setIoChat(IOChat ioChat) {
        this.ioChat = ioChat;
    }
}
