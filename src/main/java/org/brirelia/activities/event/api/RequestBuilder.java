/*
 * Builder for an EventCheckin: each setter stores one value and returns the builder so calls can
 * be chained, and build() copies the stored values into a new EventCheckin.
 */
package org.brirelia.activities.event.api;

public class RequestBuilder {
	private int eventId;
	private int venueId;
	private String message;
	private String about;
	private String interests;
	private int appId;
	
	private EventCheckin eventCheckin;
	
	public RequestBuilder setEventId(int eventId) {
		this.eventId = eventId;
		return this;
	}
	
	public RequestBuilder setVenueId(int venueId) {
		this.venueId = venueId;
		return this;
	}
	
	public RequestBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	public RequestBuilder setAbout(String about) {
		this.about = about;
		return this;
	}
	
	public RequestBuilder setInterests(String interests) {
		this.interests = interests;
		return this;
	}
	
	public RequestBuilder setAppId(int appId) {
		this.appId = appId;
		return this;
	}
	
	public EventCheckin build() {
		eventCheckin = new EventCheckin();

        // An eventId of 0, the default when setEventId was never called, is treated as unset, so
        // the EventCheckin keeps its own default; every other value, including null or 0, is
        // copied as is.
        if (eventId != 0)
            eventCheckin.setEventId(eventId);

		eventCheckin.setVenueId(venueId);
		eventCheckin.setAbout(about);
		eventCheckin.setMessage(message);
		eventCheckin.setInterst(interests);
		eventCheckin.setAppId(appId);
		return eventCheckin;
	}
}
