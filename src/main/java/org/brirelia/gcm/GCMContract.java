/*
 * Shared constants for push handling: integer push codes, and the string keys under which a push's
 * fields arrive in intent extras.
 */
package org.brirelia.gcm;

public class GCMContract {

    public static final int CHAT_COMPANY_MESSAGE = 37;
    public static final int CHAT_MESSAGE = 10;
    public static final int OPEN_EVENT = 12;
    public static final int EVENT_TAXI = 34;
    public static final int EVENT_TICKET_BUY = 35;
    public static final int MEETING_GPS_CHANGE = 36;
    /**
     * Extras key holding the push code as a string; GCMService parses it to an int and uses it as
     * the notification id and the pending-intent request code.
     */
    public static final String PUSH_CODE = "push_code";

    /**
     * Evaluates to "GCMContract.ACTION_MEETING_GPS_CHANGE".
     */
    public static final String ACTION_MEETING_GPS_CHANGE = GCMContract.class.getSimpleName() + ".ACTION_MEETING_GPS_CHANGE";

    public static final String MEETING_REQUEST_ID = "request_id";
    public static final String FIRST_NAME = "first_name";
    public static final String SECOND_NAME = "last_name";
    public static final String AVATAR_URL = "avatar_url";
    public static final String ADDRESS = "address";
    public static final String TAXI_EVENT_STATUS = "status";
    /**
     * GCMService reads this "type" key, not "status", for the taxi text in the notification title.
     */
    public static final String TAXI_EVENT_TYPE = "type";
    public static final String CAR_IDENTIFIER = "car_identifier";
    public static final String RIDE_ID = "ride_id";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_NAME = "event_name";
    public static final int BIRTHDAY_MY = 39;
    public static final int BIRTHDAY_ALL = 40;

}
