/*
 * Stores a passenger for ticket bookings in table_people_tickets and serves as the body of one
 * person in a reservation. The three exposed name fields go to the server under their snake_case
 * names, while the row id and the isMe flag stay on the device.
 */
package org.brirelia.transport.db;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A passenger saved for ticket booking, sent in the "people" list of a reservation. Fields whose
 * names contain "id" are never sent (BookTicketsJSONRequest), so the row id stays local.
 */
@DatabaseTable(tableName = "table_people_tickets")
public class PeopleTickets implements Serializable {

	private static final long serialVersionUID = -2871736049871523367L;

	/**
	 * Assigned by ORMLite on insert; objects built with the four-argument constructor keep 0 until
	 * they are created.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@Expose
	@SerializedName("first_name")
	@DatabaseField(columnName = "first_name")
	private String firstName;

	@Expose
	@SerializedName("patronymic")
	@DatabaseField(columnName = "patronymic")
	private String patronymic;

	@Expose
	@SerializedName("last_name")
	@DatabaseField(columnName = "last_name")
	private String lastName;

	/**
	 * True for the passenger entry of the current user, which cannot be removed from the list.
	 * Local only.
	 */
	@DatabaseField(columnName = "is_me")
	private boolean isMe;

	/**
	 * For ORMLite.
	 */
	public PeopleTickets() {
	}

	/**
	 * The id is not set here, so two entries with the same names become separate rows once stored.
	 */
	public PeopleTickets(String firstName, String patronymic, String lastName, boolean isMe) {
		this.firstName = firstName;
		this.patronymic = patronymic;
		this.lastName = lastName;
		this.isMe = isMe;
	}

	public int getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getPatronymic() {
		return patronymic;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isMe() {
		return isMe;
	}

}
