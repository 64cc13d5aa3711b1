/*
 * Holds one hotel's full record as Gson reads it: position, an amenity bit mask, several free-text
 * descriptions and the lists of amenities and photos. Values only arrive through deserialization,
 * since there are no setters. The two lists differ when absent: amenities is returned as read, so
 * callers must check for null, while the photo list is created empty on first request.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The full description of one hotel. The description texts may hold escaped HTML.
 */
public class HotelDetails {

	@Expose(serialize = false)
	@SerializedName("name")
	private String name;

	@Expose(serialize = false)
	@SerializedName("latitude")
	private double latitude;

	@Expose(serialize = false)
	@SerializedName("longitude")
	private double longitude;

	/**
	 * One bit per amenity, as decoded by AmenityLocal.decodeAmenities.
	 */
	@Expose(serialize = false)
	@SerializedName("amenityMask")
	private long amenityMask;

	@Expose(serialize = false)
	@SerializedName("propertyDescription")
	private String propertyDescription;

	@Expose(serialize = false)
	@SerializedName("amenitiesDescription")
	private String amenitiesDescription;

	@Expose(serialize = false)
	@SerializedName("businessAmenitiesDescription")
	private String businessAmenitiesDescription;

	@Expose(serialize = false)
	@SerializedName("roomInformation")
	private String roomInformation;

	@Expose(serialize = false)
	@SerializedName("checkInInstructions")
	private String checkInInstructions;

	@Expose(serialize = false)
	@SerializedName("amenities")
	private List<Amenity> amenities;

	@Expose(serialize = false)
	@SerializedName("hotelImages")
	private List<HotelImage> hotelImages;

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getAmenityMask() {
		return amenityMask;
	}

	public String getPropertyDescription() {
		return propertyDescription;
	}

	public String getAmenitiesDescription() {
		return amenitiesDescription;
	}

	public String getBusinessAmenitiesDescription() {
		return businessAmenitiesDescription;
	}

	public String getRoomInformation() {
		return roomInformation;
	}

	public String getCheckInInstructions() {
		return checkInInstructions;
	}

	/**
	 * Null when the hotel lists no amenities.
	 */
	public List<Amenity> getAmenities() {
		return amenities;
	}

	/**
	 * Never null; a hotel without photos gives an empty list.
	 */
	public List<HotelImage> getHotelImages() {
		// The empty list is created once and kept in the field, so later calls return the same
		// list, including any changes callers made to it.
		if (hotelImages == null) {
			hotelImages = new ArrayList<HotelImage>();
		}
		return hotelImages;
	}

}
