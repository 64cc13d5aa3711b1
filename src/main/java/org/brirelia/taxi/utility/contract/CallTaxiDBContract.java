/*
 * Names the string keys for ride, passenger, location and taxi-service fields, so every user of a
 * field shares one spelling for it. Several constants map to the same key.
 */
package org.brirelia.taxi.utility.contract;

public class CallTaxiDBContract {

    /**
     * ID and P_ID are both "id", so either constant selects the same field and the two cannot be
     * told apart by key.
     */
    public final static String ID = "id";
    public final static String P_ID = "id";
    public final static String CARRIER_ID = "carrier_id";
    /**
     * Origin and destination use separate latitude and longitude keys here, unlike the RIDE_ keys
     * below, which use one latlon key per address.
     */
    public final static String TIME= "time";
    public final static String FROM_ADDRESS = "from_address";
    public final static String FROM_LAT = "from_lat";
    public final static String FROM_LNG = "from_lng";
    public final static String TO_LAT = "to_lat";
    public final static String TO_LNG = "to_lng";

    public static final String COST = "cost";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String OFFSET = "offset";
    public final static String COMMENT = "comment";
    public final static String CAR_IDENTIFIER = "car_identifier";

    public final static String POKEMON_NICKNAME = "pokemon_nickname";
    public final static String POKEMON_LEVEL = "pokemon_level";
    public final static String POKEMON_TEAM = "pokemon_team";

    /**
     * The constant name differs from its value "owner_id"; the value is what gets matched.
     */
    public final static String OWNER_OF_RIDE = "owner_id";

    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String AVATAR = "avatar";
    /**
     * DATE maps to "date_of_ride", not to "date".
     */
    public final static String DATE = "date_of_ride";

    public final static String RANK_PLUS = "rank_plus";
    public final static String RANK_MINUS = "rank_minus";

    public final static String COORDINATES = "coordinates";

    public static final String RIDE_FROM_ADDRESS = "ride_from_address";
    public static final String RIDE_FROM_ADDRESS_LATLON = "ride_from_address_latlon";
    public static final String RIDE_TO_ADDRESS = "ride_to_address";
    public static final String RIDE_TO_ADDRESS_LATLON = "ride_to_address_latlon";
    public static final String OBJ_ID = "obj_id";
    public static final String OBJ_TYPE = "obj_type";
    public static final String TIME_OF_RIDE = "time_of_ride";
    public static final String CITY = "city";


    public final static String IS_RIDE_INFO_SEND = "is_ride_info_send";
    public final static String TAXI_RIDE_ID = "taxi_ride_id";
    public final static String STATUS = "status";
    public final static String IS_SAVE = "is_save";
    /**
     * IS_OWNER_ON_RIDE maps to the shorter key "is_owner".
     */
    public final static String IS_OWNER_ON_RIDE = "is_owner";
    public final static String IS_GROUP_RIDE = "is_group_ride";
    public final static String ORDER_TYPE = "order_type";

    public final static String PASSENGERS = "passengers";
    public final static String BEFORE_OBJ = "before_obj";
    /**
     * PASSENGER_ID maps to "user_id", and PASSENGER_PHONE_NUMBER repeats PHONE_NUMBER's value
     * "phone_number".
     */
    public final static String PASSENGER_ID = "user_id";
    public final static String PASSENGER_PHONE_NUMBER = "phone_number";
    public final static String PASSENGER_COUNT = "passenger_count";
    public final static String SHOW_LOCATION = "show_location";
    public final static String TAXI_SERVICE_NAME = "taxi_service_name";

}
