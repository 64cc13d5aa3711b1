/*
 * Carries a flight booking for Gson: the session id, the flight id and the passenger list, written
 * under the JSON keys session_id, flight_id and passengers.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AirPlaneBooking {
	
	@Expose(serialize = true)
	@SerializedName("session_id")
	private String session_id;
	
	@Expose(serialize = true)
	@SerializedName("flight_id")
	private String flight_id;
	
	/**
	 * The JSON key is plural although the field and its accessors are named passenger.
	 */
	@Expose(serialize = true)
	@SerializedName("passengers")
	private List<AirplanePassenger> passenger;
	
	
	public String getSessionId() {
		return session_id;
	}

	public void setSessionId(String session_id) {
		this.session_id  = session_id;
	}

	public String getFlightId() {
		return flight_id;
	}

	public void setFlightId(String flight_id) {
		this.flight_id  = flight_id;
	}

	public List<AirplanePassenger> getPassenger() {
		return passenger;
	}

	/**
	 * The list is stored by reference, so later changes by the caller appear when the booking is
	 * serialized.
	 */
	public void setPassenger(List<AirplanePassenger> passenger) {
		this.passenger = passenger;
	}
}
