/*
 * Wraps a city name for posting on the event bus; the name is set once in the constructor and only
 * read after that.
 */
package org.brirelia.event.user_location.event_bus_pojo;

/**
 * Event-bus message carrying the name of the city resolved for the current location.
 */
public class CityNameEvent {

    private String mCityName;

    public CityNameEvent(String cityName) {
        mCityName = cityName;
    }

    public String getCityName() {
        return mCityName;
    }
}
