/*
 * Poll entity mapped both to an ORMLite table and to Gson JSON, using the PollContract names as
 * column names and keys. The multiple, liked and expired flags are stored as ints and exposed as
 * booleans, where only the value 1 reads true. Answers are an eager foreign collection, and the
 * getter returns a copy of it. eventId carries no JSON key of its own and is excluded from
 * serialization.
 */
package org.brirelia.activities.event.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = PollContract.BD_NAME)
public class Poll {

    /**
     * JSON key "id" maps to column PollContract.POLL_ID, and id = true makes it the table's
     * primary key.
     */
    @SerializedName("id")
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.POLL_ID, id = true)
    private long pollId;

    @SerializedName(PollContract.NAME)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.NAME)
    private String name;

    @SerializedName(PollContract.DESCRIPTION)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.DESCRIPTION)
    private String description;

    @SerializedName(PollContract.IMAGE)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.IMAGE)
    private String image;

    @SerializedName(PollContract.SHOW_STATISTIC)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.SHOW_STATISTIC)
    private String showStatistic;

    @SerializedName(PollContract.TEMPLATE)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.TEMPLATE)
    private String template;

    /**
     * Read through isMultiple, which is true only for exactly 1. A stored 2 or -1 reads as false.
     */
    @SerializedName(PollContract.MULTIPLE)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.MULTIPLE)
    private int multiple;

    @SerializedName(PollContract.LIKED)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.LIKED)
    private int liked;

    @Expose(serialize = false)
    @DatabaseField(columnName = PollContract.EVENT_ID)
    private String eventId;

    @SerializedName(PollContract.EXPIRED)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.EXPIRED)
    private int expired;

    @ForeignCollectionField(eager = true, columnName = PollContract.POLL_ANSWER)
    @SerializedName(PollContract.POLL_ANSWER)
    private Collection<PollAnswer> pollAnswers;

    /**
     * There is no setter for this field. It is filled only by Gson or ORMLite through reflection.
     */
    @SerializedName(PollContract.TOTAL)
    @Expose(serialize = true)
    @DatabaseField(columnName = PollContract.TOTAL)
    private int total;

    public long getPollId() {
        return pollId;
    }

    public void setPollId(long pollId) {
        this.pollId = pollId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShowStatistic() {
        return showStatistic;
    }

    public void setShowStatistic(String showStatistic) {
        this.showStatistic = showStatistic;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public boolean isMultiple() {
        return this.multiple == 1;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple ? 1 : 0;
    }

    public boolean isLiked() {
        return this.liked == 1;
    }

    public void setLiked(boolean liked) {
        this.liked = liked ? 1:0;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Despite the get prefix, this returns a boolean that is true only when the stored int is 1.
     */
    public boolean getExpired() {
        return expired == 1;
    }

    public void setExpired(boolean expired) {
        this.expired = expired ? 1 : 0;
    }

    /**
     * Returns a new ArrayList, so edits to the result do not reach the poll. If pollAnswers was
     * never set, the ArrayList constructor throws NullPointerException.
     */
    public List<PollAnswer>getPollAnswers() {
        return new ArrayList<>(pollAnswers);
    }

    public int getTotal() {
        return total;
    }

    /**
     * The collection is stored by reference without being copied.
     */
    public void setPollAnswers(Collection<PollAnswer> pollAnswers) {
        this.pollAnswers = pollAnswers;
    }
}
