/*
 * The setters fill the fields and Gson alone reads them. The boxed eventId stays null unless
 * setEventId is called, whereas venueId and appId are primitives and are always written, as 0 when
 * never set.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the event check-in POST, built by RequestBuilder and written with a plain Gson. Null
 * fields are left out, so an event id that was never set (venue check-in) and a message that was
 * never set are not sent. The text keys are those the people list returns in "event_checkin".
 */
public class EventCheckin {

    @SerializedName("event_id")
    private Integer eventId;

    @SerializedName("venue_id")
    private int venueId;

    @SerializedName("checkin_text")
    private String about;

    @SerializedName("message")
    private String message;

    @SerializedName("interest")
    private String interest;

    @SerializedName("appId")
    private int appId;

    /**
     * The int is boxed into eventId, so calling this, even with 0, puts event_id into the body.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Fills the "interest" key.
     */
    public void setInterst(String interest) {
        this.interest = interest;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
