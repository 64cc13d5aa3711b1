/*
 * Holds one user's current and previous position, each as latitude, longitude and timestamp
 * strings, plus a user id. Gson maps the six position fields to the JSON keys named in their
 * SerializedName annotations. Values are kept as raw strings with no parsing or checking, and each
 * setter overwrites only its own field, so moving the current position into the previous slots is
 * left to callers.
 */
package org.brirelia.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLocation implements Serializable {

    /**
     * Fixed so Java serialization does not compute its own id from the class shape; changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 3365382650970804308L;
    @SerializedName("pos_lat_crnt")
    private String currentLatPos;
    @SerializedName("pos_lng_crnt")
    private String currentLngPos;
    @SerializedName("pos_date_crnt")
    private String currentTimestamp;
    @SerializedName("pos_lat_last")
    private String previousLatPos;
    @SerializedName("pos_lng_last")
    private String previousLngPos;
    @SerializedName("pos_date_last")
    private String previousTimestamp;
    /**
     * Has no SerializedName annotation, so Gson reads and writes it under the key "userId".
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentLatPos() {
        return currentLatPos;
    }

    public void setCurrentLatPos(String currentLatPos) {
        this.currentLatPos = currentLatPos;
    }

    public String getCurrentLngPos() {
        return currentLngPos;
    }

    public void setCurrentLngPos(String currentLngPos) {
        this.currentLngPos = currentLngPos;
    }

    public String getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(String currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public String getPreviousLatPos() {
        return previousLatPos;
    }

    public void setPreviousLatPos(String previousLatPos) {
        this.previousLatPos = previousLatPos;
    }

    public String getPreviousLngPos() {
        return previousLngPos;
    }

    public void setPreviousLngPos(String previousLngPos) {
        this.previousLngPos = previousLngPos;
    }

    public String getPreviousTimestamp() {
        return previousTimestamp;
    }

    public void setPreviousTimestamp(String previousTimestamp) {
        this.previousTimestamp = previousTimestamp;
    }
}
