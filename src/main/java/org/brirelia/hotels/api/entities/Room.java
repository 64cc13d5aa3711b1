/*
 * Holds one bookable room offer as Gson reads it: the codes that identify it, a description,
 * optional extras and bed types, and the nested RateInfo with the guests and the
 * ChargeableRateInfo price. BookingDetailsFragment drops offers whose rateInfo or
 * chargeableRateInfo is missing, then sends roomTypeCode, rateCode, supplierType, the first bed
 * type's id and the total when booking. Both list getters create and keep an empty list on their
 * first call when the JSON had none.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A room type a hotel offers for the searched dates, with its rate.
 */
public class Room {

	/**
	 * With rateCode, names the room and rate when it is booked.
	 */
	@Expose(serialize = false)
	@SerializedName("roomTypeCode")
	private String roomTypeCode;

	@Expose(serialize = false)
	@SerializedName("rateCode")
	private String rateCode;

	@Expose(serialize = false)
	@SerializedName("roomTypeDescription")
	private String roomTypeDescription;

	/**
	 * "E" when the guest pays the whole stay at booking; other suppliers charge by the night.
	 */
	@Expose(serialize = false)
	@SerializedName("supplierType")
	private String supplierType;

	@Expose(serialize = false)
	@SerializedName("valueAdds")
	private List<BaseStringStringEntity> valueAdds;

	/**
	 * Only the id of the first entry is sent when booking.
	 */
	@Expose(serialize = false)
	@SerializedName("bedTypes")
	private List<BaseStringStringEntity> bedTypes;

	/**
	 * Null when absent from the JSON; no empty object is made for it, unlike the lists.
	 */
	@Expose(serialize = false)
	@SerializedName("rateInfo")
	private RateInfo rateInfo;

	public String getRoomTypeCode() {
		return roomTypeCode;
	}

	public String getRateCode() {
		return rateCode;
	}

	public String getRoomTypeDescription() {
		return roomTypeDescription;
	}

	public String getSupplierType() {
		return supplierType;
	}

	/**
	 * Never null; a room without extras gives an empty list.
	 */
	public List<BaseStringStringEntity> getValueAdds() {
		if (valueAdds == null) {
			valueAdds = new ArrayList<BaseStringStringEntity>();
		}
		return valueAdds;
	}

	/**
	 * Never null; a room without bed types gives an empty list.
	 */
	public List<BaseStringStringEntity> getBedTypes() {
		if (bedTypes == null) {
			bedTypes = new ArrayList<BaseStringStringEntity>();
		}
		return bedTypes;
	}

	public RateInfo getRateInfo() {
		return rateInfo;
	}

	/**
	 * The guests the rate is for and what it costs.
	 */
	public static class RateInfo {

		/**
		 * Zero when the key is missing, as Gson leaves primitive fields at their default.
		 */
		@Expose(serialize = false)
		@SerializedName("numberOfAdults")
		private int numberOfAdults;

		@Expose(serialize = false)
		@SerializedName("numberOfChildren")
		private int numberOfChildren;

		@Expose(serialize = false)
		@SerializedName("chargeableRateInfo")
		private ChargeableRateInfo chargeableRateInfo;

		public int getNumberOfAdults() {
			return numberOfAdults;
		}

		public int getNumberOfChildren() {
			return numberOfChildren;
		}

		public ChargeableRateInfo getChargeableRateInfo() {
			return chargeableRateInfo;
		}
	}

}
