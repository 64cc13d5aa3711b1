/*
 * Holds one seat request of a trip offer as the server sends it and as it is stored in
 * table_trip_offer_requests. Every field is read-only towards the server, and only the status can
 * be changed locally.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user's request for seats in a trip offer. The status is the ordinal of STATUS: 0 while the
 * owner has not decided, 1 once confirmed.
 */
@DatabaseTable(tableName = "table_trip_offer_requests")
public class TripOfferRequest implements Serializable {

	private static final long serialVersionUID = -6613457286349327165L;

	/**
	 * Order matters: the server status is the ordinal.
	 */
	public enum STATUS {
		NOT_CONCIDERED, CONFIRMED
	}

	@Expose(serialize = false)
	@SerializedName("request_id")
	@DatabaseField(id = true, columnName = "request_id")
	private int request_id;

	/**
	 * Kept as a plain int: STATUS.values()[status] gives the enum, so 1 maps to CONFIRMED, and a
	 * value of 2 or more has no STATUS.
	 */
	@Expose(serialize = false)
	@SerializedName("status")
	@DatabaseField(columnName = "status")
	private int status;

	@Expose(serialize = false)
	@SerializedName("seats")
	@DatabaseField(columnName = "seats")
	private int seats;

	/**
	 * Loading a request also loads its People row.
	 */
	@Expose(serialize = false)
	@SerializedName("user")
	@DatabaseField(columnName = "user", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private People user;

	public int getRequest_id() {
		return request_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSeats() {
		return seats;
	}

	public People getUser() {
		return user;
	}

}
