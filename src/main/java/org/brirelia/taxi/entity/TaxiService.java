/*
 * Describes one taxi carrier as it moves between the carriers JSON, the local ORMLite table and
 * the order screen. Gson fills the fields through their SerializedName keys and ORMLite maps the
 * same fields to columns, both keyed by the names in TaxiServiceDbContract. So one object is
 * parsed from the network, saved and read back without any conversion step. The no-argument
 * constructor and plain setters are what both libraries use to build instances.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.taxi.utility.contract.TaxiServiceDbContract;

/**
 * A taxi service (carrier) of a city, read by plain Gson from the "collection" of the carriers
 * request or built from the bundled asset databases. _id is the local row key and id the server's
 * carrier id, so the same carrier can have a row for each city it serves.
 */
@DatabaseTable(tableName = TaxiServiceDbContract.DB_NAME)
public class TaxiService implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local row key that ORMLite fills in on insert; no accessor is defined, so the code works
     * with id instead.
     */
    @DatabaseField(generatedId = true, columnName = TaxiServiceDbContract._ID)
    private int _id;

    /**
     * Server carrier id; OrderTaxiFragment sends these ids to the price calculation and matches
     * each PriceOfRide against it, so it must equal the id the calculate answer carries.
     */
    @SerializedName(TaxiServiceDbContract.ID)
    @DatabaseField(columnName = TaxiServiceDbContract.ID)
    private int id;

    @SerializedName(TaxiServiceDbContract.NAME)
    @DatabaseField(columnName = TaxiServiceDbContract.NAME)
    private String taxiServiceName;

    @SerializedName(TaxiServiceDbContract.CITY_ID)
    @DatabaseField(columnName = TaxiServiceDbContract.CITY_ID)
    private long cityId;

    /**
     * Logo URL.
     */
    @SerializedName(TaxiServiceDbContract.COVER)
    @DatabaseField(columnName = TaxiServiceDbContract.COVER)
    private String cover;

    /**
     * Store page of the service's Android app.
     */
    @SerializedName(TaxiServiceDbContract.ANDROID_URL)
    @DatabaseField(columnName = TaxiServiceDbContract.ANDROID_URL)
    private String androidUrl;

    @SerializedName(TaxiServiceDbContract.MIN_COST)
    @DatabaseField(columnName = TaxiServiceDbContract.MIN_COST)
    private int minCost;

    /**
     * Average cost of a kilometre in town.
     */
    @SerializedName(TaxiServiceDbContract.AVG_COST)
    @DatabaseField(columnName = TaxiServiceDbContract.AVG_COST)
    private int costKmInTown;

    /**
     * DataType.SERIALIZABLE puts the whole array into one column as serialized bytes, so single
     * numbers cannot be searched for in SQL. The array is null when the JSON had no phones key.
     */
    @SerializedName(TaxiServiceDbContract.PHONES)
    @DatabaseField(columnName = TaxiServiceDbContract.PHONES, dataType = DataType.SERIALIZABLE)
    private String[] taxiServicePhoneNumber;

    /**
     * Lower-case city name the service was saved for.
     */
    @SerializedName(TaxiServiceDbContract.CITY)
    @DatabaseField(columnName = TaxiServiceDbContract.CITY)
    private String city;

    public TaxiService() {
        // needed by ORMLite and Gson
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaxiServiceName() {
        return taxiServiceName;
    }

    public void setTaxiServiceName(String taxiServiceName) {
        this.taxiServiceName = taxiServiceName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public int getMinCost() {
        return minCost;
    }

    public void setMinCost(int minCost) {
        this.minCost = minCost;
    }

    public int getCostKmInTown() {
        return costKmInTown;
    }

    public void setCostKmInTown(int costKmInTown) {
        this.costKmInTown = costKmInTown;
    }

    /**
     * Returns the stored array itself, so writing into it changes this carrier too.
     */
    public String[] getTaxiServicePhoneNumber() {
        return taxiServicePhoneNumber;
    }

    public void setTaxiServicePhoneNumber(String[] taxiServicePhoneNumber) {
        this.taxiServicePhoneNumber = taxiServicePhoneNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
