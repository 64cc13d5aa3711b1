package org.brirelia.tripplan.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brirelia.UserPreferences;

/**
 * Taxi item of trip plan.
 */
public class TripPlanTaxi implements TripPlanSortType, Serializable {
    /**
     * Type code of taxi items. The type field has no SerializedName, so this value is never set
     * from JSON.
     */
    public static final int TAXI_TRIP_TYPE = 5;
    /**
     * checkin id
     */
    @Expose(serialize = false)
    @SerializedName("checkin_id")
    private int checkinId;

    /**
     * Time of taxi, in seconds.
     */
    @Expose(serialize = false)
    @SerializedName("time")
    private long localTime;

    /**
     * Name of taxi car
     */
    @Expose(serialize = false)
    @SerializedName("car")
    private String name;


    /**
     * status of the taxi
     */
    @Expose(serialize = false)
    @SerializedName("status")
    private int status;

    /**
     * Type of trip plan item.
     */
    private int type = TAXI_TRIP_TYPE;

    /**
     * Define status of trip plan item: completed or out of trip plan.
     */
    private boolean isAvailable = true;

    /**
     *  Define is display this object
     */
    private boolean isVisible = false;

    /**
     *  Define before or after direction of taxi
     */
    private int isBefore;

    /**
     *  Define parent item type
     */
    private int parentType;

    /**
     *  info of taxi
     */
    private String info;

    @Override
    public int getTripPlanType() {
        return type;
    }

    /**
     * Builds text such as "05 Mar 14:30, Car - Active". The info field is not used here; the text
     * is rebuilt on each call.
     */
    public String getInfo() {
        String taxiInfo = "";

        // Uses the locale from user preferences, so month names follow the user setting. This runs
        // in the device's default time zone.
        SimpleDateFormat f = new SimpleDateFormat("dd MMM HH:mm", UserPreferences.getLocale());

        // Example: 1700000000 seconds becomes 1700000000000 ms. The 1000L keeps the multiplication
        // in long.
        Date date = new Date(localTime * 1000L);  // *1000 is to convert seconds to milliseconds
        taxiInfo += f.format(date);  // HH for 0-23

        String statusString = "";
        // Status 0 shows Cancel, 1 Active, 2 Finish. Any other value leaves the status text empty,
        // giving "…, Car - ".
        switch (status) {
            case 0 :
                statusString = "Cancel";
                break;
            case 1 :
                statusString = "Active";
                break;
            case 2 :
                statusString = "Finish";
                break;
        }
        taxiInfo += ", Car - " + statusString;

        return taxiInfo;
    }

    public String getName() {
        return name;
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

    /**
     *  Check visibility of taxi
     * @return is taxi visible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     *  Set visibility of taxi
     * @param isVisible - boolean is visible or not
     */
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Takes seconds as an int, so values stop at the year 2038; the field itself is a long.
     */
    public void setTime(int time) {
        localTime = time;
    }

    public long getTime() {
        return localTime;
    }

    public int getStatus() {
        return status;
    }

    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public int getIsBefore() {
        return isBefore;
    }

    public void setIsBefore(int isBefore) {
        this.isBefore = isBefore;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCheckinId(int checkinId) {
        this.checkinId = checkinId;
    }
}
