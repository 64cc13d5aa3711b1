/*
 * Holds the fields of a train lookup body, with field names matching the JSON keys Gson writes:
 * city_from_code, city_to_code, date, full_number and lang. Unset codes serialize as 0, and Gson's
 * default leaves null strings out.
 */
package org.brirelia.transport.api;

public class TrainRequest {

    private long city_from_code;

    private long city_to_code;

    private String date;

    private String full_number;

    private String lang;

    public String getFull_number() {
        return full_number;
    }

    public void setFull_number(String full_number) {
        this.full_number = full_number;
    }

    public long getCity_from_code() {
        return city_from_code;
    }

    public void setCity_from_code(long city_from_code) {
        this.city_from_code = city_from_code;
    }

    public long getCity_to_code() {
        return city_to_code;
    }

    public void setCity_to_code(long city_to_code) {
        this.city_to_code = city_to_code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads the same full_number field as getFull_number, so either getter returns the same value.
     */
    public String getFullNumber() {
        return full_number;
    }

    /**
     * Writes full_number, so it overwrites whatever setFull_number stored.
     */
    public void setFullNumber(String number) {
        this.full_number = number;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
