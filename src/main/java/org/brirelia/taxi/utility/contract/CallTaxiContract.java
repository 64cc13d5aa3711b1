/*
 * Holds shared constants for the taxi screens: bundle and argument keys, tab and screen-type tags,
 * and small integer codes for vehicle kind, ride kind, ride status and before/after placement. The
 * class is abstract and has only static fields, so it serves purely as a namespace.
 */
package org.brirelia.taxi.utility.contract;

public abstract class CallTaxiContract {

    public final static int ORDER_ONLINE = 1;
    public final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Keys are matched as exact strings, so code must use these constants rather than retyping the
     * values, several of which differ from their names.
     */
    public final static String RIDE_ID = "ID";
    public final static String TYPE_KEY = "TAXI TYPE KEY";
    public final static String RECREATE_TAXI = "RECREATE_TAXI";
    public final static String MAP_ARG_FIRST_MARKER = "MAP ARG FIRST";
    public final static String MAP_ARG_SECOND_MARKER = "MAP ARG SECOND";
    public final static String MAP_ARG_HOME_ADDRESS = "MAP ARG HOME ADDRESS";
    public final static String MAP_ARG_WORK_ADDRESS = "MAP ARG WORK ADDRESS";
    public final static String MAP_ARG_KEY = "MAP ARG KEY";
    public final static String MAP_CITY_KEY = "MA CITY KEY";
    public final static String UNKNOWN = "Unknown";

    public final static String TAXI_TRAIN_BEFORE = "TAXI TRAIN BEFORE";
    public final static String TAXI_TRAIN_AFTER = "TAXI TRAIN AFTER";
    /**
     * The value ends with a space, as TAXI_EVENT_BEFORE's does; a literal without that space would
     * not match.
     */
    public final static String TAXI_HOTEL_BEFORE = "TAXI HOTEL BEFORE ";
    public final static String TAXI_HOTEL_AFTER = "TAXI HOTEL AFTER";
    public final static String TAXI_EVENT_BEFORE = "TAXI EVENT BEFORE ";
    public final static String TAXI_EVENT_AFTER = "TAXI EVENT AFTER";
    public final static String TAXI_ORDER_TYPE_ONLINE = "TAXI ORDER TYPE ONLINE";
    public final static String TAXI_ORDER_TYPE = "TAXI ORDER TYPE";
    public final static String TAXI_NUMBER_KEY = "TAXI NUMBER KEY";

    public final static String TAXI_RIDE = "TAXI RIDE";
    public final static String TAXI_EVENT = "TAXI EVENT";
    public final static String TRAIN_CHECK_IN_ID = "TRAIN CHECK IN ID";
    public final static String TAB_CALL_TAXI = "CALL TAXI";
    public final static String TAB_CALL_TAXI_HISTORY = "MY HISTORY";
    public final static String CALL_INDIVIDUAL_TAXI = "CALL INDIVIDUAL TAXI";
    public final static String JOIN_TO_GROUP_TAXI = "JOIN TO GROUP TAXI";
    public final static String TRIP_PLAN = "TRIP PLAN";
    /**
     * FirstInitRunnable compares its fragment type with this tag to decide whether to send the
     * board request.
     */
    public final static String BROAD_TAXI = "BROAD TAXI";

    /**
     * TAXI and GROUP_TAXI share the value 1 with other codes here, such as ORDER_ONLINE and
     * EVENT_TAXI, so a number's meaning depends on which field holds it.
     */
    public final static byte CAR = 2;
    public final static byte TAXI = 1;
    public final static int INDIVIDUAL_TAXI = 0;
    public final static int GROUP_TAXI = 1;

    public final static short EVENT_TAXI = 1;
    public final static short TRAIN_TAXI = 2;

    public final static int RIDE_INFO_NOT_SEND = 0;
    public final static int RIDE_INFO_SEND = 1;

    /**
     * Ride status codes run from 0 for canceled to 3 for waiting.
     */
    public final static short TAXI_STATUS_CANCELED = 0;
    public final static short TAXI_STATUS_ACTIVE = 1;
    public final static short TAXI_STATUS_FINISHED = 2;
    public final static short TAXI_STATUS_WEIT = 3;

    public final static short TAXI_BEFORE = 1;
    public final static short TAXI_AFTER = 0;
}
