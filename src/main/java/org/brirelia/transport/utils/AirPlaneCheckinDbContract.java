/*
 * String constants: a storage name plus field keys for segments, check-in id, flight and supplier.
 */
package org.brirelia.transport.utils;

public class AirPlaneCheckinDbContract {

    public static final String DB_NAME = "table_air_plane_chick";

    // Fields
    public static final String SEGMENTS = "segments";
    public static final String CHECK_IN_ID = "check_in_id";
    public static final String FLIGHT = "flight";
    public static final String SUPPLIER = "supplier";

}
