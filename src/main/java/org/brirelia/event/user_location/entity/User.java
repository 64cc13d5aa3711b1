/*
 * Holds one person's id, current coordinates and display details as Gson reads them from JSON
 * keyed by the SerializedName values. The coordinates have only getters, so they come from parsing
 * alone, while the other fields can also be set in code. There is only the default constructor, so
 * a key missing from the JSON leaves its field at null or 0.0.
 */
package org.brirelia.event.user_location.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A person's last known position on the event map, parsed with a plain Gson from
 * {user_id, pos_lat_crnt, pos_lng_crnt, first_name, last_name, avatar_url, company, position}.
 * The same Gson writes it into a marker's title and reads it back when the marker is tapped.
 */
public class User {

    @SerializedName("user_id")
    private String userId;

    /**
     * Latitude and longitude stay 0.0 when their keys are absent, so a missing position reads the
     * same as the point 0,0.
     */
    @SerializedName("pos_lat_crnt")
    private double posLatCrnt;

    @SerializedName("pos_lng_crnt")
    private double posLngCrnt;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("company")
    private String company;

    @SerializedName("position")
    private String position;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getPosLatCrnt() {
        return posLatCrnt;
    }

    public double getPosLngCrnt() {
        return posLngCrnt;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
