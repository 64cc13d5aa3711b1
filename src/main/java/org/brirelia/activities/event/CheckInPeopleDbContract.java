/*
 * Fixed string keys for check-in, people and event records, plus one numeric value. Each key has
 * to match the exact spelling used by the data it reads or writes.
 */
package org.brirelia.activities.event;

public class CheckInPeopleDbContract {
    public static final String USER_ID = "user_id";
    public static final String TITLE = "title";
    public static final String THREAD = "thread";
    public static final String AVATAR = "avatar";

    public static final String INTEREST = "interest";
    public static final String ID = "id";
    public static final String EVENT_ID = "event_id";
    public static final String STATUS = "status";

    public static final String EVENT = "event";
    public static final String COMPANY = "company";
    public static final String POSITION = "position";

    public static final String HELP = "help";
    public static final String SCHEDULE_THEME = "schedule_theme";

    public static final String ROLE_ID = "role_id";
    public static final String AVATAR_URl = "avatar_url";
    public static final String NAME = "name";

    /**
     * These two keys are camelCase, unlike the snake_case keys around them.
     */
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String CITY_ID = "city_id";
    public static final String CITY = "city";

    public static final String FAVORITE = "favorite";
    public static final String IS_SPEAKER = "is_speaker";

    /**
     * The only int member; all other constants here are string keys.
     */
    public static final int SPEAKER = 1;

    public static final String EVENT_CHECKIN ="event_checkin";
    /**
     * The stored key is checkin_text, without the underscore that the constant name has between
     * CHECK and IN.
     */
    public static final String CHECK_IN_TEXT = "checkin_text";
    public static final String FRIEND = "friend";
}
