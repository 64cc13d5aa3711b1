/*
 * Holds one hotel of the trip plan as parsed by Gson, plus local state that the plan screen sets.
 * The JSON fields are marked @Expose(serialize = false), so a Gson that honours @Expose reads them
 * but never writes them back. Availability, the two taxis and taxi visibility carry no @Expose,
 * and such a Gson skips them in both directions. The overrides answer the trip plan sorting and
 * taxi interfaces, and Serializable lets the object travel in a Bundle or Intent.
 */
package org.brirelia.tripplan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Hotel item of trip plan.
 */
public class TripPlanHotel implements TripPlanSortType, ITripTaxi, Serializable {
    /**
     * Type code of hotel items. It is the default for the type field and is replaced if the JSON
     * carries a type.
     */
    public static final int HOTEL_TRIP_TYPE = 2;

    /**
     * Checkin id of the hotel booking.
     */
    @Expose(serialize = false)
    @SerializedName("checkin_id")
    private int checkin_id;

    /**
     * Id of the hotel.
     */
    @Expose(serialize = false)
    @SerializedName("hotel_id")
    private int hotel_id;

    /**
     * Name of the hotel.
     */
    @Expose(serialize = false)
    @SerializedName("name")
    private String name;

    /**
     * City of the hotel; the server sends "unknown" when it has none.
     */
    @Expose(serialize = false)
    @SerializedName("city")
    private String city;

    /**
     * Check-in time, epoch seconds.
     */
    @Expose(serialize = false)
    @SerializedName("in_date")
    private int in_date;

    /**
     * Check-out time, epoch seconds.
     */
    @Expose(serialize = false)
    @SerializedName("out_date")
    private int out_date;

    /**
     * Rating (rate key) of the booked room.
     */
    @Expose(serialize = false)
    @SerializedName("rating")
    private String rating;

    /**
     * Type of trip plan item.
     */
    @Expose(serialize = false)
    @SerializedName("type")
    private int type = HOTEL_TRIP_TYPE;

    /**
     * Define status of trip plan item: completed or out of trip plan.
     */
    private boolean isAvailable = true;

    /**
     *  Taxi from hotel object
     */
    private TripPlanTaxi taxiFrom;

    /**
     *  Taxi to hotel object
     */
    private TripPlanTaxi taxiTo;

    /**
     *  Define taxi visibility
     */
    private boolean isTaxiVisible = false;

    /**
     * Overrides an interface method, so callers that hold the item only through one of its
     * interfaces can still read the checkin id.
     */
    @Override
    public int getCheckin_id() {
        return checkin_id;
    }

    public void setCheckin_id(int checkin_id) {
        this.checkin_id = checkin_id;
    }

    public int getHotel_id() {
        return hotel_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Seconds, not milliseconds: multiply by 1000L before handing the value to Date or Calendar;
     * getOut_date uses the same unit.
     */
    public int getIn_date() {
        return in_date;
    }

    public int getOut_date() {
        return out_date;
    }

    public void setRating(String rating) {
        this.rating = rating;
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
        // Starts true and changes only through setIsAvailable in this class.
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
    public void setTaxiFrom(TripPlanTaxi taxiFrom) {
        // Both taxis start null and are set only through these setters, so getTaxiFrom and
        // getTaxiTo return null until then.
        this.taxiFrom = taxiFrom;
    }

    @Override
    public void setTaxiTo(TripPlanTaxi taxiTo) {
        this.taxiTo = taxiTo;
    }

    @Override
    public boolean isTaxiVisible() {
        return isTaxiVisible;
    }

    @Override
    public void setTripTaxiVisibility(boolean isVisible) {
        // Visibility starts false, so a new hotel item shows no taxi until this is called with
        // true.
        isTaxiVisible = isVisible;
    }
}
