/*
 * One schedule session, mapped both to the event_session table through ORMLite and to JSON through
 * Gson. The JSON keys and column names come from the nested API and DB classes, which use the same
 * string for each key they share. listSpeakers has no annotations, so it is not a column. The
 * favorite state is stored as an int flag and tested against FAVORITE. The row id is the primary
 * key.
 */
package org.brirelia.schedule.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.entity.Speaker;

@DatabaseTable(tableName = ScheduleEvent.DB.TABLE_NAME)
public class ScheduleEvent {

    /**
     * isFavorite is true only for exactly 1; any other stored value, not just 0, reads as not
     * favorite.
     */
    public static final int FAVORITE = 1;
    public static final int NOT_FAVORITE = 0;

    /**
     * create stores seconds multiplied by 1000 here, while EventsScheduleParser stores the JSON
     * number unchanged.
     */
    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.START_DATE)
    @DatabaseField(columnName = ScheduleEvent.DB.START_DATE)
    private long startDate;

    /**
     * The JSON name uses DB.DAY_ID, which is the same string as API.DAY_ID.
     */
    @Expose(serialize = true)
    @SerializedName(DB.DAY_ID)
    @DatabaseField(columnName = DB.DAY_ID)
    private long dayId;

    @Expose(serialize = true)
    @SerializedName(DB.EVENT_ID)
    @DatabaseField(columnName = DB.EVENT_ID)
    private long eventId;

    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.END_DATE)
    @DatabaseField(columnName = ScheduleEvent.DB.END_DATE)
    private long endDate;

    @SerializedName(API.THREAD)
    @DatabaseField(columnName = DB.THREAD)
    private String thread;

    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.TITLE)
    @DatabaseField(columnName = ScheduleEvent.DB.TITLE)
    private String title;

    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.DESCRIPTION)
    @DatabaseField(columnName = ScheduleEvent.DB.DESCRIPTION)
    private String description;

    /**
     * id = true makes this the primary key, so rows are unique by id across all events and days;
     * the lookup tasks still filter by event and day as well.
     */
    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.ID)
    @DatabaseField(columnName = ScheduleEvent.DB.ID, id = true)
    private long id;

    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.TYPE)
    @DatabaseField(columnName = ScheduleEvent.DB.TYPE)
    private String type;

    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.FAVORITE)
    @DatabaseField(columnName = ScheduleEvent.DB.FAVORITE)
    private int favorite;


    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.ADDRESS)
    @DatabaseField(columnName = ScheduleEvent.DB.ADDRESS)
    private String address;

    /**
     * Not a database column, so speakers loaded from the table come back null unless set
     * afterwards. Only the two-argument constructor and EventsScheduleParser give it a list.
     */
    private List<Speaker> listSpeakers;

    @Expose(serialize = true)
    @SerializedName(API.SPEAKER_ID)
    @DatabaseField(columnName = DB.SPEAKER_ID)
    private long speakerId;

    @SuppressWarnings("unused")
    public long getSpeakerId() {
        return speakerId;
    }

    @SuppressWarnings("unused")
    public void setSpeakerId(long speakerId) {
        this.speakerId = speakerId;
    }

    @Expose(serialize = true)
    @SerializedName(API.VIDEO_URL)
    @DatabaseField(columnName = DB.VIDEO_URL)
    private String videoUrl;

    /**
     * startDate and endDate are taken in seconds and multiplied by 1000, e.g. 1500 becomes
     * 1500000. The ids stay 0 and listSpeakers stays null.
     */
    public static ScheduleEvent create(String title, String description, String type,
                                       long startDate, long endDate) {
        ScheduleEvent event = new ScheduleEvent();
        event.setTitle(title);
        event.setDescription(description);
        event.setStartDate(startDate * 1000);
        event.setEndDate(endDate * 1000);
        event.setType(type);

        return event;
    }

    /**
     * Starts with an empty speaker list, unlike the no-argument constructor.
     */
    public ScheduleEvent(long eventId, long dayId) {
        this.eventId = eventId;
        this.dayId = dayId;
        listSpeakers = new ArrayList<>();
    }

    /**
     * ORMLite builds rows through this no-argument constructor, so objects loaded from the
     * database start with listSpeakers null.
     */
    public ScheduleEvent() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * favorite 1 gives true; 0, 2 or -1 give false.
     */
    public boolean isFavorite() {
        return favorite == ScheduleEvent.FAVORITE;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Speaker> getListSpeakers() {
        return listSpeakers;
    }

    public void setListSpeakers(List<Speaker> listSpeakers) {
        this.listSpeakers = listSpeakers;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getDayId() {
        return dayId;
    }

    public void setDayId(long dayId) {
        this.dayId = dayId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }

    public void setPresentationUrl(String presentationUrl) {
        this.presentationUrl = presentationUrl;
    }

    /**
     * Declared after the accessors but annotated like the other fields; its position in the class
     * does not affect either mapping.
     */
    @Expose(serialize = true)
    @SerializedName(ScheduleEvent.API.PRESENTATION_URL)
    @DatabaseField(columnName = ScheduleEvent.DB.PRESENTATION_URL)
    private String presentationUrl;

    /**
     * JSON key names. EventsScheduleParser reads most fields through these constants but uses
     * literals for video_url, presentation_url and speakers.
     */
    public static class API {
        public static final String START_DATE = "startDate";
        public static final String END_DATE = "endDate";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String FAVORITE = "favorite";
        public static final String ADDRESS = "address";
        public static final String THREAD = "thread";
        public static final String VIDEO_URL = "video_url";
        public static final String PRESENTATION_URL = "presentation_url";
        public static final String EVENT_ID = "event_id";
        public static final String DAY_ID = "day_id";
        public static final String SPEAKER_ID = "speaker_id";

    }

    public static class DB {
        public static final String TABLE_NAME = "event_session";
        public static final String ADDRESS = "address";
        public static final String START_DATE = "startDate";
        public static final String EVENT_ID = "event_id";
        public static final String DAY_ID = "day_id";
        public static final String END_DATE = "endDate";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String FAVORITE = "favorite";
        public static final String THREAD = "thread";
        public static final String VIDEO_URL = "video_url";
        public static final String PRESENTATION_URL = "presentation_url";
        public static final String SPEAKER_ID = "speaker_id";
    }
}
