/*
 * Holds one train's route, station, timing, counters and ticket-session data as plain settable
 * fields, plus a list of vehicle classes built up with addVehicleClass. Two methods read that
 * list: getVehicleClassSeats totals seats per class enum, and getVehicleByClass collects the
 * vehicles of one class. Neither reads any of the other fields, so the scalar setters and the list
 * can be filled in any order.
 */
package org.brirelia.train;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.brirelia.tickets.Vehicle;
import org.brirelia.tickets.VehicleClass;

/**
 * Entity for Train
 * 
 */
public class Train {

	private String mNumber;
	private int mCheckinId;
	private String mFrom;
	private String mTo;
	private String mDepartStation;
	private String mArriveStation;
	private long mDepartTime; // timestamp
	private long mArriveTime; // timestamp
	private int mFriendsCount;
	private int mTotalPeople;
	private int mTaxiGroupsCount;
	private int mEventsCount;
	private int mFreeTicketsCount;
	private int mChatUsersCount;

	/**
	 * Append-only through addVehicleClass and never cleared, so several entries may carry the same
	 * class enum; readers must merge or filter them rather than assume one entry per class.
	 */
	private ArrayList<VehicleClass> mVehiclesClasses = new ArrayList<VehicleClass>();

	private String mTicketsSessionId;
	/**
	 * Set on its own through freeTicketsAvailable and not derived from mFreeTicketsCount, so the
	 * flag and the count can disagree.
	 */
	private boolean mHasFreeTickets;

	public void setNumber(String trainNumber) {
		this.mNumber = trainNumber;
	}

	public String getNumber() {
		return this.mNumber;
	}

	public void setCheckinId(int checkinId) {
		this.mCheckinId = checkinId;
	}

	public int getCheckinId() {
		return this.mCheckinId;
	}

	public void setFrom(String from) {
		this.mFrom = from;
	}

	public String getFrom() {
		return this.mFrom;
	}

	public void setTo(String to) {
		this.mTo = to;
	}

	public String getTo() {
		return this.mTo;
	}

	public void setDepartStation(String departStation) {
		this.mDepartStation = departStation;
	}

	public String getDepartStation() {
		return this.mDepartStation;
	}

	public void setArriveStation(String arriveStation) {
		this.mArriveStation = arriveStation;
	}

	public String getArriveStation() {
		return this.mArriveStation;
	}

	public void setDepartTime(long departTime) {
		this.mDepartTime = departTime;
	}

	public long getDepartTime() {
		return this.mDepartTime;
	}

	public void setArriveTime(long arriveTime) {
		this.mArriveTime = arriveTime;
	}

	public long getArriveTime() {
		return this.mArriveTime;
	}

	public void setFriendsCount(int friendsCount) {
		this.mFriendsCount = friendsCount;
	}

	public int getFriendsCount() {
		return this.mFriendsCount;
	}

	public void setTotalPeople(int totalPeople) {
		this.mTotalPeople = totalPeople;
	}

	public int getTotalPeople() {
		return this.mTotalPeople;
	}

	public void setTaxiGroupCount(int taxiGroupCount) {
		this.mTaxiGroupsCount = taxiGroupCount;
	}

	/**
	 * Returns the value stored by setTaxiGroupCount; the getter's name differs from the setter's.
	 */
	public int getTraxiGroupCount() {
		return this.mTaxiGroupsCount;
	}

	public void setEventsCount(int eventsCount) {
		this.mEventsCount = eventsCount;
	}

	public int getEventsCount() {
		return this.mEventsCount;
	}

	public void setFreeTicketsCount(int freeTicketsCount) {
		this.mFreeTicketsCount = freeTicketsCount;
	}

	public int getFreeTicketsCount() {
		return this.mFreeTicketsCount;
	}

	/**
	 * Setter for the free-tickets flag, despite not being named like one.
	 */
	public void freeTicketsAvailable(boolean free) {
		this.mHasFreeTickets = free;
	}

	public boolean hasFreeTickets() {
		return this.mHasFreeTickets;
	}

	public void setChatUsersCount(int chatUsersCount) {
		this.mChatUsersCount = chatUsersCount;
	}

	public int getChatUsersCount() {
		return this.mChatUsersCount;
	}

	public void addVehicleClass(VehicleClass vehicleClass) {
		this.mVehiclesClasses.add(vehicleClass);
	}

	/**
	 * Sums seat counts per class enum across every list entry, so duplicate classes merge: entries
	 * SECOND with 10 seats and SECOND with 5 seats give SECOND mapped to 15. Classes with no entry
	 * are absent from the map rather than mapped to zero, and an empty list gives an empty map. A
	 * new map is built on each call.
	 */
	public Map<VehicleClassEnum, Integer> getVehicleClassSeats() {
		Map<VehicleClassEnum, Integer> results = new HashMap<VehicleClassEnum, Integer>();

		for (VehicleClass vehicleClass : this.mVehiclesClasses) {
			if (results.containsKey(vehicleClass.getVehicleClass())) {
				Integer seatsCount = results.get(vehicleClass.getVehicleClass());
				results.put(vehicleClass.getVehicleClass(), vehicleClass.getSeatsCount() + seatsCount);
			} else {
				results.put(vehicleClass.getVehicleClass(), vehicleClass.getSeatsCount());
			}
		}

		return results;
	}

	/**
	 * Matches by enum identity, which is valid because enum constants are singletons. Results keep
	 * list order, and an empty list comes back when no entry matches.
	 */
	public ArrayList<Vehicle> getVehicleByClass(Train.VehicleClassEnum enumClass) {
		ArrayList<Vehicle> results = new ArrayList<Vehicle>();

		for (VehicleClass vehicleClass : this.mVehiclesClasses) {
			if (vehicleClass.getVehicleClass() == enumClass) {
				for (Vehicle vehicle : vehicleClass.getAllVehicles()) {
					// Writes the class's cost onto each shared Vehicle object, so calling this
					// method also changes vehicles still held in the class entries.
					vehicle.setCost(vehicleClass.getCost());
					results.add(vehicle);
				}
			}
		}

		return results;
	}

	public void setTicketsSessionId(String ticketsSessionId) {
		this.mTicketsSessionId = ticketsSessionId;
	}

	public String getTicketsSessionId() {
		return this.mTicketsSessionId;
	}

	@Override
	public String toString() {
		return "Train [mNumber=" + mNumber + ", mCheckinId=" + mCheckinId + ", mFrom=" + mFrom + ", mTo=" + mTo + ", mDepartStation=" + mDepartStation + ", mArriveStation=" + mArriveStation
				+ ", mDepartTime=" + mDepartTime + ", mArriveTime=" + mArriveTime + ", mFriendsCount=" + mFriendsCount + ", mTotalPeople=" + mTotalPeople + ", mTaxiGroupsCount="
				+ mTaxiGroupsCount + ", mEventsCount=" + mEventsCount + ", mFreeTicketsCount=" + mFreeTicketsCount + ", mChatUsersCount=" + mChatUsersCount + ", mVehiclesClasses="
				+ mVehiclesClasses + ", mTicketsSessionId=" + mTicketsSessionId + ", mHasFreeTickets=" + mHasFreeTickets + "]";
	}

	/**
	 * Keys of the seat map and the filter argument for getVehicleByClass.
	 */
	public static enum VehicleClassEnum {
		FIRST, 
		SECOND, 
		THIRD, 
		RESERVED, 
		NON_RESERVED, 
		COMFORTABLE,
	}

	public static enum VehicleSubClassEnum {
		FIRST, 
		SECOND, 
		THIRD, 
		ZERO,
	}
}
