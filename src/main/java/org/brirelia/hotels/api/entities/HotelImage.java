/*
 * Holds a photo's address and caption as read by Gson; the fixed serialVersionUID keeps
 * Java-serialized copies readable while the fields stay compatible.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a hotel. Serializable so a list of them can be handed to the gallery in a Bundle.
 */
public class HotelImage implements Serializable {

	private static final long serialVersionUID = 6017353946227361838L;

	@Expose(serialize = false)
	@SerializedName("url")
	private String url;

	@Expose(serialize = false)
	@SerializedName("caption")
	private String caption;

	public String getUrl() {
		return url;
	}

	public String getCaption() {
		return caption;
	}

}
