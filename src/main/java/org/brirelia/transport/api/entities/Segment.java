/*
 * Describes one flight leg: where it departs and arrives at country, city, airport and terminal
 * level, when, and the carrier, flight number, aircraft, service class and fare. Gson fills the
 * same object from JSON inside Flight.Routes, and ORMLite stores it in table_segment. Each JSON
 * key equals its column name. Times stay as text here and Flight parses them. Each stored segment
 * links to one AirPlaneCheckin row and also keeps a plain checkin id.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "table_segment")
public class Segment implements Serializable  {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this on insert, so it stays 0 before create. With no SerializedName, its
	 * JSON key is the field name id.
	 */
	@DatabaseField(generatedId = true)
	@Expose(serialize = true)
	private int id;

	/**
	 * Position of the leg within its route as sent in JSON; nothing here sorts by it.
	 */
	@Expose(serialize = true)
	@SerializedName("index")
	@DatabaseField(columnName = "index")
	private int index;

	/**
	 * Departure location runs from broad to narrow (country, city, airport, terminal), mostly as
	 * name and code pairs.
	 */
	@Expose(serialize = true)
	@SerializedName("departure_country_name")
	@DatabaseField(columnName = "departure_country_name")
	private String departure_country_name;

	@Expose(serialize = true)
	@SerializedName("departure_country_code")
	@DatabaseField(columnName = "departure_country_code")
	private String departure_country_code;

	@Expose(serialize = true)
	@SerializedName("departure_city_name")
	@DatabaseField(columnName = "departure_city_name")
	private String departure_city_name;

	@Expose(serialize = true)
	@SerializedName("departure_city_code")
	@DatabaseField(columnName = "departure_city_code")
	private String departure_city_code;

	@Expose(serialize = true)
	@SerializedName("departure_airport_name")
	@DatabaseField(columnName = "departure_airport_name")
	private String departure_airport_name;

	@Expose(serialize = true)
	@SerializedName("departure_airport_code")
	@DatabaseField(columnName = "departure_airport_code")
	private String departure_airport_code;

	@Expose(serialize = true)
	@SerializedName("departure_terminal_name")
	@DatabaseField(columnName = "departure_terminal_name")
	private String departure_terminal_name;

	/**
	 * Kept as text; Flight parses it with the pattern dd.MM.yyyy HH:mm, and any other shape makes
	 * the derived times 0.
	 */
	@Expose(serialize = true)
	@SerializedName("departure_time")
	@DatabaseField(columnName = "departure_time")
	private String departure_time;

	/**
	 * Arrival location mirrors departure at every level.
	 */
	@Expose(serialize = true)
	@SerializedName("arrival_country_code")
	@DatabaseField(columnName = "arrival_country_code")
	private String arrival_country_code;

	@Expose(serialize = true)
	@SerializedName("arrival_country_name")
	@DatabaseField(columnName = "arrival_country_name")
	private String arrival_country_name;

	@Expose(serialize = true)
	@SerializedName("arrival_city_code")
	@DatabaseField(columnName = "arrival_city_code")
	private String arrival_city_code;

	@Expose(serialize = true)
	@SerializedName("arrival_city_name")
	@DatabaseField(columnName = "arrival_city_name")
	private String arrival_city_name;

	@Expose(serialize = true)
	@SerializedName("arrival_airport_code")
	@DatabaseField(columnName = "arrival_airport_code")
	private String arrival_airport_code;

	@Expose(serialize = true)
	@SerializedName("arrival_airport_name")
	@DatabaseField(columnName = "arrival_airport_name")
	private String arrival_airport_name;

	@Expose(serialize = true)
	@SerializedName("arrival_terminal_name")
	@DatabaseField(columnName = "arrival_terminal_name")
	private String arrival_terminal_name;

	/**
	 * Also text; Flight reads it from a route's last leg when sorting by arrival.
	 */
	@Expose(serialize = true)
	@SerializedName("arrival_time")
	@DatabaseField(columnName = "arrival_time")
	private String arrival_time;

	/**
	 * Carrier, flight number and aircraft details are stored and shown as received, with no
	 * checks.
	 */
	@Expose(serialize = true)
	@SerializedName("supplier")
	@DatabaseField(columnName = "supplier")
	private String supplier;

	@Expose(serialize = true)
	@SerializedName("flight_number")
	@DatabaseField(columnName = "flight_number")
	private String flight_number;

	@Expose(serialize = true)
	@SerializedName("aircraft_code")
	@DatabaseField(columnName = "aircraft_code")
	private String aircraft_code;

	@Expose(serialize = true)
	@SerializedName("aircraft_name")
	@DatabaseField(columnName = "aircraft_name")
	private String aircraft_name;

	/**
	 * Service class and fare code of the leg, stored as received.
	 */
	@Expose(serialize = true)
	@SerializedName("service_class_name")
	@DatabaseField(columnName = "service_class_name")
	private String service_class_name;

	@Expose(serialize = true)
	@SerializedName("service_class_code")
	@DatabaseField(columnName = "service_class_code")
	private String service_class_code;

	@Expose(serialize = true)
	@SerializedName("fare_code")
	@DatabaseField(columnName = "fare_code")
	private String fare_code;

	/**
	 * Uses the same JSON key, flight_id, as Flight's own id field, and is stored under that
	 * column.
	 */
	@Expose(serialize = true)
	@SerializedName("flight_id")
	@DatabaseField(columnName = "flight_id")
	private String flightId;

	/**
	 * Stored but not exposed to Gson, so callers fill it before saving; nothing here keeps it in
	 * step with airPlaneCheckin.
	 */
	@DatabaseField(columnName = "checkin_id")
	private int checkinId;
	
	/**
	 * ORMLite stores only the referenced row's id. foreignAutoRefresh loads the whole
	 * AirPlaneCheckin with an extra query each time a Segment is read. The field has a setter but
	 * no getter.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
		private AirPlaneCheckin airPlaneCheckin;

	
	/**
	 * Set this before the row is created, or the foreign id column is saved as null.
	 */
	public void setAirPlaneCheckin(AirPlaneCheckin airPlaneCheckin) {
		this.airPlaneCheckin = airPlaneCheckin;
	}
	
	public int getCheckinId() {
		return checkinId;
	}

	public void setCheckinId(int checkinId) {
		this.checkinId = checkinId;
	}
	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDeparture_country_name() {
		return departure_country_name;
	}

	public void setDeparture_country_name(String departure_country_name) {
		this.departure_country_name = departure_country_name;
	}

	public String getDeparture_country_code() {
		return departure_country_code;
	}

	public void setDeparture_country_code(String departure_country_code) {
		this.departure_country_code = departure_country_code;
	}

	public String getDeparture_city_name() {
		return departure_city_name;
	}

	public void setDeparture_city_name(String departure_city_name) {
		this.departure_city_name = departure_city_name;
	}

	public String getDeparture_city_code() {
		return departure_city_code;
	}

	public void setDeparture_city_code(String departure_city_code) {
		this.departure_city_code = departure_city_code;
	}

	public String getDeparture_airport_name() {
		return departure_airport_name;
	}

	public void setDeparture_airport_name(String departure_airport_name) {
		this.departure_airport_name = departure_airport_name;
	}

	public String getDeparture_airport_code() {
		return departure_airport_code;
	}

	public void setDeparture_airport_code(String departure_airport_code) {
		this.departure_airport_code = departure_airport_code;
	}

	public String getDeparture_terminal_name() {
		return departure_terminal_name;
	}

	public void setDeparture_terminal_name(String departure_terminal_name) {
		this.departure_terminal_name = departure_terminal_name;
	}

	/**
	 * Returns the raw text; the setter does not check it against the date pattern.
	 */
	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getArrival_country_code() {
		return arrival_country_code;
	}

	public void setArrival_country_code(String arrival_country_code) {
		this.arrival_country_code = arrival_country_code;
	}

	public String getArrival_country_name() {
		return arrival_country_name;
	}

	public void setArrival_country_name(String arrival_country_name) {
		this.arrival_country_name = arrival_country_name;
	}

	public String getArrival_city_code() {
		return arrival_city_code;
	}

	public void setArrival_city_code(String arrival_city_code) {
		this.arrival_city_code = arrival_city_code;
	}

	public String getArrival_city_name() {
		return arrival_city_name;
	}

	public void setArrival_city_name(String arrival_city_name) {
		this.arrival_city_name = arrival_city_name;
	}

	public String getArrival_airport_code() {
		return arrival_airport_code;
	}

	public void setArrival_airport_code(String arrival_airport_code) {
		this.arrival_airport_code = arrival_airport_code;
	}

	public String getArrival_airport_name() {
		return arrival_airport_name;
	}

	public void setArrival_airport_name(String arrival_airport_name) {
		this.arrival_airport_name = arrival_airport_name;
	}

	public String getArrival_terminal_name() {
		return arrival_terminal_name;
	}

	public void setArrival_terminal_name(String arrival_terminal_name) {
		this.arrival_terminal_name = arrival_terminal_name;
	}

	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getFlight_number() {
		return flight_number;
	}

	public void setFlight_number(String flight_number) {
		this.flight_number = flight_number;
	}

	public String getAircraft_code() {
		return aircraft_code;
	}

	public void setAircraft_code(String aircraft_code) {
		this.aircraft_code = aircraft_code;
	}

	public String getAircraft_name() {
		return aircraft_name;
	}

	public void setAircraft_name(String aircraft_name) {
		this.aircraft_name = aircraft_name;
	}

	public String getService_class_name() {
		return service_class_name;
	}

	public void setService_class_name(String service_class_name) {
		this.service_class_name = service_class_name;
	}

	public String getService_class_code() {
		return service_class_code;
	}

	public void setService_class_code(String service_class_code) {
		this.service_class_code = service_class_code;
	}

	public String getFare_code() {
		return fare_code;
	}

	public void setFare_code(String fare_code) {
		this.fare_code = fare_code;
	}

	/**
	 * Lists every JSON field except id and flightId, and also leaves out checkinId and the linked
	 * check-in. Two legs can print the same yet differ in those. Routes.toString embeds this text
	 * for each leg.
	 */
	@Override
	public String toString() {
		return "Segment [" + "index=" + index + ", "
				+ "departure_country_name=" + departure_country_name + ", "
				+ "departure_country_code=" + departure_country_code + ", "
				+ "departure_city_name=" + departure_city_name + ", "
				+ "departure_city_code=" + departure_city_code + ", "
				+ "departure_airport_name=" + departure_airport_name + ", "
				+ "departure_airport_code=" + departure_airport_code + ", "
				+ "departure_terminal_name=" + departure_terminal_name + ", "
				+ "departure_time=" + departure_time + ", "
				+ "arrival_country_code=" + arrival_country_code + ", "
				+ "arrival_country_name=" + arrival_country_name + ", "
				+ "arrival_city_code=" + arrival_city_code + ", "
				+ "arrival_city_name=" + arrival_city_name + ", "
				+ "arrival_airport_code=" + arrival_airport_code + ", "
				+ "arrival_airport_name=" + arrival_airport_name + ", "
				+ "arrival_terminal_name=" + arrival_terminal_name + ", "
				+ "arrival_time=" + arrival_time + ", " + "supplier="
				+ supplier + ", " + "flight_number=" + flight_number + ", "
				+ "aircraft_code=" + aircraft_code + ", " + "aircraft_name="
				+ aircraft_name + ", " + "service_class_name="
				+ service_class_name + ", " + "service_class_code="
				+ service_class_code + ", " + "fare_code=" + fare_code + "]";
	}

}
