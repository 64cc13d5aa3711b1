/*
 * Integer action codes carried by drawer items, which onMenuItemClick and onBackPressed switch on.
 * Each value from 0 to 21 is distinct.
 */
package org.brirelia.base.activities;

public class Const {
    public static final int BASHBOARD = 0;
    public static final int CHAT = 1;
    public static final int QR_CODE_SCAN = 2;
    public static final int TRANSPORT = 3;
    public static final int MY_ACTIVITY = 4;
    public static final int MY_MEETING = 5;
    public static final int HOTELS = 6;
    public static final int FRIENDS = 7;
    public static final int LOGOUT = 8;
    public static final int ABOUT_US = 9;
    public static final int SHARE = 10;
    public static final int SEND_FEEDBACK = 11;
    public static final int CREATE_NEW_EVENT = 12;
    /**
     * onMenuItemClick has no case for FEED, so choosing it only closes the drawer.
     */
    public static final int FEED = 13;
    public static final int TAXI = 14;
    public static final int GEOLOCATION = 15;
    public static final int MEMBERS_CLUB = 16;
    public static final int NEWS = 17;
    public static final int REPORT = 18;
    public static final int USEFUL = 19;
    public static final int CLUB_RULES = 20;
    public static final int CLUB_CHAT = 21;
}
