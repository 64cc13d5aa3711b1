package org.brirelia.tripplan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Transport item of trip plan.
 */
public class TripPlanTransport implements TripPlanSortType, ITripTaxi, Serializable {
    /**
     * Type code of transport items. It is the default for the type field and is replaced if the
     * JSON carries a type.
     */
    public static final int TRANSPORT_TRIP_TYPE = 3;

    /**
     *  Checkin id of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("checkin_id")
    private int checkin_id;

    /**
     *  Full number of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("full_number")
    private String full_number;

    /**
     *  Carriage of person at transport object.
     */
    @Expose(serialize = false)
    @SerializedName("carriage")
    private String carriage;

    /**
     *  Seat of person at transport object.
     */
    @Expose(serialize = false)
    @SerializedName("seat")
    private String seat;

    /**
     *  Departure place of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("from")
    private String from;

    /**
     *  Arrival place of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("to")
    private String to;

    /**
     *  Departure time of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("depart_time")
    private int depart_time;

    /**
     *  Arrival time of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("arrive_time")
    private int arrive_time;

    /**
     *  Departure station of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("depart_station")
    private String depart_station;

    /**
     *  Arrival station of transport object.
     */
    @Expose(serialize = false)
    @SerializedName("arrive_station")
    private String arrive_station;

    /**
     * Type of trip plan item.
     */
    @Expose(serialize = false)
    @SerializedName("type")
    private int type = TRANSPORT_TRIP_TYPE;

    /**
     * is before or after current transport
     */
    @Expose(serialize = false)
    @SerializedName("is_before")
    private int isBefore = -1;

    /**
     * Define status of trip plan item: completed or out of trip plan.
     */
    private boolean isAvailable = true;


    /**
     *  Taxi from taxi object
     */
    private TripPlanTaxi taxiFrom;

    /**
     *  Taxi to taxi object
     */
    private TripPlanTaxi taxiTo;

    /**
     *  Define taxi visibility
     */
    private boolean isTaxiVisible = false;

    @Override
    public int getCheckin_id() {
        return checkin_id;
    }

    public void setCheckin_id(int checkin_id) {
        this.checkin_id = checkin_id;
    }

    public String getFull_number() {
        return full_number;
    }

    public void setFull_number(String full_number) {
        this.full_number = full_number;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getDepart_time() {
        return depart_time;
    }

    public void setDepart_time(int depart_time) {
        this.depart_time = depart_time;
    }

    public int getArrive_time() {
        return arrive_time;
    }

    public void setArrive_time(int arrive_time) {
        this.arrive_time = arrive_time;
    }

    public String getDepart_station() {
        return depart_station;
    }

    public void setDepart_station(String depart_station) {
        this.depart_station = depart_station;
    }

    public String getArrive_station() {
        return arrive_station;
    }

    public void setArrive_station(String arrive_station) {
        this.arrive_station = arrive_station;
    }

    /**
     *  Get the type of tripplan item.
     * @return integer tripplan item type.
     */
    @Override
    public int getTripPlanType() {
        return type;
    }

    /**
     *  Check is this object available in trip plan or not.
     * @return is object available for user in trip plan.
     */
    @Override
    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     *  Set the item as available or not available in trip plan.
     * @param isAvailable
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    @Override
    public TripPlanTaxi getTaxiTo() {
        return taxiTo;
    }

    @Override
    public TripPlanTaxi getTaxiFrom() {
        return taxiFrom;
    }

    @Override
    public void setTaxiTo(TripPlanTaxi taxiTo) {
        this.taxiTo = taxiTo;
    }

    @Override
    public void setTaxiFrom(TripPlanTaxi taxiFrom) {
        this.taxiFrom = taxiFrom;
    }

    @Override
    public boolean isTaxiVisible() {
        return isTaxiVisible;
    }

    @Override
    public void setTripTaxiVisibility(boolean isVisible) {
        isTaxiVisible = isVisible;
    }

    /**
     * Returns -1 unless the server or setIsBefore has supplied a value.
     */
    public int getIsBefore() {
        return isBefore;
    }

    public void setIsBefore(int isBefore) {
        this.isBefore = isBefore;
    }
}
