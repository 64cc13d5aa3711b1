/*
 * A trip found by a search and decoded by Gson: the train number, departure and arrival times, the
 * cities, the people on board and the free tickets. It implements ITransportType by always
 * reporting TRAIN, and ITransportSortType by turning each sort mode into a long key taken from the
 * two times. The travel-time text is built on first request from departTime and arriveTime and
 * then cached in timeToroad.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.transport.TransportUtils;
import org.brirelia.transport.api.WagonLight;
import org.brirelia.transport.fragments.ITransportSortType;
import org.brirelia.transport.fragments.ITransportType;

public class Transport implements ITransportType, ITransportSortType, Serializable {

	@SerializedName("full_number")
	@Expose(serialize = false)
	private String fullNumber;
	@SerializedName("depart_time")
	@Expose(serialize = false)
	private long departTime;
	@SerializedName("arrive_time")
	@Expose(serialize = false)
	private long arriveTime;
	@SerializedName("friends_count")
	@Expose(serialize = false)
	private int friendsCount;
	@SerializedName("total_peoples")
	@Expose(serialize = false)
	private int totalPeoples;
	@SerializedName("city_from")
	@Expose(serialize = false)
	private String cityFrom;
	@SerializedName("city_to")
	@Expose(serialize = false)
	private String cityTo;
	private String timeToroad;
	@SerializedName("free_tickets")
	@Expose(serialize = false)
	private ArrayList<WagonLight> listTickets;
	@SerializedName("people")
	@Expose(serialize = false)
	private ArrayList<People> listPeople;

	public ArrayList<People> getListPeople() {
		return listPeople;
	}

	/**
	 * A null argument leaves the current list untouched. A non-null list is copied into a new
	 * ArrayList, so later changes to the caller's list do not reach this object.
	 */
	public void setListPeople(List<People> listPeople) {
		if (listPeople != null) {
			this.listPeople = new ArrayList<People>(listPeople);
		}
	}

	/**
	 * Creates the list on the first add, so adding works even when the JSON had no "people" entry.
	 */
	public void addPeople(People people) {
		if (listPeople == null) {
			listPeople = new ArrayList<People>();
		}
		listPeople.add(people);
	}

	public int getTotalPeoples() {
		return totalPeoples;
	}

	public void setTotalPeoples(int totalPeoples) {
		this.totalPeoples = totalPeoples;
	}

	public long getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(long arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getFullNumber() {
		return fullNumber;
	}

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public String getCityFrom() {
		return cityFrom;
	}

	public void setCityFrom(String cityFrom) {
		this.cityFrom = cityFrom;
	}

	public String getCityTo() {
		return cityTo;
	}

	public void setCityTo(String cityTo) {
		this.cityTo = cityTo;
	}

	public ArrayList<WagonLight> getListTickets() {
		return listTickets;
	}

	/**
	 * Same rule as setListPeople: null is ignored and anything else is copied into a new list.
	 */
	public void setListTickets(List<WagonLight> listTickets) {
		if (listTickets != null) {
			this.listTickets = new ArrayList<WagonLight>(listTickets);
		}
	}

	public long getDepartTime() {
		return departTime;
	}

	public void setDepartTime(long departTime) {
		this.departTime = departTime;
	}

	/**
	 * Computed once from departTime and arriveTime and then cached. Changing either time later
	 * does not refresh the text unless setTimeToroad(null) is called first.
	 */
	public String getTimeToroad() {
		if (timeToroad == null) {
			timeToroad = TransportUtils.getTimeToRoad(departTime, arriveTime);
		}
		return timeToroad;
	}

	public void setTimeToroad(String timeToroad) {
		this.timeToroad = timeToroad;
	}

	/**
	 * Returns TRAIN for every Transport, and for every subclass that does not override it.
	 */
	@Override
	public TransportType getTransportType() {
		return TransportType.TRAIN;
	}

	/**
	 * ARRIVE and DEPART return the raw times, and TIMEINROAD returns their difference, so depart
	 * 1000 and arrive 4600 give 3600. Any other value, including null, fails every comparison and
	 * throws IllegalArgumentException.
	 */
	@Override
	public long getSortValue(TransportSortType type) {
		long result;
		if (type == TransportSortType.ARRIVE) {
			result = getArriveTime();
		} else if (type == TransportSortType.DEPART) {
			result = getDepartTime();
		} else if (type == TransportSortType.TIMEINROAD) {
			result = getArriveTime() - getDepartTime();
		} else {
			throw new IllegalArgumentException();
		}
		return result;
	}

}
