/*
 * Request body that Gson serializes for the trip plan by event call, holding the user and event
 * ids under user_id and event_id.
 */
package org.brirelia.tripplan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripPlanByEventRequest {
    @Expose(serialize = false)
    @SerializedName("user_id")
    private int userId;
    @Expose(serialize = false)
    @SerializedName("event_id")
    private int eventId;


    public void setEventId(final long eventId) {
        // Narrows to int: ids above 2,147,483,647 wrap, so 2,147,483,648 becomes -2,147,483,648.
        this.eventId = (int) eventId;
    }

    public void setUserId(final int userId) {
        this.userId = userId;
    }
}
