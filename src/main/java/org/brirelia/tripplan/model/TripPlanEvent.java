package org.brirelia.tripplan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Event item of trip plan.
 */
public class TripPlanEvent implements TripPlanSortType, ITripTaxi {
    /**
     * Type code of event items. It is also the default for the type field, so it holds when the
     * JSON has no type.
     */
    public static final int EVENT_TRIP_TYPE = 1;
    /**
     * id of event
     */
    @Expose(serialize = false)
    @SerializedName("event_id")
    private int event_id;

    /**
     * name of event.
     */
    @Expose(serialize = false)
    @SerializedName("name")
    private String name;

    /**
     * Time of event.
     */
    @Expose(serialize = false)
    @SerializedName("when")
    private int when;

    /**
     * City of event.
     */
    @Expose(serialize = false)
    @SerializedName("city")
    private String city;

    /**
     * Place of event.
     */
    @Expose(serialize = false)
    @SerializedName("where")
    private String where;

    /**
     * Address of event
     */
    @Expose(serialize = false)
    @SerializedName("address")
    private String address;


    /**
     * Small image of the trip plan
     */
    @Expose(serialize = false)
    @SerializedName("poster_small")
    private String poster_small;

    /**
     * Checkin id of the trip plan item
     */
    @Expose(serialize = false)
    @SerializedName("checkin_id")
    private int checkinId;

    /**
     * Type of trip plan item.
     */
    @Expose(serialize = false)
    @SerializedName("type")
    private int type = EVENT_TRIP_TYPE;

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

    /**
     *  Get the id of item at server database.
     * @return integer id.
     */
    public int getEvent_id() {
        return event_id;
    }

    /**
     *  Set the id of item.
     * @param event_id - integer value of id.
     */
    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    /**
     *  Get the name of event.
     * @return - string name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the event.
     * @param name - string the name of object.
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     *  Get the time of event.
     * @return integer time of event.
     */
    public int getWhen() {
        return when;
    }

    /**
     *  Set the time of event.
     * @param when - new time.
     */
    public void setWhen(int when) {
        this.when = when;
    }

    /**
     *  Get city of event.
     * @return - string value of city.
     */
    public String getCity() {
        return city;
    }

    /**
     *  Set the city of event.
     * @param city - string city of event.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     *  Get place of event.
     * @return - string value of place.
     */
    public String getWhere() {
        return where;
    }

    /**
     *  Set the place of event.
     * @param where - string place of event.
     */
    public void setWhere(String where) {
        this.where = where;
    }

    /**
     *  Get the address of event.
     * @return string address of event.
     */
    public String getAddress() {
        return address;
    }

    /**
     *  Set address of event.
     * @param address - new address of event.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Get the string small URL of event poster.
     * @return string value of poster URL.
     */
    public String getPoster_small() {
        return poster_small;
    }

    /**
     * Set the string small URL of event poster.
     * @param poster_small string value of poster URL.
     */
    public void setPoster_small(String poster_small) {
        this.poster_small = poster_small;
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

    @Override
    public int getCheckin_id() {
        return checkinId;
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

    public void setCheckinId(int checkinId) {
        this.checkinId = checkinId;
    }
}
