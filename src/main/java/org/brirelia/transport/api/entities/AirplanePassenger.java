/*
 * Holds one passenger of a flight booking. The constructor sets all five fields at once, and
 * @Expose marks them for the request body. Only the type and the names have getters.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One passenger of a flight booking, sent in the "passengers" list of AirPlaneBooking. The type is
 * the fare type: "ADT" adult, "CHD" child, "INF" infant; the birth date is "dd.MM.yyyy".
 */
public class AirplanePassenger implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5093446321790734852L;

	@Expose(serialize = true)
	@SerializedName("type")
	private String type;

	@Expose(serialize = true)
	@SerializedName("first_name")
	private String firstName;

	@Expose(serialize = true)
	@SerializedName("last_name")
	private String lastName;

	@Expose(serialize = true)
	@SerializedName("birth_date")
	private String birthDate;

	@Expose(serialize = true)
	@SerializedName("document_number")
	private String documentNumber;

	/**
	 * Nothing is checked; null or oddly formatted values are stored as given.
	 */
	public AirplanePassenger(String type, String firstName, String lastName, String birthDate,
			String documentNumber) {
		this.type = type;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthDate = birthDate;
		this.documentNumber = documentNumber;
	}

	public String getType() {
		return type;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
