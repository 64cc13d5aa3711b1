/*
 * Holds one aggregated search result: a city name and how many history rows carried it, as filled
 * by the DAO's most-frequent-city query.
 */
package org.brirelia.useractivity.citysearch;

public class CitySearch {

    @Override
    public String toString() {
        return "[" + city + ", " + occurences + "]";
    }

    private int occurences;

    public int getOccurences() {
        return occurences;
    }

    public void setOccurences(int occurences) {
        this.occurences = occurences;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String city;

}
