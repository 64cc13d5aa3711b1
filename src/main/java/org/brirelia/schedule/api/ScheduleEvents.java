/*
 * Maps a speaker's session both from JSON through Gson and to a database row through ORMLite. Gson
 * fills the exposed fields; speakerId and eventId have no JSON name and are set afterwards, and
 * rowId is assigned by the database on insert, so one session can appear in several rows.
 */
package org.brirelia.schedule.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.activities.event.CheckInPeopleDbContract;

/**
 * A session a speaker gives, from the "schedule_theme" array of a speaker in the people list
 * ({id, title, thread, startDate, endDate, favorite}; dates in seconds). Unlike ScheduleEvent, one
 * session is stored once per speaker, so the row has its own generated id and the session's id
 * is kept in "schedule_id"; SaveSpeakersToDbRunnable sets the event and speaker ids.
 */
@DatabaseTable(tableName = ScheduleEvents.DB.TABLE_NAME)
public class ScheduleEvents implements Serializable {

    /**
     * Kept fixed so a serialized instance still matches this class as long as the value stays the
     * same.
     */
    private static final long serialVersionUID = 5180093560283457140L;

    /**
     * Assigned by the database on insert and never read from JSON, so two speakers' copies of one
     * session get different ids.
     */
    @DatabaseField(columnName = DB.ID, generatedId = true)
    private long rowId;

    /**
     * The session's own id from the JSON; the favourite save matches speaker rows on this column,
     * not on rowId.
     */
    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.ID)
    @DatabaseField(columnName = DB.SCHEDULE_ID)
    private long scheduleId;

    /**
     * Not in the JSON; stays 0 unless setSpeakerId is called before the row is stored.
     */
    @DatabaseField(columnName = DB.SPEAKER_ID)
    private long speakerId;

    @DatabaseField(columnName = DB.EVENT_ID)
    private long eventId;

    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.TITLE)
    @DatabaseField(columnName = DB.TITLE)
    private String title;

    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.THREAD)
    @DatabaseField(columnName = DB.THREAD)
    private String thread;

    /**
     * Kept exactly as received; no unit conversion happens in this class.
     */
    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.START_DATE)
    @DatabaseField(columnName = DB.START_DATE)
    private long startDate;

    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.END_DATE)
    @DatabaseField(columnName = DB.END_DATE)
    private long endDate;

    /**
     * ScheduleEvent.FAVORITE when the user marked the session.
     */
    @Expose(serialize = true)
    @SerializedName(CheckInPeopleDbContract.FAVORITE)
    @DatabaseField(columnName = DB.FAVORITE)
    private int favorite;

    public ScheduleEvents() {
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setSpeakerId(long speakerId) {
        this.speakerId = speakerId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getThread() {
        return thread;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Only the exact FAVORITE value counts; any other stored number reads as not favourite.
     */
    public boolean isFavorite() {
        return favorite == ScheduleEvent.FAVORITE;
    }

    /**
     * Table and column names; the speaker screens query "schedule_id", "speaker_id" and
     * "event_id".
     */
    public static class DB {
        public static final String TABLE_NAME = "speaker_schedule";
        public static final String ID = "id";
        public static final String SCHEDULE_ID = "schedule_id";
        public static final String SPEAKER_ID = "speaker_id";
        public static final String EVENT_ID = "event_id";
        public static final String TITLE = "title";
        public static final String THREAD = "thread";
        /**
         * The date columns use camel case, unlike the snake-case id columns, so queries should use
         * these constants.
         */
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String FAVORITE = "favorite";
    }
}
