/*
 * Static query-string helpers shared by the hotel requests; the private constructor keeps the
 * class from being instantiated.
 */
package org.brirelia.hotels.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers the hotel requests share to build their query strings.
 */
final class HotelsRequestUtils {

    private HotelsRequestUtils() {
    }

    /**
     * URL-encodes a query value; null gives "".
     */
    static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become '+' and other unsafe characters become percent-escapes; for example,
            // 'a b&c' gives 'a+b%26c'.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not reached in practice.
            return value;
        }
    }

    /**
     * The app keeps dates in milliseconds, the hotels API takes seconds.
     */
    static long toSeconds(long millis) {
        // Integer division truncates toward zero: 2999 gives 2, and -1500 gives -1.
        return millis / 1000L;
    }

    /**
     * "?date_from=&date_to=" in seconds, from millisecond dates.
     */
    static String datesQuery(long dateFrom, long dateTo) {
        return "?date_from=" + toSeconds(dateFrom) + "&date_to=" + toSeconds(dateTo);
    }
}
