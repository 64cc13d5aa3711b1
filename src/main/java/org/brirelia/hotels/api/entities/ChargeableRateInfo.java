/*
 * Holds the price of one room offer as Gson reads it; Room.RateInfo carries it, and the booking
 * screen shows total with currencyCode and sends both when booking.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a room costs: the highest nightly rate and the total for the whole stay.
 */
public class ChargeableRateInfo {

	@Expose(serialize = false)
	@SerializedName("maxNightlyRate")
	private float maxNightlyRate;

	@Expose(serialize = false)
	@SerializedName("total")
	private float total;

	@Expose(serialize = false)
	@SerializedName("currencyCode")
	private String currencyCode;

	public float getMaxNightlyRate() {
		return maxNightlyRate;
	}

	public float getTotal() {
		return total;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

}
