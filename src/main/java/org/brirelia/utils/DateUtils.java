/*
 * Holds two date helpers: one shared formatter for display and a lenient parser for the date
 * strings the server sends.
 */
package org.brirelia.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public final class DateUtils {

    /**
     * Day format shown on screen, e.g. "07 March 2016". Not thread-safe: use on the UI thread.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");

    private DateUtils() {
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss[.fff]" (as the server writes dates) or epoch seconds; anything
     * else, and null, gives null.
     */
    public static Timestamp convertStringToTimestamp(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        if (text.length() == 0) {
            return null;
        }
        // A string made only of digits is read as epoch seconds, so "120" becomes 120000 ms. A run
        // of digits too long for a long fails to parse and gives null.
        if (text.matches("\\d+")) {
            try {
                return new Timestamp(Long.parseLong(text) * 1000L);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            // A 'T' between the date and the time is also accepted, so "yyyy-MM-ddTHH:mm:ss" is
            // read like the form with a space. A date that has no time part makes
            // Timestamp.valueOf throw, which gives null.
            return Timestamp.valueOf(text.replace('T', ' '));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
