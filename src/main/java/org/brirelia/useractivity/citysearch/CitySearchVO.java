/*
 * Represents one row of the city search history: from and to cities, a numeric search type and a
 * millisecond timestamp, with the table and column names kept in the nested DB interface. The DAO
 * writes it through getContentValues and rebuilds it from a cursor through initialize.
 */
package org.brirelia.useractivity.citysearch;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;

public class CitySearchVO extends AbstractEntity<Long> {

    @Override
    public String toString() {
        return "(" + id + ", " + cityFrom + ", " + cityTo + ", " + type + ", " + timestamp + ")";
    }

    /**
     * These names are used both for writing values and for reading columns by name, so any rename
     * must match the table schema.
     */
    public interface DB {
        String TABLE_NAME = "search_cities_history";
        String ID = "_id";
        String CITY_FROM = "city_from";
        String CITY_TO = "city_to";
        String TIMESTAMP = "timestamp";
        String TYPE = "type";
    }

    public String getCityFrom() {
        return cityFrom;
    }

    public void setCityFrom(String cityFrom) {
        this.cityFrom = cityFrom;
    }

    public String getCityTo() {
        return cityTo;
    }

    public void setCityTo(String cityTo) {
        this.cityTo = cityTo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private long id;
    private String cityFrom;
    private String cityTo;
    private int type;
    private long timestamp;

    public enum CITY_SEARCH {TRAIN, HOTEL, EVENT}

    @Override
    public ContentValues getContentValues() {
        // The _id column is not put, so the written values never include this object's id.
        ContentValues values = new ContentValues();
        values.put(CitySearchVO.DB.CITY_FROM, cityFrom);
        values.put(CitySearchVO.DB.CITY_TO, cityTo);
        values.put(CitySearchVO.DB.TIMESTAMP, timestamp);
        values.put(CitySearchVO.DB.TYPE, type);
        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        // Columns are looked up by name, so the cursor must carry all five columns; the two-column
        // cursor of the frequency query cannot feed this method.
        int indexId = theCursor.getColumnIndex(DB.ID);
        int indexCityFrom = theCursor.getColumnIndex(DB.CITY_FROM);
        int indexCityTo = theCursor.getColumnIndex(DB.CITY_TO);
        int indexTimestamp = theCursor.getColumnIndex(DB.TIMESTAMP);
        int indexType = theCursor.getColumnIndex(DB.TYPE);

        this.id = theCursor.getLong(indexId);
        this.cityFrom = theCursor.getString(indexCityFrom);
        this.cityTo = theCursor.getString(indexCityTo);
        this.timestamp = theCursor.getLong(indexTimestamp);
        this.type = theCursor.getInt(indexType);
    }
}
