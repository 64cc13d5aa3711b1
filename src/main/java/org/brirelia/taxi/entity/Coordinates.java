/*
 * Holds a ride's start and end latitude and longitude, filled by Gson under the serialized names
 * and stored by ORMLite under the same column names. setTaxiRide is the link step: it sets both
 * the foreign ride column and the primary key.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.taxi.utility.contract.CallTaxiDBContract;

/**
 * Pickup and destination points of a ride, read by plain Gson from the ride's "coordinates"
 * object. A ride has one row here, keyed by the ride id (set by setTaxiRide), so the ride can be
 * stored before or after its coordinates and finds them by its own id.
 */
@DatabaseTable(tableName = "ride_coordinates")
public class Coordinates implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not generated: it is assigned only by setTaxiRide, so it stays 0 until then and every
     * unlinked instance shares that key.
     */
    @DatabaseField(id = true, columnName = CallTaxiDBContract.ID)
    private long id;

    /**
     * A coordinate missing from the JSON keeps the Java default 0.0, which is a real point on the
     * map, not a marker of absence.
     */
    @SerializedName(CallTaxiDBContract.FROM_LAT)
    @DatabaseField(columnName = CallTaxiDBContract.FROM_LAT)
    private double fromLat;

    @SerializedName(CallTaxiDBContract.FROM_LNG)
    @DatabaseField(columnName = CallTaxiDBContract.FROM_LNG)
    private double fromLng;

    @SerializedName(CallTaxiDBContract.TO_LAT)
    @DatabaseField(columnName = CallTaxiDBContract.TO_LAT)
    private double toLat;

    @SerializedName(CallTaxiDBContract.TO_LNG)
    @DatabaseField(columnName = CallTaxiDBContract.TO_LNG)
    private double toLng;

    /**
     * Stored as the ride's id in TAXI_RIDE_ID; since the key is copied from the same ride, both
     * columns hold the same value.
     */
    @DatabaseField(columnName = CallTaxiDBContract.TAXI_RIDE_ID, foreign = true)
    private TaxiRide taxiRide;

    public Coordinates() {
        // needed by ORMLite and Gson
    }

    public double getFromLat() {
        return fromLat;
    }

    public void setFromLat(double fromLat) {
        this.fromLat = fromLat;
    }

    public double getFromLng() {
        return fromLng;
    }

    public void setFromLng(double fromLng) {
        this.fromLng = fromLng;
    }

    public double getToLat() {
        return toLat;
    }

    public void setToLat(double toLat) {
        this.toLat = toLat;
    }

    public double getToLng() {
        return toLng;
    }

    public void setToLng(double toLng) {
        this.toLng = toLng;
    }

    /**
     * Links the coordinates to their ride and takes the ride's id as their own key, so the ride's
     * id must be set first.
     */
    public void setTaxiRide(TaxiRide taxiRide) {
        this.taxiRide = taxiRide;
        if (taxiRide != null) {
            // Example: a ride with id 42 gives this row key 42; linking to a ride whose id is
            // still 0 gives key 0, and a later setId on the ride does not change it.
            this.id = taxiRide.getId();
        }
    }
}
