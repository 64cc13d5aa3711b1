/*
 * Carries the fields of a check-in request as Gson parses them from JSON, with no database
 * mapping. It mirrors the passenger and train fields of Checkin but uses other JSON keys for the
 * train stations and adds an event id. A body shaped for Checkin therefore leaves the train
 * stations here unset.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckinRequest {
	/**
	 * Only this field is named exactly like its JSON key; its getter and setter still use
	 * FullNumber.
	 */
	@SerializedName("full_number")
	@Expose(serialize = false)
	private String full_number;

	@SerializedName("arrive_time")
	@Expose(serialize = false)
	private long arriveTimePassenger;

	@SerializedName("arrive_station")
	@Expose(serialize = false)
	private String arriveStationPassenger;

	/**
	 * A missing depart_time key leaves the primitive at 0, which cannot be told apart from a zero
	 * that was sent.
	 */
	@SerializedName("depart_time")
	@Expose(serialize = false)
	private long departTimePassenger;

	@SerializedName("depart_station")
	@Expose(serialize = false)
	private String departStationPassenger;

	/**
	 * Train end stations arrive under the short keys to and from, where Checkin expects
	 * train_arrive_station and train_depart_station.
	 */
	@SerializedName("to")
	@Expose(serialize = false)
	private String arriveStationTrain;

	@SerializedName("from")
	@Expose(serialize = false)
	private String departStationTrain;

	@SerializedName("target")
	@Expose(serialize = false)
	private String target;
	
	/**
	 * Has no counterpart in Checkin; it stays 0 when the JSON lacks event_id.
	 */
	@SerializedName("event_id")
	@Expose(serialize = false)
	private long eventId;

	public String getFullNumber() {
		return full_number;
	}

	public void setFullNumber(String full_number) {
		this.full_number = full_number;
	}

	public long getDepartTimePassenger() {
		return departTimePassenger;
	}

	public void setDepartTimePassenger(long departTimePassenger) {
		this.departTimePassenger = departTimePassenger;
	}

	public String getDepartStationPassenger() {
		return departStationPassenger;
	}

	public void setDepartStationPassenger(String departStationPassenger) {
		this.departStationPassenger = departStationPassenger;
	}

	public String getDepartStationTrain() {
		return departStationTrain;
	}

	public void setDepartStationTrain(String departStationTrain) {
		this.departStationTrain = departStationTrain;
	}

	public long getArriveTimePassenger() {
		return arriveTimePassenger;
	}

	public void setArriveTimePassenger(long arriveTimePassenger) {
		this.arriveTimePassenger = arriveTimePassenger;
	}

	public String getArriveStationPassenger() {
		return arriveStationPassenger;
	}

	public void setArriveStationPassenger(String arriveStationPassenger) {
		this.arriveStationPassenger = arriveStationPassenger;
	}

	public String getArriveStationTrain() {
		return arriveStationTrain;
	}

	public void setArriveStationTrain(String arriveStationTrain) {
		this.arriveStationTrain = arriveStationTrain;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

}
