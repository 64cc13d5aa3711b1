/*
 * Holds one process-wide Calendar and a change flag in static fields so any code can share them;
 * the Calendar is null until setCalendar is called, and the flag starts false.
 */
package org.brirelia.taxi.utility.util;

import java.util.Calendar;

public class CalendarUtil {
    private static Calendar sCalendar;
    private static boolean sIsChange = false;

    public static Calendar getCalendar() {
        return sCalendar;
    }

    public static void setCalendar(Calendar mCalendar) {
        CalendarUtil.sCalendar = mCalendar;
    }

    public static boolean isChange() {
        return sIsChange;
    }

    public static void setIsChange(boolean mIsChange) {
        CalendarUtil.sIsChange = mIsChange;
    }
}
