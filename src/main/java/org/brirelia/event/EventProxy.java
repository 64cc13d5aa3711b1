/*
 * Keeps event screen state in one object that passes NAME to the Proxy base: the full event list,
 * the open event, its passengers and the last search results. getEventListByType builds per-tab
 * lists from the full list by testing each event's mine, friend or recommended flag, then sorting
 * the result. Setters store the given list references as they are, so later changes to those lists
 * show through.
 */
package org.brirelia.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.domain.Passenger;
import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class EventProxy extends Proxy {

	public static final String NAME = "event.proxy";

	private List<Passenger> passengerList;
	private Event openEvent;
	private List<Event> eventList;
	
	@Deprecated
	private List<Event> lastSearchEvent;
	
	private List<Event> lastFoundedEvent;

	public EventProxy() {
		super(EventProxy.NAME);
	}

	public List<Event> getAllEventList() {
		return eventList;
	}

	/**
	 * Replaces the full event list that getEventListByType reads.
	 */
	public void setAllEventList(List<Event> eventList) {
		this.eventList = eventList;
	}

	@Deprecated
	public List<Event> getLastSearchEvent() {
		return lastSearchEvent;
	}

	@Deprecated
	public void setLastSearchEvent(List<Event> lastSearchEvent) {
		this.lastSearchEvent = lastSearchEvent;
	}
	
	/**
	 * Always returns a new list, empty when no events are loaded. MY_EVENT returns the events
	 * marked as mine sorted descending; the other two types are filtered and sorted ascending.
	 */
	public List<Event> getEventListByType(EventType eventType) {
		List<Event> result = null;
		
		// With no list loaded the filters are skipped, so they never iterate a null eventList.
		if (eventList == null) {
			result = new ArrayList<Event>();
		} else {

			// For each of the three types this copy is replaced by the filtered list built below.
			result = new ArrayList<Event>(eventList);
			switch (eventType) {
			case FRIENDS_EVENT:
				result = getFriendsEvent();
				Collections.sort(result, Event.getComparatorAsc());
				break;
			case MY_EVENT:
				result = getMyEvent();
				Collections.sort(result, Event.getComparatorDesc());
				break;
			case RECOMMENDED_EVENT:
				result = getRecommendedEvent();
				Collections.sort(result, Event.getComparatorAsc());
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Each filter walks eventList in order, logs the flag it tests and keeps matching events; an
	 * event with several flags set appears in each matching list.
	 */
	private List<Event> getRecommendedEvent() {
		List<Event> result = new ArrayList<Event>();
		
		for (Event e : eventList) {
			L.d("event: " + e.isRecommended());
			if(e.isRecommended()) result.add(e);
		}
		
		return result;
	}
	
	private List<Event> getMyEvent() {
		List<Event> result = new ArrayList<Event>();
		
		for (Event e : eventList) {
			L.d("event: " + e.isMy() + " : " + e.getName());
			if(e.isMy()) result.add(e);
		}
		
		return result;
	}
	
	private List<Event> getFriendsEvent() {
		List<Event> result = new ArrayList<Event>();
		
		for (Event e : eventList) {
			L.d("event: " + e.isFriend());
			if(e.isFriend()) result.add(e);
		}
		
		return result;
	}

	public List<Passenger> getPassengerList() {
		return passengerList;
	}

	public void setPassengerList(List<Passenger> passengerList) {
		this.passengerList = passengerList;
	}

	public Event getOpenEvent() {
		return openEvent;
	}

	public void setOpenEvent(Event openEvent) {
		this.openEvent = openEvent;
	}
	
	public List<Event> getLastFoundedEvent() {
        return lastFoundedEvent;
    }

    public void setLastFoundedEvent(List<Event> lastFoundedEvent) {
        this.lastFoundedEvent = lastFoundedEvent;
    }

    /**
     * Requires openEvent to be set; copies five fields from the given event into it and leaves its
     * other fields unchanged.
     */
    @Deprecated
	public void updateCurrecntEvent(Event event) {
		openEvent.setShortDescription(event.getShortDescription());
		openEvent.setDescription(event.getDescription());
		openEvent.setLogoBigUrl(event.getLogoBigUrl());
		openEvent.setTotalPeople(event.getTotalPeople());
		openEvent.setSchedule(event.getSchedule());
	}

}
