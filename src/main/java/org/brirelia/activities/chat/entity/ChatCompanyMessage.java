/*
 * Gson fills this read-only holder from the company chat's JSON array. There are no setters, so
 * values come only from parsing, and a key missing from the JSON leaves 0 or null.
 */
package org.brirelia.activities.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message of the company chat, from [{id, user_id, name, avatar, text, crdate}]. Unlike
 * NewChatMessage it carries its author's name and avatar and is not stored. Keys as in
 * NewChatMessage.
 */
public class ChatCompanyMessage {
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String TEXT = "text";
    public static final String CR_DATE = "crdate";

    @SerializedName(ID)
    @Expose
    private long id;

    /**
     * The author's user id; it is 0 when the key is absent.
     */
    @SerializedName(USER_ID)
    @Expose
    private long userId;

    /**
     * Name of the author.
     */
    @SerializedName(NAME)
    @Expose
    private String name;

    /**
     * Avatar URL of the author.
     */
    @SerializedName(AVATAR)
    @Expose
    private String avatar;

    @SerializedName(TEXT)
    @Expose
    private String text;

    /**
     * Creation time in seconds.
     */
    @SerializedName(CR_DATE)
    @Expose
    private long crDate;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }

    /**
     * In seconds: multiply by 1000 before comparing with System.currentTimeMillis, so 60 becomes
     * 60000 ms.
     */
    public long getCrDate() {
        return crDate;
    }
}
