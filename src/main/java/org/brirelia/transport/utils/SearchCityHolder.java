/*
 * Keeps the chosen departure and arrival City in static fields, so all code in the process reads
 * and replaces one shared pair; both are null until set.
 */
package org.brirelia.transport.utils;

import org.brirelia.activities.event.fragment.entity.City;

public class SearchCityHolder {
    private static City sCityFrom;
    private static City sCityTo;

    public static City getCityFrom() {
        return sCityFrom;
    }

    public static void setCityFrom(City cityFrom) {
        sCityFrom = cityFrom;
    }

    public static City getCityTo() {
        return sCityTo;
    }

    public static void setCityTo(City cityTo) {
        sCityTo = cityTo;
    }
}
