/*
 * Central record of a taxi ride: the JSON classes fill it and read it, ORMLite stores it in
 * taxi_ride, and its coordinates, city and passengers sit in their own tables. Server fields and
 * device-only flags share one row. A ride must get its id before its coordinates and city are
 * linked, because they copy that id as their own key at link time.
 */
package org.brirelia.taxi.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

import org.brirelia.taxi.utility.contract.CallTaxiDBContract;

/**
 * A taxi ride (a group or single order). The id is the server's ride id. JSON is read by
 * TaxiRideDeserializer and written by the serializers in taxi/json.
 * <p>
 * Coordinates and city are stored in their own tables and keyed by the ride id (see their
 * setTaxiRide), so the ride refers to them by that id and loads them with the ride. Passengers
 * refer to the ride and come back as the "passengers" foreign collection, loaded with the ride.
 */
@DatabaseTable(tableName = "taxi_ride")
public class TaxiRide implements Serializable {

    /**
     * Kept fixed so that a field change alone does not make earlier serialized rides unreadable by
     * Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Assigned from the server, not generated, so two ride objects with the same id map to one
     * row; set it before storing and before linking coordinates or city.
     */
    @DatabaseField(id = true, columnName = CallTaxiDBContract.ID)
    private long id;

    /**
     * Read together with objType, which says what kind of object this id refers to.
     */
    @DatabaseField(columnName = CallTaxiDBContract.OBJ_ID)
    private long objId;

    /**
     * CallTaxiContract.EVENT_TAXI or TRAIN_TAXI.
     */
    @DatabaseField(columnName = CallTaxiDBContract.OBJ_TYPE)
    private short objType;

    /**
     * CallTaxiContract.TAXI_BEFORE (1) or TAXI_AFTER (0) the linked object.
     */
    @DatabaseField(columnName = CallTaxiDBContract.BEFORE_OBJ)
    private short beforeObj;

    /**
     * User id of the ride's owner.
     */
    @DatabaseField(columnName = CallTaxiDBContract.OWNER_OF_RIDE)
    private String ownerOnRide;

    /**
     * Readable addresses kept beside the Coordinates points; nothing in this class keeps the two
     * in step.
     */
    @DatabaseField(columnName = CallTaxiDBContract.RIDE_FROM_ADDRESS)
    private String addressStringFrom;

    @DatabaseField(columnName = CallTaxiDBContract.RIDE_TO_ADDRESS)
    private String addressStringTo;

    /**
     * Stored as given; it is not derived from the size of passengers.
     */
    @DatabaseField(columnName = CallTaxiDBContract.PASSENGER_COUNT)
    private int passengerCount;

    /**
     * Text, as the server sends it, so any currency or range format is kept.
     */
    @DatabaseField(columnName = CallTaxiDBContract.COST)
    private String cost;

    /**
     * "y-M-d".
     */
    @DatabaseField(columnName = CallTaxiDBContract.DATE)
    private String dateOfRide;

    /**
     * "HH:mm:ss".
     */
    @DatabaseField(columnName = CallTaxiDBContract.TIME_OF_RIDE)
    private String timeOfRide;

    /**
     * Ride time in epoch seconds.
     */
    @DatabaseField(columnName = CallTaxiDBContract.TIME)
    private long time;

    /**
     * Together with carIdentifier, the same two values doRideInfoRequest posts as
     * taxi_service_name and car_identifier.
     */
    @DatabaseField(columnName = CallTaxiDBContract.TAXI_SERVICE_NAME)
    private String taxiServiceName;

    @DatabaseField(columnName = CallTaxiDBContract.CAR_IDENTIFIER)
    private String carIdentifier;

    /**
     * One of the CallTaxiContract.TAXI_STATUS_* values.
     */
    @DatabaseField(columnName = CallTaxiDBContract.STATUS)
    private short status;

    /**
     * The ride's own number, separate from each Passenger's phoneNumber.
     */
    @DatabaseField(columnName = CallTaxiDBContract.PHONE_NUMBER)
    private String phoneNumber;

    /**
     * Device-only flag: CallTaxiContract.RIDE_INFO_SEND once the car info went to the server.
     */
    @DatabaseField(columnName = CallTaxiDBContract.IS_RIDE_INFO_SEND)
    private int isRideInfoSend;

    /**
     * Device-only flag: 1 hides the ride from the history list.
     */
    @DatabaseField(columnName = CallTaxiDBContract.IS_SAVE)
    private int isSave;

    /**
     * CallTaxiContract.GROUP_TAXI or INDIVIDUAL_TAXI.
     */
    @DatabaseField(columnName = CallTaxiDBContract.IS_GROUP_RIDE)
    private int isGroupRide;

    /**
     * CallTaxiContract.ORDER_ONLINE for rides ordered online through a taxi service.
     */
    @DatabaseField(columnName = CallTaxiDBContract.ORDER_TYPE)
    private int rideOrderType;

    @DatabaseField(columnName = CallTaxiDBContract.POKEMON_LEVEL)
    private int pokemonLevel;

    @DatabaseField(columnName = CallTaxiDBContract.POKEMON_TEAM)
    private String pokemonTeam;

    /**
     * Stored as the Coordinates key, which equals this ride's id; foreignAutoRefresh makes ORMLite
     * query the coordinates row whenever a ride is read, one extra query per ride.
     */
    @DatabaseField(columnName = CallTaxiDBContract.COORDINATES, foreign = true, foreignAutoRefresh = true)
    private Coordinates coordinates;

    /**
     * Stored as the RideCity key, the same ride id; auto-refresh adds another query per ride read,
     * and a ride with no city row keeps this null.
     */
    @DatabaseField(columnName = CallTaxiDBContract.CITY, foreign = true, foreignAutoRefresh = true)
    private RideCity city;

    /**
     * A plain list on a parsed ride, the passengers' rows on a ride read from the database.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Passenger> passengers;

    /**
     * ORMLite builds instances through this constructor and then sets the fields; passengers stays
     * null on a new ride until it is set or loaded.
     */
    public TaxiRide() {
        // needed by ORMLite
    }

    public long getId() {
        return id;
    }

    /**
     * Change the id before linking coordinates and city; they keep the id they copied at link
     * time.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public short getObjType() {
        return objType;
    }

    public void setObjType(short objType) {
        this.objType = objType;
    }

    public short getBeforeObj() {
        return beforeObj;
    }

    public void setBeforeObj(short beforeObj) {
        this.beforeObj = beforeObj;
    }

    public String getOwnerOnRide() {
        return ownerOnRide;
    }

    public void setOwnerOnRide(String ownerOnRide) {
        this.ownerOnRide = ownerOnRide;
    }

    public String getAddressStringFrom() {
        return addressStringFrom;
    }

    public void setAddressStringFrom(String addressStringFrom) {
        this.addressStringFrom = addressStringFrom;
    }

    public String getAddressStringTo() {
        return addressStringTo;
    }

    public void setAddressStringTo(String addressStringTo) {
        this.addressStringTo = addressStringTo;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDateOfRide() {
        return dateOfRide;
    }

    public void setDateOfRide(String dateOfRide) {
        this.dateOfRide = dateOfRide;
    }

    public String getTimeOfRide() {
        return timeOfRide;
    }

    public void setTimeOfRide(String timeOfRide) {
        this.timeOfRide = timeOfRide;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTaxiServiceName() {
        return taxiServiceName;
    }

    public void setTaxiServiceName(String taxiServiceName) {
        this.taxiServiceName = taxiServiceName;
    }

    public String getCarIdentifier() {
        return carIdentifier;
    }

    public void setCarIdentifier(String carIdentifier) {
        this.carIdentifier = carIdentifier;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getIsRideInfoSend() {
        return isRideInfoSend;
    }

    public void setIsRideInfoSend(int isRideInfoSend) {
        this.isRideInfoSend = isRideInfoSend;
    }

    public int getIsSave() {
        return isSave;
    }

    public int getIsGroupRide() {
        return isGroupRide;
    }

    public void setIsGroupRide(int isGroupRide) {
        this.isGroupRide = isGroupRide;
    }

    public int getRideOrderType() {
        return rideOrderType;
    }

    public void setRideOrderType(int rideOrderType) {
        this.rideOrderType = rideOrderType;
    }

    public int getPokemonLevel() {
        return pokemonLevel;
    }

    public void setPokemonLevel(int pokemonLevel) {
        this.pokemonLevel = pokemonLevel;
    }

    public String getPokemonTeam() {
        return pokemonTeam;
    }

    public void setPokemonTeam(String pokemonTeam) {
        this.pokemonTeam = pokemonTeam;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        // Links only this side; setTaxiRide must also be called on the coordinates so their key
        // and ride column match this ride's id.
        this.coordinates = coordinates;
    }

    public RideCity getCity() {
        return city;
    }

    public void setCity(RideCity city) {
        // Same rule as setCoordinates: the city needs setTaxiRide with this ride so its row key is
        // this ride's id.
        this.city = city;
    }

    /**
     * On a ride read from the database this is ORMLite's eager collection, filled at read time; on
     * a parsed ride it is whatever setPassengers received, possibly null.
     */
    public Collection<Passenger> getPassengers() {
        return passengers;
    }

    /**
     * Assigning a list writes no passenger rows; each Passenger is stored on its own, after its
     * setTaxiRide, to show up when the ride is loaded later.
     */
    public void setPassengers(Collection<Passenger> passengers) {
        this.passengers = passengers;
    }
}
