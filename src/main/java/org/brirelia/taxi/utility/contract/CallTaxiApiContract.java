/*
 * Collects the endpoint addresses the taxi features use: a directions query prefix, a share link
 * prefix, and taxi-server paths that are all built on one base URL read from app resources.
 */
package org.brirelia.taxi.utility.contract;

import org.brirelia.BaseApplication;
import org.brirelia.R;

public class CallTaxiApiContract {
    /**
     * Read from string resources when the class is first loaded, so BaseApplication.context must
     * already be set by then; every REQUEST_ and CHECK_ constant below is built from this value at
     * that same moment.
     */
    public final static String REQUEST_TAXI_BASE_URL = BaseApplication.context.getString(R.string.taxi_server_url);
    public final static String ROAD_REQUEST = "https://maps.googleapis.com/maps/api/directions/json?";
    public final static String SHARE_TAXI_URL = "http://share.example/rides/";
    /**
     * Ends with a slash, as do the get, cancel, geo and online-info paths, while the all, join,
     * ride-info and carrier paths do not.
     */
    public final static String REQUEST_ORDER_TAXI_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/order/";
    public final static String REQUEST_GET_GROUP_BY_ID_TAXI_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/get/";
    public final static String REQUEST_DELETE_GROUP_BY_ID_TAXI_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/cancel/";
    public final static String REQUEST_GET_ALL_GROUP_TAXI_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/all";
    public final static String REQUEST_JOIN_GROUP_TAXI_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/join";
    public final static String REQUEST_TAXI_RIDE_INFO_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/ride_info";
    public final static String REQUEST_TAXI_IN_CITY_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/carrier/allByCity";
    public final static String REQUEST_TAXI_CALCULATE_COST_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/carrier/calculate";
    public final static String REQUEST_GET_ALL_USER_TAXI_GROUP_URL = REQUEST_TAXI_BASE_URL + "/v3/taxi/all_my_history";
    public final static String REQUEST_GET_ALL_GROUP_IN_RADIUS = REQUEST_TAXI_BASE_URL + "/v3/taxi/all_by_radius";
    public final static String REQUEST_SAVE_USER_GEO_LOCATION = REQUEST_TAXI_BASE_URL + "/v3/user/geo/";
    public final static String REQUEST_ONLINE_RIDE_STATUS_INFO = REQUEST_TAXI_BASE_URL + "/v3/taxi/my_online_info/";

    public final static String CHECK_UBER_TOKEN_REQUEST = REQUEST_TAXI_BASE_URL + "/v3/taxi/carrier/check_uber_token";
}
