/*
 * Maps a session speaker from the schedule JSON with Gson and keeps it in its own ORMLite table.
 * Gson fills the exposed fields. The session id, event id, start date and schedule flag have no
 * JSON names and are set through their setters before the row is written. The getters give the
 * screens the speaker's profile link, name, avatar and job.
 */
package org.brirelia.activities.event.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A speaker of a schedule session, parsed from the session's "speakers" array
 * ({speaker_id, user_id, name, avatar, company, position, thread}). SaveScheduleManager binds it
 * to its session, start date and event before storing it, so the same speaker in two sessions
 * gets two rows; the row id is therefore generated.
 */
@DatabaseTable(tableName = SpeakerContract.DB_NAME)
public class Speaker {

    /**
     * Assigned by the database on insert and 0 before that; it is not the backend speaker id.
     */
    @DatabaseField(columnName = SpeakerContract.ID, generatedId = true)
    private long id;

    /**
     * Backend id of the speaker; it is not unique in this table, since each session the speaker
     * appears in adds a row with the same value.
     */
    @Expose(serialize = true)
    @SerializedName(SpeakerContract.SPEAKER_ID)
    @DatabaseField(columnName = SpeakerContract.SPEAKER_ID)
    private long speakerId;

    /**
     * Profile of the speaker in the app; SpeakerContract.NO_USER when there is none.
     */
    @Expose(serialize = true)
    @SerializedName(SpeakerContract.USER_ID)
    @DatabaseField(columnName = SpeakerContract.USER_ID)
    private long userId;

    /**
     * Not in the speaker JSON; it is copied from the enclosing session through setSessionId.
     */
    @DatabaseField(columnName = SpeakerContract.SESSION_ID)
    private long sessionId;

    /**
     * Also set from outside, through setEventId; a speaker that is parsed but never bound keeps 0
     * here.
     */
    @DatabaseField(columnName = SpeakerContract.EVENT_ID)
    private long eventId;

    @Expose(serialize = true)
    @SerializedName(SpeakerContract.SPEAKER_NAME)
    @DatabaseField(columnName = SpeakerContract.SPEAKER_NAME)
    private String name;

    @Expose(serialize = true)
    @SerializedName(SpeakerContract.AVATAR)
    @DatabaseField(columnName = SpeakerContract.AVATAR)
    private String avatar;

    @Expose(serialize = true)
    @SerializedName(SpeakerContract.COMPANY)
    @DatabaseField(columnName = SpeakerContract.COMPANY)
    private String company;

    @Expose(serialize = true)
    @SerializedName(SpeakerContract.POSITION)
    @DatabaseField(columnName = SpeakerContract.POSITION)
    private String position;

    @Expose(serialize = true)
    @SerializedName(SpeakerContract.THREAD)
    @DatabaseField(columnName = SpeakerContract.THREAD)
    private String thread;

    /**
     * Start of the session, as the session stores it.
     */
    @DatabaseField(columnName = SpeakerContract.START_DATE)
    private long startDate;

    /**
     * True for speakers saved from a schedule.
     */
    @DatabaseField(columnName = SpeakerContract.IS_SCHEDULE)
    private boolean scheduleSpeaker;

    /**
     * ORMLite uses this constructor when it builds rows read from the table.
     */
    public Speaker() {
    }

    public long getSpeakerId() {
        return speakerId;
    }

    public long getUserId() {
        return userId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setScheduleSpeaker(boolean scheduleSpeaker) {
        this.scheduleSpeaker = scheduleSpeaker;
    }
}
