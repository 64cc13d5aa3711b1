/*
 * Carries a city name, readable both directly and through accessors.
 */
package org.brirelia.taxi.pojo;

public class ChangeCityEvent {

    public String mCity;

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }
}
