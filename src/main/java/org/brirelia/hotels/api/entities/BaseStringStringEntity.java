/*
 * Gson data holder for a pair of strings, an id and a description; with Expose(serialize = false),
 * Gson fills them from JSON but leaves them out when writing.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A code with its text, such as a bed type ("14", "2 double beds") or a value add of a room.
 */
public class BaseStringStringEntity {

	@Expose(serialize = false)
	@SerializedName("id")
	private String id;

	@Expose(serialize = false)
	@SerializedName("description")
	private String description;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

}
