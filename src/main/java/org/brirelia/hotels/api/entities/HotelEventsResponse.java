/*
 * Wraps the event list of the hotel events reply for Gson and hands callers an empty list instead
 * of null, so they can loop without checks; the created list is kept in the field.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;

/**
 * The events that take place near a hotel during the stay.
 */
public class HotelEventsResponse {

	@Expose(serialize = false)
	@SerializedName("events")
	private List<Event> events;

	/**
	 * Never null; no "events" key gives an empty list.
	 */
	public List<Event> getEvents() {
		if (events == null) {
			events = new ArrayList<Event>();
		}
		return events;
	}

}
