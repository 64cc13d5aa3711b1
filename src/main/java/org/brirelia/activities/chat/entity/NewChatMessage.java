/*
 * Maps one chat message to both an ORMLite table row and Gson JSON. Each field's column name and
 * JSON key come from the same constant, so the two formats stay in step. Only fields marked with
 * Expose take part when Gson is set to honour that annotation; here every field is marked, so all
 * six are read and written. The class holds no logic: callers fill it through the setters and read
 * it through the getters.
 */
package org.brirelia.activities.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = NewChatMessage.DB_NAME)
public class NewChatMessage {
    /**
     * Table name passed to the DatabaseTable annotation; each of the other constants serves as
     * both a column name and a JSON key.
     */
    public static final String DB_NAME = "chat_message_table";
    public static final String ID = "id";
    public static final String GROUP_ID = "group_id";
    public static final String USER_ID = "user_id";
    public static final String TEXT = "text";
    public static final String CR_DATE = "crdate";
    public static final String IS_READ = "is_read";

    /**
     * With generatedId set, ORMLite has the database produce this id when the row is created and
     * writes it back into the object.
     */
    @SerializedName(ID)
    @Expose
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;
    @SerializedName(GROUP_ID)
    @Expose
    @DatabaseField(columnName = GROUP_ID)
    private long groupId;
    @SerializedName(USER_ID)
    @Expose
    @DatabaseField(columnName = USER_ID)
    private long userId;
    @SerializedName(TEXT)
    @Expose
    @DatabaseField(columnName = TEXT)
    private String text;
    @SerializedName(CR_DATE)
    @Expose
    @DatabaseField(columnName = CR_DATE)
    private long crDate;
    /**
     * Stays false on a new object until setIsRead is called.
     */
    @SerializedName(IS_READ)
    @Expose
    @DatabaseField(columnName = IS_READ)
    private boolean isRead;

    /**
     * @return The id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return The groupId
     */
    public long getGroupId() {
        return groupId;
    }

    /**
     * @param groupId The group_id
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * @return The userId
     */
    public long getUserId() {
        return userId;
    }

    /**
     * @param userId The user_id
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * @return The text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return The crDate
     */
    public long getCrDate() {
        return crDate;
    }

    /**
     * @param crDate The crdate
     */
    public void setCrDate(long crDate) {
        this.crDate = crDate;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
