/*
 * Every key goes through the one linear scan in fromKey, so getMyType and getUserType always
 * return the same constant for the same key. Keys outside 0 to 2, such as 3 or −1, give null, so
 * callers have to handle a missing state.
 */
package org.brirelia.activities.meeting;

/**
 * State of a meeting request, stored in the meeting table and sent by the server as an int key:
 * 0 waiting for an answer, 1 accepted, 2 declined.
 */
public enum MeetingEnum {
    IN_PROGRESS(0),
    DONE(1),
    INGNORE(2);

    private final int key;

    MeetingEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * The state of a meeting as the current user sees it (my_status, the schedule's "status").
     * Returns null for an unknown key.
     */
    public static MeetingEnum getMyType(int key) {
        return fromKey(key);
    }

    /**
     * The state of a meeting of another user's schedule (user_status). Returns null for an unknown
     * key.
     */
    public static MeetingEnum getUserType(int key) {
        return fromKey(key);
    }

    private static MeetingEnum fromKey(int key) {
        for (MeetingEnum value : values()) {
            if (value.key == key) {
                return value;
            }
        }
        // No constant has this key; the result is null, not an exception.
        return null;
    }
}
