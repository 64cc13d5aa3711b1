/*
 * Stores one rider's profile and ride-specific data as a row linked to a TaxiRide, which reads
 * every row pointing at it as its passengers collection. Unlike Coordinates and RideCity, the key
 * is generated, so a ride can have any number of rider rows and one user can appear in rows of
 * different rides.
 */
package org.brirelia.taxi.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.taxi.utility.contract.CallTaxiDBContract;

/**
 * A rider of a taxi ride, read from the ride's "passengers" array by PassengerDeserializer. Rows
 * get a local generated id; passengerId is the rider's user id.
 */
@DatabaseTable(tableName = "ride_passenger")
public class Passenger implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by ORMLite when the row is created; it is 0 on a new or freshly parsed instance.
     */
    @DatabaseField(generatedId = true, columnName = CallTaxiDBContract.P_ID)
    private int id;

    /**
     * Text, like TaxiRide's ownerOnRide, which also holds a user id.
     */
    @DatabaseField(columnName = CallTaxiDBContract.PASSENGER_ID)
    private String passengerId;

    @DatabaseField(columnName = CallTaxiDBContract.RANK_PLUS)
    private int rankPlus;

    @DatabaseField(columnName = CallTaxiDBContract.RANK_MINUS)
    private int rankMinus;

    @DatabaseField(columnName = CallTaxiDBContract.FROM_ADDRESS)
    private String fromAddress;

    @DatabaseField(columnName = CallTaxiDBContract.AVATAR)
    private String avatarIcon;

    /**
     * 1 for the ride's owner, 0 for a rider who joined.
     */
    @DatabaseField(columnName = CallTaxiDBContract.IS_OWNER_ON_RIDE)
    private int isOwnerOnRide;

    @DatabaseField(columnName = CallTaxiDBContract.FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = CallTaxiDBContract.LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = CallTaxiDBContract.PASSENGER_PHONE_NUMBER)
    private String phoneNumber;

    @DatabaseField(columnName = CallTaxiDBContract.COMMENT)
    private String comment;

    /**
     * 1 when the rider shares the location with the group.
     */
    @DatabaseField(columnName = CallTaxiDBContract.SHOW_LOCATION)
    private short showLocation;

    /**
     * Device-only: true once the current user has rated this rider.
     */
    @DatabaseField(columnName = "is_rating")
    private boolean isRating;

    /**
     * Only the ride's id goes into TAXI_RIDE_ID; none of the ride's other fields are stored in
     * this table.
     */
    @DatabaseField(columnName = CallTaxiDBContract.TAXI_RIDE_ID, foreign = true)
    private TaxiRide taxiRide;

    public Passenger() {
        // needed by ORMLite
    }

    /**
     * The local row id (not the user id).
     */
    public int getId() {
        return id;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public int getRankPlus() {
        return rankPlus;
    }

    public void setRankPlus(int rankPlus) {
        this.rankPlus = rankPlus;
    }

    public int getRankMinus() {
        return rankMinus;
    }

    public void setRankMinus(int rankMinus) {
        this.rankMinus = rankMinus;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getAvatarIcon() {
        return avatarIcon;
    }

    public void setAvatarIcon(String avatarIcon) {
        this.avatarIcon = avatarIcon;
    }

    /**
     * Takes the 1 or 0 convention documented on the field; any other int is stored unchanged.
     */
    public void setIsOwnerOnRide(int isOwnerOnRide) {
        this.isOwnerOnRide = isOwnerOnRide;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public short getShowLocation() {
        return showLocation;
    }

    /**
     * The parameter is a short, so an int value needs a cast, for example (short) 1 to share the
     * location.
     */
    public void setShowLocation(short showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isRating() {
        return isRating;
    }

    /**
     * Sets the device-only rated flag kept in the is_rating column.
     */
    public void setIsRating(boolean isRating) {
        this.isRating = isRating;
    }

    public void setTaxiRide(TaxiRide taxiRide) {
        // Sets only the foreign link, not the row key, so the generated id stays and many
        // passengers can point at one ride; the ride's id must be set before this row is stored,
        // since that id is what gets written.
        this.taxiRide = taxiRide;
    }
}
