/*
 * Gathers the train search values through one setter per JSON key, with no checks, before the
 * object is serialized into the request body.
 */
package org.brirelia.transport.api;

/**
 * Body of the train search (RestUrls.TRAIN_SEARCH), written by a plain Gson, so the field names
 * are the JSON keys: city_from, city_to, from_station_id, to_station_id, date, end_date, lang.
 * Null fields are left out; dates are "yyyy-MM-dd".
 */
public class TrainsSearchRequest {

    private String city_from;

    private String city_to;

    /**
     * Station ids are primitive longs, so an unset id is written as 0 instead of being left out
     * like the null strings.
     */
    private long from_station_id;

    private long to_station_id;

    /**
     * Stored as given, with no check of the "yyyy-MM-dd" form; callers must format the date
     * themselves.
     */
    private String date;

    private String end_date;

    private String lang;

    public void setCity_from(String city_from) {
        this.city_from = city_from;
    }

    public void setCity_to(String city_to) {
        this.city_to = city_to;
    }

    public void setFrom_station_id(long from_station_id) {
        this.from_station_id = from_station_id;
    }

    public void setTo_station_id(long to_station_id) {
        this.to_station_id = to_station_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
