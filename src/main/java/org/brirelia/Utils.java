/*
 * Stateless helpers of the legacy screens. The converters map server codes to the Ticket, Train
 * and Profile enums (enumByKey resolves "KEY_" plus the code by name) and the label methods map
 * those enums to string resources, so each pair must be changed together. Other helpers read the
 * process-wide BaseApplication.context and report "offline" or the default locale while it is
 * still null. None keep state between calls.
 */
package org.brirelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.brirelia.profile.model.Profile;
import org.brirelia.tickets.Ticket;
import org.brirelia.train.Train;
import org.brirelia.useractivity.citysearch.CitySearchDao;
import org.brirelia.useractivity.citysearch.CitySearchVO;

/**
 * Helpers of the legacy screens: server codes to enums and labels, connectivity, sharing, dates.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The server sends the seat type as a number, e.g. "11" is {@link Ticket.TicketType#KEY_11};
     * an unknown number gives null.
     */
    public static Ticket.TicketType getTicketType(String type) {
        // Lookup is by constant name, so a new seat type only needs a KEY_ constant; surrounding
        // spaces are trimmed first.
        return enumByKey(Ticket.TicketType.class, type);
    }

    /**
     * The server's user type code: 0 other, 1 friend, 2 the user himself; other codes read as
     * OTHER.
     */
    public static Profile.UserType getUserType(int type) {
        // The code indexes UserType by declaration order, so reordering the enum changes which
        // code means what; e.g. -1 or 3 gives OTHER.
        Profile.UserType[] values = Profile.UserType.values();
        return type >= 0 && type < values.length ? values[type] : Profile.UserType.OTHER;
    }

    /**
     * first | second | third | reserved | non_reserved | comfortable; anything else is THIRD.
     */
    public static Train.VehicleClassEnum getVehicleClass(String vehicleClass) {
        // Comparison is exact and case-sensitive, so "First" or null falls through to THIRD.
        if ("first".equals(vehicleClass)) {
            return Train.VehicleClassEnum.FIRST;
        } else if ("second".equals(vehicleClass)) {
            return Train.VehicleClassEnum.SECOND;
        } else if ("reserved".equals(vehicleClass)) {
            return Train.VehicleClassEnum.RESERVED;
        } else if ("non_reserved".equals(vehicleClass)) {
            return Train.VehicleClassEnum.NON_RESERVED;
        } else if ("comfortable".equals(vehicleClass)) {
            return Train.VehicleClassEnum.COMFORTABLE;
        }
        return Train.VehicleClassEnum.THIRD;
    }

    /**
     * The order status number, e.g. "7" is {@link Ticket.TicketStatus#KEY_7}; an unknown number
     * gives null.
     */
    public static Ticket.TicketStatus getTicketStatus(String status) {
        // Same name lookup as getTicketType, e.g. "7" resolves KEY_7 and "99" gives null unless
        // KEY_99 exists.
        return enumByKey(Ticket.TicketStatus.class, status);
    }

    /**
     * "electronic" / "general" in any case, or the codes "1" (electronic) and "0" (general);
     * anything else is GENERAL.
     */
    public static Ticket.OperationType getTicketOperationType(String type) {
        if (type != null) {
            String value = type.trim();
            // The enum name comparison ignores case, so "Electronic" and " ELECTRONIC " both match
            // after trimming; null skips straight to GENERAL.
            if ("1".equals(value) || Ticket.OperationType.ELECTRONIC.name().equalsIgnoreCase(value)) {
                return Ticket.OperationType.ELECTRONIC;
            }
        }
        return Ticket.OperationType.GENERAL;
    }

    public static String getTicketStatusName(Context context, Ticket.TicketStatus status) {
        // Statuses without a case below, and null, keep this unknown label.
        int resId = R.string.order_status_unknown;
        if (status != null) {
            switch (status) {
                case KEY_0:
                    resId = R.string.order_status_0;
                    break;
                case KEY_1:
                    resId = R.string.order_status_1;
                    break;
                case KEY_3:
                    resId = R.string.order_status_3;
                    break;
                case KEY_4:
                    resId = R.string.order_status_4;
                    break;
                case KEY_7:
                    resId = R.string.order_status_7;
                    break;
                case KEY_8:
                    resId = R.string.order_status_8;
                    break;
                case KEY_10:
                    resId = R.string.order_status_10;
                    break;
                default:
                    break;
            }
        }
        return context.getResources().getString(resId);
    }

    /**
     * The label of a carriage class; null gives an empty text.
     */
    public static String getVehicleClassName(Context context, Train.VehicleClassEnum vehicleClass) {
        if (vehicleClass == null) {
            // null is answered here because switching on a null enum would throw a
            // NullPointerException.
            return "";
        }
        int resId;
        switch (vehicleClass) {
            case FIRST:
                resId = R.string.train_first;
                break;
            case SECOND:
                resId = R.string.train_second;
                break;
            case RESERVED:
                resId = R.string.train_reserved;
                break;
            case NON_RESERVED:
                resId = R.string.train_non_reserved;
                break;
            case COMFORTABLE:
                resId = R.string.train_comfortable;
                break;
            case THIRD:
            default:
                resId = R.string.train_third;
                break;
        }
        return context.getResources().getString(resId);
    }

    /**
     * Seat numbers joined with ", ", e.g. [12, 14] gives "12, 14"; null gives "".
     */
    public static String getImplodeSeats(List<Integer> seats) {
        // TextUtils.join calls toString on each entry, so a null seat shows as "null"; an empty
        // list gives "".
        return seats == null ? "" : TextUtils.join(", ", seats);
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Digits with an optional leading "+" and spaces, dashes or brackets between them; 7 to 15
     * digits in all (the E.164 limit).
     */
    public static boolean checkPhoneNumber(String phone) {
        // The pattern is checked on the trimmed text; e.g. "+7 (912) 345-67-89" passes and has 11
        // digits, so it is accepted.
        if (phone == null || !phone.trim().matches("\\+?[0-9][0-9 ()\\-]*")) {
            return false;
        }
        // Counting digits apart from the pattern sets the range, e.g. "12-34" matches the pattern
        // but has only 4 digits and fails.
        int digits = phone.replaceAll("[^0-9]", "").length();
        return digits >= 7 && digits <= 15;
    }

    /**
     * Whether the device can place phone calls.
     */
    public static boolean isGSMAvailable(Context context) {
        // Without the telephony feature there is no telephony service to ask, so the check stops
        // here.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE marks a device that has telephony support but no radio that places
        // calls.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline() {
        // Before the application has set its static context there is no way to ask, and the answer
        // is false.
        Context context = BaseApplication.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // An active network that is still connecting or has lost its link counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Today from 00:00:00 to 23:59:59 local time, in epoch seconds (the server's event times).
     */
    public static Pair<Long, Long> getStartAndEndDayTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis() / 1000L;
        // Adding a calendar day rather than 86400 seconds keeps the end correct on daylight-saving
        // days; e.g. start 1000 and next midnight 87400 give end 87399.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long end = calendar.getTimeInMillis() / 1000L - 1;
        return new Pair<Long, Long>(start, end);
    }

    /**
     * The name of a month numbered from 1 (January) in the app's language, in the form used after
     * a day number ("7 March"); a number outside 1..12 gives "".
     */
    public static String getMonth(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        // getMonths is the formatting form of the names, indexed from 0, so month 3 reads index 2.
        return DateFormatSymbols.getInstance(currentLocale()).getMonths()[month - 1];
    }

    /**
     * City suggestions: the current city first, then the cities of earlier searches, newest first,
     * each once.
     */
    public static ArrayList<String> createCitiesList() {
        // Insertion order is kept and a repeated name is ignored, so the current city keeps first
        // place even when it also appears in the history.
        Set<String> cities = new LinkedHashSet<String>();
        addCity(cities, UserPreferences.getCurrentCity());
        List<CitySearchVO> history = new CitySearchDao().getAllSafe();
        // Walks the stored searches from the last one back, adding each one's from then to city;
        // names are trimmed before the duplicate check.
        for (int i = history.size() - 1; i >= 0; i--) {
            addCity(cities, history.get(i).getCityFrom());
            addCity(cities, history.get(i).getCityTo());
        }
        return new ArrayList<String>(cities);
    }

    /**
     * Opens the system chooser to share a text: the message, then the link when there is one.
     */
    public static void showShareDialog(Context context, String title, String msg, String link) {
        if (context == null) {
            return;
        }
        String text = msg != null ? msg : "";
        if (!TextUtils.isEmpty(link)) {
            text = text.length() > 0 ? text + " " + link : link;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows the title and lists the apps that accept plain text.
        Intent chooser = Intent.createChooser(intent, title);
        // A non-activity context needs a new task to start the chooser, as in dial in TrainUtils.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void addCity(Set<String> cities, String city) {
        if (city != null && city.trim().length() > 0) {
            cities.add(city.trim());
        }
    }

    private static Locale currentLocale() {
        Context context = BaseApplication.context;
        // The app's resources may carry a language set inside the app, which can differ from the
        // JVM default used as fallback.
        if (context != null && context.getResources().getConfiguration().locale != null) {
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    private static <E extends Enum<E>> E enumByKey(Class<E> type, String key) {
        if (key == null) {
            return null;
        }
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name, which becomes null
            // below.
            return Enum.valueOf(type, "KEY_" + key.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
