/*
 * Gson data holder for one hotel amenity text; the field is read from JSON but never written back
 * out.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One amenity of a hotel as text, e.g. "Free WiFi".
 */
public class Amenity {

	@Expose(serialize = false)
	@SerializedName("amenity")
	private String amenity;

	public String getAmenity() {
		return amenity;
	}

}
