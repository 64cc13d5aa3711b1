/*
 * Maps one chat participant onto Gson and ORMLite from a single set of annotated fields, with the
 * user id doubling as the table's primary key.
 */
package org.brirelia.activities.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member of a chat, stored by user id so the message list can look up the author of each
 * NewChatMessage (by its user_id) and show the avatar. As in NewChatMessage, the constants name
 * both the JSON keys and the columns.
 */
@DatabaseTable(tableName = NewChatUser.DB_NAME)
public class NewChatUser {
    public static final String DB_NAME = "chat_user_table";
    public static final String ID = "id";
    public static final String AVATAR_URL = "avatar_url";

    /**
     * With no arguments, Expose allows the field to be both read from and written to JSON.
     */
    @SerializedName(ID)
    @Expose
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @SerializedName(AVATAR_URL)
    @Expose
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    /**
     * @return The user id
     */
    public long getId() {
        return id;
    }

    /**
     * Null when the JSON or the stored row had no avatar_url; no default is put in its place.
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }
}
