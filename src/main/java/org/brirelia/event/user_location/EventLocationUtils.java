/*
 * Holds the EVENT_ID key string as a shared public constant.
 */
package org.brirelia.event.user_location;

public class EventLocationUtils {
    public static final String EVENT_ID = "EVENT_ID";

    public EventLocationUtils() {

    }
}
