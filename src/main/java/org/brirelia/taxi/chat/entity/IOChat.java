/*
 * Represents one chat for JSON and the chat table, holding its server id and its messages.
 */
package org.brirelia.taxi.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "chat")
public class IOChat {
    /**
     * id = true makes the server id the primary key, so ORMLite does not generate it and two chats
     * with the same id collide.
     */
    @Expose(serialize = true)
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    private long id;

    /**
     * eager = true loads every message whose ioChat column matches this id when the chat is read.
     */
    @Expose(serialize = true)
    @SerializedName("messages")
    @ForeignCollectionField(columnName = "messages", eager = true)
    public Collection<ChatMessage> messages;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Collection<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(Collection<ChatMessage> messages) {
        this.messages = messages;
    }
}
