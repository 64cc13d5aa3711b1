/*
 * Holds the city of one stored ride in its own row, which TaxiRide loads together with the ride
 * through its city reference. Gson fills id and name; the row key and the ride link stay unset
 * until setTaxiRide.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.taxi.utility.contract.CallTaxiDBContract;

/**
 * City of a ride, read by plain Gson from the ride's "city" object ({id, name}). id is the city id
 * of the taxi-service tables; the row key rideId is the id of the ride the city belongs to (set by
 * setTaxiRide), so a ride has at most one city row.
 */
@DatabaseTable(tableName = "ride_city")
public class RideCity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not the city id: two rides in the same city get two rows with equal city_id and different
     * keys.
     */
    @DatabaseField(id = true, columnName = "_id")
    private long rideId;

    @SerializedName("id")
    @DatabaseField(columnName = "city_id")
    private int id;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = CallTaxiDBContract.TAXI_RIDE_ID, foreign = true)
    private TaxiRide taxiRide;

    public RideCity() {
        // needed by ORMLite and Gson
    }

    /**
     * The row key: the id of the ride this city belongs to, or 0 before setTaxiRide.
     */
    public long getRideId() {
        return rideId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Links the city to its ride and takes the ride's id as the row key, so the ride's id must be
     * set first.
     */
    public void setTaxiRide(TaxiRide taxiRide) {
        this.taxiRide = taxiRide;
        if (taxiRide != null) {
            // Example: ride 7 in city 3 gives rideId 7 and id 3; a ride whose id is still 0 gives
            // key 0, and a later change of the ride's id is not followed.
            this.rideId = taxiRide.getId();
        }
    }
}
