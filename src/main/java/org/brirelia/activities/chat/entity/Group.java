/*
 * Serves both Gson, which fills it from the group list reply, and ORMLite, which maps the same
 * fields to columns named by the same constants. SaveGroupRunnable writes instances of it to the
 * table. The setters and the implicit no-arg constructor let either library, or other code, build
 * one.
 */
package org.brirelia.activities.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chat group from {groups:[{id, name, avatar, text, crdate, new_message}]}: its name and avatar,
 * the last message's text and time (seconds) and the number of unread messages. Stored by id in
 * the local chat tables beside NewChatMessage; as there, the constants name both the JSON keys and
 * the columns.
 */
@DatabaseTable(tableName = Group.DB_NAME)
public class Group {
    public static final String DB_NAME = "chat_group_table";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String TEXT = "text";
    public static final String CR_DATE = "crdate";
    public static final String NEW_MESSAGE = "new_message";

    /**
     * id = true makes the server id the primary key, so createOrUpdate matches rows by it, and
     * saving the same group again replaces its row instead of adding one.
     */
    @SerializedName(ID)
    @Expose
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @SerializedName(NAME)
    @Expose
    @DatabaseField(columnName = NAME)
    private String name;

    @SerializedName(AVATAR)
    @Expose
    @DatabaseField(columnName = AVATAR)
    private String avatar;

    @SerializedName(TEXT)
    @Expose
    @DatabaseField(columnName = TEXT)
    private String text;

    /**
     * In seconds, like the crdate of ChatCompanyMessage; multiply by 1000 for millisecond time
     * APIs.
     */
    @SerializedName(CR_DATE)
    @Expose
    @DatabaseField(columnName = CR_DATE)
    private long crDate;

    /**
     * The unread count; a reply without the key stores 0.
     */
    @SerializedName(NEW_MESSAGE)
    @Expose
    @DatabaseField(columnName = NEW_MESSAGE)
    private int newMessage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return The text of the last message
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return The time of the last message, in seconds
     */
    public long getCrDate() {
        return crDate;
    }

    public void setCrDate(long crDate) {
        this.crDate = crDate;
    }

    /**
     * @return The number of unread messages
     */
    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }
}
