/*
 * Keeps an event's position on the map. Gson fills lat, lng and zoom from the event's "map"
 * object, and ORMLite stores them together with a column pointing back to the owning event. The
 * Parcelable code carries only the id and the three values. The id is not generated, so it is set
 * through setId before saving; the back reference is set separately through setEvent and is lost
 * on parcelling.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Position of an event on the map, parsed from the event's "map" object ({lat, lng, zooms}) and
 * stored in its own table. The savers give it the event's id as its own id, so an event and its map
 * row are linked one to one.
 */
@DatabaseTable(tableName = Map.DB.TABLE_NAME)
public class Map implements Parcelable {

    /**
     * id = true makes ORMLite take the id as given. It is not in the JSON, so a parsed Map keeps 0
     * until setId is called.
     */
    @DatabaseField(columnName = DB.ID, id = true)
    private long id;

    @Expose(serialize = true)
    @SerializedName(API.LAT)
    @DatabaseField(columnName = DB.LAT)
    private double mapLat;

    @Expose(serialize = true)
    @SerializedName(API.LNG)
    @DatabaseField(columnName = DB.LNG)
    private double mapLng;

    @Expose(serialize = true)
    @SerializedName(API.ZOOMS)
    @DatabaseField(columnName = DB.ZOOMS)
    private int mapZoom;

    /**
     * Back reference to the owning event; not part of the JSON and not parcelled.
     */
    @DatabaseField(columnName = DB.EVENT, foreign = true)
    private transient Event event;

    public Map() {
    }

    /**
     * Reads in the order writeToParcel writes; event is left null.
     */
    protected Map(Parcel in) {
        id = in.readLong();
        mapLat = in.readDouble();
        mapLng = in.readDouble();
        mapZoom = in.readInt();
    }

    /**
     * Sets the primary key; saving a map under an id already in the table addresses that existing
     * row.
     */
    public void setId(long id) {
        this.id = id;
    }

    public double getMapLat() {
        return mapLat;
    }

    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }

    public double getMapLng() {
        return mapLng;
    }

    public void setMapLng(double mapLng) {
        this.mapLng = mapLng;
    }

    public int getMapZoom() {
        return mapZoom;
    }

    public void setMapZoom(int mapZoom) {
        this.mapZoom = mapZoom;
    }

    /**
     * Only sets the link kept for storage; writeToParcel and toString leave it out.
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads: id, lat, lng, zoom.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(mapLat);
        dest.writeDouble(mapLng);
        dest.writeInt(mapZoom);
    }

    /**
     * Reached from Event's Parcel constructor through readParcelable, which looks up this field by
     * name.
     */
    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out event; since Event.toString prints its map, including the event here would
        // make the two loop.
        return "Map [id=" + id + ", lat=" + mapLat + ", lng=" + mapLng + ", zoom=" + mapZoom + "]";
    }

    /**
     * JSON keys of the event's "map" object.
     */
    public static class API {
        /**
         * Same strings as the DB names, but these are the JSON keys, used only by the Gson
         * annotations.
         */
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String ZOOMS = "zooms";
    }

    /**
     * Table and column names.
     */
    public static class DB {
        public static final String TABLE_NAME = "event_map";
        public static final String ID = "id";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
        public static final String ZOOMS = "zooms";
        /**
         * Column holding the owning event's id, because the field is foreign; only the id is
         * stored, not the event's fields.
         */
        public static final String EVENT = "event";
    }
}
