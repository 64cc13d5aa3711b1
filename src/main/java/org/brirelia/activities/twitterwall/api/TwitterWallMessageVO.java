/*
 * Holds one wall message as plain fields set one by one by the parser, with getters for what the
 * wall shows and what it needs to act on a message. The underscored accessors keep the server's
 * key spelling, so callers use getUser_id and is_allowed() rather than camel-case names.
 */
package org.brirelia.activities.twitterwall.api;

/**
 * One message of an event's twitter wall, filled by Requestable.getTwitterWallMessage from
 * {id | id_twiter, avatar, first_name, last_name, date, comment, image, thumbnail, user_id,
 * is_allowed, platform}. The wall's ban button carries the whole message, so its author and
 * platform can be read back.
 */
public class TwitterWallMessageVO {

    private long id;
    /**
     * Text, unlike the numeric id, so both forms of message id can be kept.
     */
    private String idTwitter;
    private String userAvatar;
    private String firstName;
    private String lastName;
    /**
     * Date text as sent by the wall, parsed by DateUtils.convertStringToTimestamp for ordering.
     */
    private String date;
    private String comment;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * Kept as text, whatever form the server sends it in.
     */
    private String user_id;
    /**
     * False when the author is blocked on the wall.
     */
    private boolean is_allowed;
    /**
     * Read back together with user_id when a message's author is acted on from the wall.
     */
    private String platform;

    public void setId(long id) {
        this.id = id;
    }

    public void setIdTwitter(String idTwitter) {
        this.idTwitter = idTwitter;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Named after the JSON key, so the getter is is_allowed() rather than isAllowed().
     */
    public boolean is_allowed() {
        return is_allowed;
    }

    public void setIs_allowed(boolean is_allowed) {
        this.is_allowed = is_allowed;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
