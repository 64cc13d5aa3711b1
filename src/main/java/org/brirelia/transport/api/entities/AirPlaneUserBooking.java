/*
 * Parses the bookings answer with Gson into nested Booking and Location objects. The getters
 * return empty lists or a zero Price in place of missing keys, so screens can iterate without null
 * checks. The static getTicketStatus maps a booking's status string to a localized label and needs
 * a Context to read the string resources.
 */
package org.brirelia.transport.api.entities;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

/**
 * The user's flight bookings. Each booking holds its segments (locations); segments of one route
 * share a route id.
 */
public class AirPlaneUserBooking {

	/**
	 * serialize=false: this class is only read from answers, never written.
	 */
	@Expose(serialize = false)
	@SerializedName("bookings")
	private List<Booking> bookings;

	/**
	 * Never null; no "bookings" key gives an empty list.
	 */
	public List<Booking> getBookings() {
		// A fresh list on each call when the key is absent, so adding to the result doesn't change
		// the object.
		return bookings != null ? bookings : new ArrayList<Booking>();
	}

	/**
	 * Turns a ticket status into text. The status is the order status code also used for train
	 * tickets (0, 1, 3, 4, 7, 8, 10); other numbers read as unknown, and a status that is not a
	 * number is shown as it came.
	 */
	public static String getTicketStatus(String status, Context context) {
		// A missing status reads as unknown instead of throwing.
		if (status == null) {
			return context.getString(R.string.order_status_unknown);
		}
		int code;
		try {
			// Surrounding spaces are ignored, so " 3 " maps like "3"; a value such as "3a" fails
			// here and is returned as it came.
			code = Integer.parseInt(status.trim());
		} catch (NumberFormatException e) {
			return status;
		}
		int resId;
		// Codes 2, 5, 6 and 9, negatives and anything above 10 fall to the default label.
		switch (code) {
		case 0:
			resId = R.string.order_status_0;
			break;
		case 1:
			resId = R.string.order_status_1;
			break;
		case 3:
			resId = R.string.order_status_3;
			break;
		case 4:
			resId = R.string.order_status_4;
			break;
		case 7:
			resId = R.string.order_status_7;
			break;
		case 8:
			resId = R.string.order_status_8;
			break;
		case 10:
			resId = R.string.order_status_10;
			break;
		default:
			resId = R.string.order_status_unknown;
			break;
		}
		return context.getString(resId);
	}

	public static class Booking {

		@Expose(serialize = false)
		@SerializedName("locator")
		private String locator;

		@Expose(serialize = false)
		@SerializedName("reservation_id")
		private String reservationId;

		@Expose(serialize = false)
		@SerializedName("status")
		private String status;

		@Expose(serialize = false)
		@SerializedName("bookingdate")
		private String bookingDate;

		/**
		 * The booking total in each currency.
		 */
		@Expose(serialize = false)
		@SerializedName("price")
		private Flight.Price price;

		@Expose(serialize = false)
		@SerializedName("locations")
		private List<Location> locations;

		public String getLocator() {
			return locator;
		}

		public String getReservationId() {
			return reservationId;
		}

		public String getStatus() {
			return status;
		}

		public String getBookingDate() {
			return bookingDate;
		}

		/**
		 * Never null; a booking without a price reads as 0 in every currency.
		 */
		public Flight.Price getPrice() {
			// A new zero Price on each call when the key is absent; it is not kept on the booking.
			return price != null ? price : new Flight.Price();
		}

		/**
		 * Never null; no "locations" key gives an empty list.
		 */
		public List<Location> getLocations() {
			// Also a fresh list on each call, so changes to an empty result are lost.
			return locations != null ? locations : new ArrayList<Location>();
		}
	}

	/**
	 * One flight segment of a booking. Times are "dd.MM.yyyy HH:mm" text.
	 */
	public static class Location {

		@Expose(serialize = false)
		@SerializedName("index")
		private int index;

		@Expose(serialize = false)
		@SerializedName("route_id")
		private int routeId;

		@Expose(serialize = false)
		@SerializedName("departure_city_name")
		private String departureCityName;

		@Expose(serialize = false)
		@SerializedName("arrival_city_name")
		private String arrivalCityName;

		/**
		 * Kept as text; nothing in this class parses the time.
		 */
		@Expose(serialize = false)
		@SerializedName("departure_time")
		private String departureTime;

		@Expose(serialize = false)
		@SerializedName("arrival_time")
		private String arrivalTime;

		public int getIndex() {
			return index;
		}

		public int getRouteId() {
			return routeId;
		}

		public String getDepartureCityName() {
			return departureCityName;
		}

		public String getArrivalCityName() {
			return arrivalCityName;
		}

		public String getDepartureTime() {
			return departureTime;
		}

		public String getArrivalTime() {
			return arrivalTime;
		}
	}

}
