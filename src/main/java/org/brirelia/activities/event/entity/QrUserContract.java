/*
 * Table name and column names for stored QR users. Every JSON key that QrUserDeserializer reads
 * has a matching constant here.
 */
package org.brirelia.activities.event.entity;

public class QrUserContract {
    public static final String DB_NAME = "qr_user_db";

    public static final String ID = "id";
    public static final String AVATAR_URL = "avatar_url";
    public static final String COMPANY = "company";
    public static final String CR_DATE = "crdate";
    public static final String STATUS = "status";
    public static final String POSITION = "position";
    public static final String EVENT = "event";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_ID = "user_id";
    public static final String EVENT_ID = "event_id";
}
