/*
 * Maps a feed item's activity object to four fields filled by Gson. It has getters only, so its
 * values come from parsing.
 */
package org.brirelia.feed.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a feed entry is about (the "activity" object of a Feed): the event, train, flight or hotel
 * the user checked in to or bought a ticket for, as {id, title, address, date_start}, with
 * date_start in seconds.
 */
public class Action {

    @Expose(serialize = true)
    @SerializedName("id")
    private long id;

    @Expose(serialize = true)
    @SerializedName("title")
    private String title;

    @Expose(serialize = true)
    @SerializedName("address")
    private String address;

    /**
     * Multiply by 1000 before building a java.util.Date; a missing key leaves 0.
     */
    @Expose(serialize = true)
    @SerializedName("date_start")
    private long dateStart;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public long getDateStart() {
        return dateStart;
    }
}
