/*
 * Holds one search-result hotel as Gson reads it from JSON; there are no setters, so values only
 * come from deserialization. @Expose(serialize = false) lets Gson fill a field but skip it when
 * writing, when Gson is built to honor @Expose. Numeric fields missing from the JSON stay 0 and
 * strings stay null.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One hotel of a search result with its cheapest room rate.
 */
public class Hotel {

	@Expose(serialize = false)
	@SerializedName("hotelId")
	private long hotelId;

	@Expose(serialize = false)
	@SerializedName("name")
	private String name;

	@Expose(serialize = false)
	@SerializedName("thumbNailUrl")
	private String thumbNailUrl;

	/**
	 * Stars, 0 to 5 in half steps.
	 */
	@Expose(serialize = false)
	@SerializedName("hotelRating")
	private float hotelRating;

	@Expose(serialize = false)
	@SerializedName("tripAdvisorRating")
	private float tripAdvisorRating;

	/**
	 * Distance from the searched place, in proximityUnit ("km" or "MI").
	 */
	@Expose(serialize = false)
	@SerializedName("proximityDistance")
	private float proximityDistance;

	@Expose(serialize = false)
	@SerializedName("proximityUnit")
	private String proximityUnit;

	/**
	 * Rooms still available at this rate; 0 when unknown.
	 */
	@Expose(serialize = false)
	@SerializedName("currentAllotment")
	private float currentAllotment;

	/**
	 * Nightly rate to pay; lower than averageBaseRate when the hotel gives a discount.
	 */
	@Expose(serialize = false)
	@SerializedName("averageRate")
	private float averageRate;

	/**
	 * Rate before any discount; for example, 120 here against an averageRate of 100 means a
	 * discount applies.
	 */
	@Expose(serialize = false)
	@SerializedName("averageBaseRate")
	private float averageBaseRate;

	/**
	 * Currency of both averageRate and averageBaseRate.
	 */
	@Expose(serialize = false)
	@SerializedName("rateCurrencyCode")
	private String rateCurrencyCode;

	public long getHotelId() {
		return hotelId;
	}

	public String getName() {
		return name;
	}

	public String getThumbNailUrl() {
		return thumbNailUrl;
	}

	public float getHotelRating() {
		return hotelRating;
	}

	public float getTripAdvisorRating() {
		return tripAdvisorRating;
	}

	public float getProximityDistance() {
		return proximityDistance;
	}

	public String getProximityUnit() {
		return proximityUnit;
	}

	public float getCurrentAllotment() {
		return currentAllotment;
	}

	public float getAverageRate() {
		return averageRate;
	}

	public float getAverageBaseRate() {
		return averageBaseRate;
	}

	public String getRateCurrencyCode() {
		return rateCurrencyCode;
	}

}
