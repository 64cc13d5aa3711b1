/*
 * An air ticket record. ORMLite stores it in its own table, and Gson fills it from JSON. Every
 * field is marked @Expose(serialize = false), so a Gson instance that honours expose annotations
 * reads these fields from JSON but never writes them out. It implements IMyTicketType, the same
 * interface TrainTicket implements: it always reports the AIRPLANE transport type and uses the
 * database key as its ticket id.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.transport.fragments.IMyTicketType;
import org.brirelia.transport.fragments.ITransportType;

@DatabaseTable(tableName = "table_tickets_air_plane")
public class TicketAirPlane implements Serializable, IMyTicketType{
	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this key when the row is first created, so an instance that has not been
	 * saved yet holds 0.
	 */
	@Expose(serialize = false)
	@DatabaseField(generatedId = true)
	int id;

	@Expose(serialize = false)
	@DatabaseField(columnName = "index")
	@SerializedName("index")
	private int index;

	/**
	 * Like the other text fields below, this is kept exactly as it arrives in JSON, with no
	 * parsing or validation.
	 */
	@Expose(serialize = false)
	@DatabaseField(columnName = "locator")
	@SerializedName("locator")
	private String locator;
	

	@Expose(serialize = false)
	@DatabaseField(columnName = "reservation_id")
	@SerializedName("reservation_id")
	private String reservationId;

	@Expose(serialize = false)
	@DatabaseField(columnName = "status")
	@SerializedName("status")
	private String status;

	@Expose(serialize = false)
	@DatabaseField(columnName = "bookingdate")
	@SerializedName("bookingdate")
	private String bookingDate;

	/**
	 * The column name "departurecitytime" differs from the JSON key "departuretime", so any
	 * database query on this value must use the column name.
	 */
	@Expose(serialize = false)
	@DatabaseField(columnName = "departurecitytime")
	@SerializedName("departuretime")
	private String departureTime;

	@Expose(serialize = false)
	@DatabaseField(columnName = "arrivaltime")
	@SerializedName("arrivaltime")
	private String arrivalTime;

	@Expose(serialize = false)
	@DatabaseField(columnName = "departurecityname")
	@SerializedName("departurecityname")
	private String departureCityName;

	@Expose(serialize = false)
	@DatabaseField(columnName = "arrivalcityname")
	@SerializedName("arrivalcityname")
	private String arrivalCityName;

	/**
	 * Held as a float, so large or fractional amounts are subject to float rounding.
	 */
	@Expose(serialize = false)
	@DatabaseField(columnName = "price")
	@SerializedName("price")
	private float price;
	
	/**
	 * Persisted and read like the other fields, but toString leaves it out.
	 */
	@Expose(serialize = false)
	@DatabaseField(columnName = "transplantation")
	@SerializedName("transplantation")
	private String transplantation;

	public String getDepartureCityName() {
		return departureCityName;
	}

	public void setDepartureCityName(String departureCityName) {
		this.departureCityName = departureCityName;
	}

	public String getTransplantation() {
		return transplantation;
	}

	public void setTransplantation(String transplantation) {
		this.transplantation = transplantation;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLocator() {
		return locator;
	}

	public void setLocator(String locator) {
		this.locator = locator;
	}

	public String getReservationId() {
		return reservationId;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBookingDate() {
		return bookingDate;
	}

	public void setBookingDate(String bookingDate) {
		this.bookingDate = bookingDate;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getArrivalCityName() {
		return arrivalCityName;
	}

	public void setArrivalCityName(String arrivalCityName) {
		this.arrivalCityName = arrivalCityName;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	@Override
	public String toString() {
		// Lists every persisted field except transplantation. The id is the database key, so it
		// reads 0 for a ticket that has not been saved.
		return "TicketAirPlane [id=" + id + ", index=" + index + ", locator="
				+ locator + ", reservationId=" + reservationId + ", status="
				+ status + ", bookingDate=" + bookingDate
				+ ", departureCityName=" + departureCityName
				+ ", departureTime=" + departureTime + ", arrivalCityName="
				+ arrivalCityName + ", arrivalTime=" + arrivalTime
				+ ", price=" + price + "]";
	}

	@Override
	public ITransportType.TransportType getTransportType() {
		// This is a constant, so it does not depend on any field value.
		return ITransportType.TransportType.AIRPLANE;
	}

	@Override
	public int getTicketId() {
		// Returns the generated database key rather than the locator or the reservation id, so it
		// is 0 until the ticket has been saved.
		return id;
	}
	

}
