/*
 * Table name and column names for stored speakers. ID and SPEAKER_ID are separate columns, and so
 * are USER_ID and SPEAKER_ID.
 */
package org.brirelia.activities.event.entity;

public class SpeakerContract {
    public static final String DB_NAME = "speaker_table";
    public static final String ID = "id";
    public static final String SESSION_ID = "session_id";
    public static final String USER_ID = "user_id";
    public static final String SPEAKER_ID = "speaker_id";
    public static final String EVENT_ID = "event_id";
    /**
     * The constant is named SPEAKER_NAME, but the column it names is just "name".
     */
    public static final String SPEAKER_NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String COMPANY = "company";
    public static final String POSITION = "position";
    public static final String THREAD = "thread";
    public static final String START_DATE = "start_date";
    public static final String IS_SCHEDULE = "is_schedule";

    /**
     * NO_USER is an int constant with value 0. Unlike the other members, it is not a column name.
     */
    public static final int NO_USER = 0;
}
