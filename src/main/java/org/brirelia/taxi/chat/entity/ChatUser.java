/*
 * Holds the sender of one chat message for JSON and for the io_chat_user table. Each row points
 * back at its message. ChatMessageDeserializer builds a new ChatUser per message, so one server
 * user seen in two messages becomes two rows with different generated keys.
 */
package org.brirelia.taxi.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "io_chat_user")
public class ChatUser {
    /**
     * Local key generated by ORMLite, distinct from id, which holds the server's user id.
     */
    @DatabaseField(generatedId = true, columnName = "id_table")
    private long id_table;

    /**
     * Server user id, read as a long from the JSON "id" number.
     */
    @Expose(serialize = true)
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private long id;

    @Expose(serialize = true)
    @SerializedName("first_name")
    @DatabaseField(columnName = "first_name")
    private String firstName;

    @Expose(serialize = true)
    @SerializedName("last_name")
    @DatabaseField(columnName = "last_name")
    private String lastName;

    @Expose(serialize = true)
    @SerializedName("avatar")
    @DatabaseField(columnName = "avatar")
    private String avatar;

    /**
     * Foreign column holding the owning message's idTable; auto-refresh loads that message when
     * the user is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ChatMessage chatMessage;

    public long getIdTable() {
        return id_table;
    }

    public void setIdTable(long id_table) {
        this.id_table = id_table;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
