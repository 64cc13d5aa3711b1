/*
 * Shared names for the poll and poll-answer tables. Each constant serves as both an ORMLite column
 * name and a Gson key.
 */
package org.brirelia.activities.event.entity;

public class PollContract {
    public static final String BD_NAME = "poll";
    /**
     * "poll_answer" is also the value of POLL_ANSWER, so the table name and the poll's answer key
     * are the same string.
     */
    public static final String BD_NAME_POLL_ANSWER = "poll_answer";

    public static final String POLL_ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String SHOW_STATISTIC = "show_statistic";
    public static final String EVENT_ID = "event_id";
    public static final String EXPIRED = "expired";
    public static final String POLL_ANSWER = "poll_answer";
    public static final String TEMPLATE = "template";
    public static final String MULTIPLE = "multiple";
    public static final String LIKED = "liked";
    public static final String TOTAL = "total";

    public static final String POLL_ANSWER_ID = "id";
    public static final String POLL_ANSWER_NAME = "name";
    /**
     * These reuse the poll constants, so answer columns are also named "description" and "image".
     */
    public static final String POLL_ANSWER_DESCRIPTION = DESCRIPTION;
    public static final String POLL_ANSWER_LIKED = "liked";
    public static final String POLL_ANSWER_LIKES = "likes";
    public static final String POLL_ANSWER_IMAGE = IMAGE;

    public static final String ENUM_SIMPLE = "simple";
    /**
     * ENUM_IMAGE is the same string as IMAGE, so both read "image".
     */
    public static final String ENUM_IMAGE = IMAGE;
}
