/*
 * Turns a past timestamp in milliseconds into a short relative label, or into a full date once it
 * is a week old.
 */
package org.brirelia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    public final static long SECONDS = 1000;
    public final static long MINUTES = 60000;
    public final static long HOURS = MINUTES * 60;
    public final static long DAYS = HOURS * 24;
    public final static long WEEK = DAYS * 7;
    public static final SimpleDateFormat dateFromat = new SimpleDateFormat("HH:mm dd MMMM yyyy");
    /**
     * Uses whole-unit integer division, for example 2.5 hours ago is 9,000,000 ms / 3,600,000,
     * giving "2 hours". A time in the future gives a negative difference and returns "< min".
     */
    public static String getTimeAgo(long time) {
        long timedif = System.currentTimeMillis() -  time;
        if (timedif < MINUTES) {
            return "< min";
        } else if (timedif < HOURS) {
            return timedif / MINUTES + " mins";
        } else if (timedif < DAYS) {
            return timedif / HOURS + " hours";
        } else if (timedif < WEEK) {
            return timedif / DAYS + " days";
        } else {
           return dateFromat.format(new Date(time));
        }
    }


}
