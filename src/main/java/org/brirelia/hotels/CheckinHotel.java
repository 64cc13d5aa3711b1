/*
 * Carries one hotel stay in two directions: Gson fills it from server JSON through the annotated
 * fields, and build turns it into the JSONObject sent for a check-in. The fields are mutable, so a
 * caller sets the hotel, the dates and the display data before calling build. The id is only ever
 * read from JSON and never written by build.
 */
package org.brirelia.hotels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stay of a user at a hotel. It is read from the server (a guest's "checkin" in the profile and
 * the hotel people list, the user's check-ins at a hotel) and posted as the body of a hotel
 * check-in. The in and out dates are epoch seconds.
 */
public class CheckinHotel implements IRequest {

    /**
     * Stays 0 until a server answer carries checkin_id.
     */
    @Expose
    @SerializedName("checkin_id")
    private int id;

    @Expose
    @SerializedName("hotel_id")
    private long hotelId;

    @Expose
    @SerializedName("in_date")
    private long inDate;

    @Expose
    @SerializedName("out_date")
    private long outDate;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("stars")
    private float stars;

    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    @Expose
    @SerializedName("city")
    private String city;

    public CheckinHotel() {
    }

    /**
     * The check-in body: the server gives the id, so it is not sent.
     */
    @Override
    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("hotel_id", hotelId);
            json.put("in_date", inDate);
            json.put("out_date", outDate);
            // A null name goes out as an empty string, so the key is always present; photo_url and
            // city are left out entirely when they are null.
            json.put("name", name != null ? name : "");
            // Cast to double for JSONObject; 4.5f stays 4.5, while 3.7f goes out as
            // 3.700000047683716.
            json.put("stars", (double) stars);
            if (photoUrl != null) {
                json.put("photo_url", photoUrl);
            }
            if (city != null) {
                json.put("city", city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The server's id of this check-in, 0 while it is not known.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getHotelId() {
        return hotelId;
    }

    public void setHotelId(long hotelId) {
        this.hotelId = hotelId;
    }

    /**
     * Epoch seconds.
     */
    public long getInDate() {
        return inDate;
    }

    public void setInDate(long inDate) {
        this.inDate = inDate;
    }

    /**
     * Epoch seconds.
     */
    public long getOutDate() {
        return outDate;
    }

    public void setOutDate(long outDate) {
        this.outDate = outDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getStars() {
        return stars;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
