/*
 * Maps one poll option from the server's JSON through Gson and to a database row through ORMLite.
 * The JSON fields carry the server id, texts, image and vote state. The link to the owning poll is
 * not in that JSON and is set with setPoll before storing, while setLiked and setLikes let the app
 * change the vote state locally.
 */
package org.brirelia.activities.event.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One option of a poll, from [{id, name, description, image, liked, likes}]. Stored by id and
 * linked to its poll, whose eager "poll_answer" collection loads it back.
 */
@DatabaseTable(tableName = PollContract.BD_NAME_POLL_ANSWER)
public class PollAnswer {

    /**
     * Column that holds the owning poll's id.
     */
    public static final String POLL = "poll";

    /**
     * The server's id is the primary key, so the same option received again has the same key
     * rather than getting a new row.
     */
    @SerializedName(PollContract.POLL_ANSWER_ID)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_ID, id = true)
    private long id;

    @SerializedName(PollContract.POLL_ANSWER_NAME)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_NAME)
    private String name;

    @SerializedName(PollContract.POLL_ANSWER_DESCRIPTION)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_DESCRIPTION)
    private String description;

    @SerializedName(PollContract.POLL_ANSWER_IMAGE)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_IMAGE)
    private String image;

    /**
     * 1 when the user voted for this option; like Poll, only 1 reads as true.
     */
    @SerializedName(PollContract.POLL_ANSWER_LIKED)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_LIKED)
    private int liked;

    /**
     * Number of votes for this option.
     */
    @SerializedName(PollContract.POLL_ANSWER_LIKES)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ANSWER_LIKES)
    private int likes;

    /**
     * Only the poll's id is kept in this row; the JSON described above has no poll, so this stays
     * null after parsing until setPoll is called.
     */
    @DatabaseField(columnName = POLL, foreign = true)
    private Poll poll;

    public PollAnswer() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean getLiked() {
        return liked == 1;
    }

    public void setLiked(boolean liked) {
        // Writes only 0 or 1, so a value set here reads back the same through getLiked.
        this.liked = liked ? 1 : 0;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }
}
