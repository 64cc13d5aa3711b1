/*
 * Holds one venue row of an event. EventLocationDeserializer fills it through the setters, the
 * savers set eventId and store it, and the screens read it back through the getters, the plan
 * screen by getId. It has no Gson annotations and no Parcelable support, so venues move only
 * through the database and these setters.
 */
package org.brirelia.activities.event.fragment.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A venue of an event (hall, stage, plan). Parsed by EventLocationDeserializer from
 * [{name, address, image, lat, lng}] and stored per event; the plan screen loads one by its row id.
 */
@DatabaseTable(tableName = EventLocation.DB.TABLE_NAME)
public class EventLocation {

    /**
     * Generated on insert, so it is 0 until the row is saved or loaded; a venue saved twice as a
     * new object gets two ids.
     */
    @DatabaseField(columnName = DB.ID, generatedId = true)
    private long id;

    /**
     * Only a setter exists here; screens find venues of an event by querying this column.
     */
    @DatabaseField(columnName = DB.EVENT_ID)
    private long eventId;

    @DatabaseField(columnName = DB.NAME)
    private String name;

    @DatabaseField(columnName = DB.ADDRESS)
    private String address;

    /**
     * URL of the venue's plan image.
     */
    @DatabaseField(columnName = DB.IMAGE)
    private String image;

    /**
     * 0 when the JSON has no coordinate.
     */
    @DatabaseField(columnName = DB.LAT)
    private double lat;

    /**
     * Like lat, this stays 0 when the JSON gives no value.
     */
    @DatabaseField(columnName = DB.LNG)
    private double lng;

    public EventLocation() {
    }

    public long getId() {
        return id;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Table and column names; the savers and screens query on "event_id", "address" and "id".
     */
    public static class DB {
        public static final String TABLE_NAME = "event_location";
        public static final String ID = "id";
        public static final String EVENT_ID = "event_id";
        public static final String NAME = "name";
        public static final String ADDRESS = "address";
        public static final String IMAGE = "image";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
    }
}
