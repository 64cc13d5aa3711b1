/*
 * Stores a guest's first and last name in the table_hotel_travelers table through ORMLite, with an
 * id the database generates. The booking screen reads the row with the highest id to prefill its
 * form, and adds a row only when no row has the same two names. Only the names carry @Expose for
 * Gson.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A guest a hotel room is booked for, saved so it can be picked again for the next booking.
 */
@DatabaseTable(tableName = "table_hotel_travelers")
public class Traveler implements Serializable {

	private static final long serialVersionUID = -3038813496250651426L;

	@DatabaseField(generatedId = true)
	private int id;

	@Expose
	@SerializedName("firstName")
	@DatabaseField(columnName = "first_name")
	private String firstName;

	@Expose
	@SerializedName("lastName")
	@DatabaseField(columnName = "last_name")
	private String lastName;

	/**
	 * For ORMLite.
	 */
	public Traveler() {
	}

	public Traveler(String firstName, String lastName) {
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

}
