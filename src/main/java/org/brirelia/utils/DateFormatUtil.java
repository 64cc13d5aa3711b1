/*
 * Hands out SimpleDateFormat instances for fixed patterns, each built on first request with the
 * locale from UserPreferences.getLocale() and kept in a static field. Every later call returns
 * that same object, so the locale is fixed at first use and any change a caller makes to the
 * formatter, such as a new time zone, is seen by all other callers. getDdMmmmYyyyDateFormat and
 * getDdMMMMyyyy use the same pattern but cache separate instances.
 */
package org.brirelia.utils;

import java.text.SimpleDateFormat;

import org.brirelia.UserPreferences;

public class DateFormatUtil {
    private static SimpleDateFormat sFormatTime;
    private static SimpleDateFormat sFormatTimeHMm;
    private static SimpleDateFormat sFormatdMy;
    private static SimpleDateFormat sFormatHhMmSs;
    private static SimpleDateFormat sFormatDdMmYyyyHhMmSs;
    private static SimpleDateFormat sFormatDdddMmYyyyHhMm;
    private static SimpleDateFormat sFormatYyyyMMddEEEEHmm;
    private static SimpleDateFormat sFormatYyyyMMddEeee;
    private static SimpleDateFormat sFormatEeee;
    private static SimpleDateFormat sFormatDdMmYyyy;
    private static SimpleDateFormat sFormatDate;
    private static SimpleDateFormat sFormatDdMmmm;
    private static SimpleDateFormat sFormatddMMMMyyyy;
    private static SimpleDateFormat sFormatddMMyy;
    private static SimpleDateFormat sFormatEventddMMMMyyyy;
    private static SimpleDateFormat sFotmatHmmddMMMyyyy;
    private static SimpleDateFormat sFotmatdHhMMyyyy;
    private static SimpleDateFormat sFormatddMMMyyyy;
    
  
 
   
    
    /**
     * "H" gives unpadded hours, so five past nine prints 9:05, while getHhMmDateFormat prints
     * 09:05.
     */
    public static SimpleDateFormat getHMmDateFormat() {
        if (sFormatTimeHMm == null) {
            sFormatTimeHMm = new SimpleDateFormat("H:mm", UserPreferences.getLocale());
        }
        return sFormatTimeHMm;
    }

    public static SimpleDateFormat getHhMmDateFormat() {
        if (sFormatTime == null) {
            sFormatTime = new SimpleDateFormat("HH:mm", UserPreferences.getLocale());
        }
        return sFormatTime;
    }
    
    /**
     * Single pattern letters print day and month without zero padding, and a single "y" prints the
     * whole year rather than two digits.
     */
    public static SimpleDateFormat getdMyDateFormat() {
        if (sFormatdMy == null) {
            sFormatdMy = new SimpleDateFormat("d/M/y", UserPreferences.getLocale());
        }
        return sFormatdMy;
    }

    public static SimpleDateFormat getHHMmSsDateFormat() {
        if (sFormatHhMmSs == null) {
            sFormatHhMmSs = new SimpleDateFormat("HH:mm:ss", UserPreferences.getLocale());
        }
        return sFormatHhMmSs;
    }

    public static SimpleDateFormat getDdMmYyyyHhMmSsDateFormat() {
        if (sFormatDdMmYyyyHhMmSs == null) {
            sFormatDdMmYyyyHhMmSs = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", UserPreferences.getLocale());
        }
        return sFormatDdMmYyyyHhMmSs;
    }

    /**
     * "MMMM" prints the full month name in the stored locale.
     */
    public static SimpleDateFormat getDdMmmmYyyyHhMmDateFormat() {
        if (sFormatDdddMmYyyyHhMm == null) {
            // "HH" is the 24-hour clock, so 14:05 prints as 14:05.
            sFormatDdddMmYyyyHhMm = new SimpleDateFormat("dd MMMM yyyy HH:mm", UserPreferences.getLocale());
        }
        return sFormatDdddMmYyyyHhMm;
    }

    /**
     * "EEEE" prints the full weekday name in the stored locale, placed after the numeric year,
     * month and day.
     */
    public static SimpleDateFormat getYyyyMMddEEEEHmmDateFormat() {
        if (sFormatYyyyMMddEEEEHmm == null) {
            sFormatYyyyMMddEEEEHmm = new SimpleDateFormat("yyyy.MM.dd EEEE H:mm",
                    UserPreferences.getLocale());
        }
        return sFormatYyyyMMddEEEEHmm;
    }

    public static SimpleDateFormat getDdMmmmYyyyDateFormat() {
        if (sFormatYyyyMMddEeee == null) {
            sFormatYyyyMMddEeee = new SimpleDateFormat("dd MMMM yyyy",
                    UserPreferences.getLocale());
        }
        return sFormatYyyyMMddEeee;
    }

    public static SimpleDateFormat getEeeeDateFormat() {
        if (sFormatEeee == null) {
            sFormatEeee = new SimpleDateFormat("EEEE", UserPreferences.getLocale());
        }
        return sFormatEeee;
    }

    public static SimpleDateFormat getDdMmYyyyDateFormat() {
        if (sFormatDdMmYyyy == null) {
            sFormatDdMmYyyy = new SimpleDateFormat("dd-MM-yyyy",
                    UserPreferences.getLocale());
        }
        return sFormatDdMmYyyy;
    }

    
    /**
     * "MMM" gives the locale's short month name, whereas getDdMmmmDateFormat uses "MMMM" for the
     * full name.
     */
    public static SimpleDateFormat getDdMmmDateFormat() {
        if (sFormatDate == null) {
            sFormatDate = new SimpleDateFormat("dd MMM",
                    UserPreferences.getLocale());
        }
        return sFormatDate;
    }
    
    public static SimpleDateFormat getDdMmmmDateFormat() {
        if (sFormatDdMmmm == null) {
            sFormatDdMmmm = new SimpleDateFormat("dd MMMM",
                    UserPreferences.getLocale());
        }
        return sFormatDdMmmm;
    }

    public static SimpleDateFormat getDdMMMMyyyy() {
        if(sFormatddMMMMyyyy == null){
            sFormatddMMMMyyyy = new SimpleDateFormat("dd MMMM yyyy", UserPreferences.getLocale());
        }
        return sFormatddMMMMyyyy;
    }
    
    /**
     * "yy" keeps only the last two digits of the year, separated by dots.
     */
    public static SimpleDateFormat getDdMmYy() {
        if(sFormatddMMyy == null){
            sFormatddMMyy = new SimpleDateFormat("dd.MM.yy", UserPreferences.getLocale());
        }
        return sFormatddMMyy;
    }

    /**
     * Same fields as getDdMMMMyyyy with a comma before the year.
     */
    public static SimpleDateFormat getEventDdMMMMyyyy() {
        if(sFormatEventddMMMMyyyy == null){
            sFormatEventddMMMMyyyy = new SimpleDateFormat("dd MMMM, yyyy", UserPreferences.getLocale());
        }
        return sFormatEventddMMMMyyyy;
    }
    
    public static SimpleDateFormat getHmmDdMmmYyyy() {
        if(sFotmatHmmddMMMyyyy == null){
            sFotmatHmmddMMMyyyy = new SimpleDateFormat("H:mm, dd MMM yyyy", UserPreferences.getLocale());
        }
        return sFotmatHmmddMMMyyyy;
    }
    
    public static SimpleDateFormat getDdMmmYyyy() {
        if(sFotmatdHhMMyyyy == null){
            sFotmatdHhMMyyyy = new SimpleDateFormat("dd MMM yyyy", UserPreferences.getLocale());
        }
        return sFotmatdHhMMyyyy;
    }
    
    public static SimpleDateFormat getDdMmYyyy() {
        if(sFormatddMMMyyyy == null){
            sFormatddMMMyyyy = new SimpleDateFormat("dd/MM/yyyy", UserPreferences.getLocale());
        }
        return sFormatddMMMyyyy;
    }
}
