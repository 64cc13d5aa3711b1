package org.brirelia.utils;

import android.content.Context;

import org.brirelia.R;

/**
 * Reads build-flavor settings from resources.
 */
public class AppContract {

    /* Returns the app flavor name from the string resources. */
    public static String getOneAppFlavorName(Context context) {
        return context.getString(R.string.app_flavor);
    }

    /**
     * Throws NumberFormatException if app_type is not an integer string.
     */
    public static Integer getOneAppFlavorType(Context context) {
        return Integer.valueOf(context.getString(R.string.app_type));
    }

    public static String[] getOneAppFlavorCompanyId(Context context) {
        return context.getResources().getStringArray(R.array.company_id);
    }

    /* App types returned by getOneAppFlavorType:
     * type 2 - one event app
     * type 3 - company_id is sent and only company events are shown
     * type 4 - company_id is sent and all appropriate events are shown
     */
    public static final int ONE_EVENT_APP_TYPE = 2;
    public static final int APP_ONLY_COMPANY_EVENTS = 3;
    public static final int APP_WITH_COMPANY_EVENTS = 4;

    public static final String RED_JOLBORS_FAST = "red_jolbors_fast";

    public static final String TAXI_APP_PACKAGE_NAME = "taxi";
    public static final String TRANSPORT_APP_PACKAGE_NAME = "transports";
}
