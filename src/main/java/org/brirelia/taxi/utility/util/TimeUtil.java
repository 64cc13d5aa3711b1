package org.brirelia.taxi.utility.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utils for calculate time.
 * <p/>
 */
public class TimeUtil {
    /**
     * Returns the LocalTime in UTC format (HH:mm:ss) and current system zone.
     *
     * @return time UTC time and current system zone.
     */
    public static String localTimeInUtc() {
        // Current wall-clock time in UTC as "HH:mm:ss". Example: "14:05:09".
        LocalTime localTime = new LocalTime(DateTimeZone.UTC);
        DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm:ss");
        return dtf.print(localTime);
    }

    /**
     * Returns string representation of current date in format (y-M-d)
     *
     * @return date - string representation of current date.
     */
    public static String getDate() {
        // Date in the default zone, without zero padding. Example: "2024-3-7".
        LocalDateTime date = new LocalDateTime();
        DateTimeFormatter stringDateFormat = DateTimeFormat.forPattern("y-M-d");
        return stringDateFormat.print(date);
    }

    /**
     * Converts the provided time in UTC to local time zone.
     *
     * @param time time in UTC.
     * @return converted time in local time zone, millis.
     */
    public static long convertToLocal(Calendar time) {
        // Adds the default zone offset plus DST to the instant. Example: UTC+2 in summer adds 2h +
        // 1h = 10800000 ms. The caller's calendar zone is changed as a side effect.
        time.setTimeZone(TimeZone.getDefault());
        int dst = time.get(Calendar.ZONE_OFFSET) + time.get(Calendar.DST_OFFSET);
        return time.getTimeInMillis() + dst;
    }

    /**
     * Return string representation of date in format (y-M-d)
     *
     * @param calendar representation of date.
     * @return string representation of date in format (y-M-d)
     */
    public static String getStringDate(Calendar calendar) {
        // Uses the default time zone, with no zero padding on month or day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("y-M-d");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Return string representation of time in format (HH:mm)
     *
     * @param calendar representation of time.
     * @return string representation of time in format (HH:mm)
     */
    public static String getStringTime(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns current time in seconds format GMT +0000.
     *
     * @return time in UTC.
     */
    public static long setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Epoch seconds. These do not depend on the time zone.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns given by GMT +0000 time in seconds format.
     *
     * @return given time.
     */
    public static long getGMTTimeLong(Calendar calendar) {
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns current time in millis because Date() takes long number as millis.
     *
     * @param time given time.
     * @return date time in millis.
     */
    public static long getCurrentTimeFromInteger(int time) {
        // Seconds to millis; the 1000L keeps the multiplication in long, so large values do not
        // overflow.
        Date date = new Date(time * 1000L);
        return date.getTime();
    }
}
