/*
 * Holds one booking answer in two roles: Gson fills it from the server's JSON, and ORMLite stores
 * it as a row of its own table so it can be listed later. Gson only reads the server fields and
 * never writes them, while the generated id exists only locally. The status getter substitutes a
 * default, so callers never see null.
 */
package org.brirelia.hotels.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.brirelia.R;

/**
 * The answer to a room booking, kept with the hotel history so the booking can be shown later.
 * Dates are "MM/dd/yyyy" text, read with dateFormat.
 */
@DatabaseTable(tableName = "table_hotel_booking_responses")
public class BookingResponse implements Serializable {

	/**
	 * Fixed so that Java serialization keeps accepting older serialized copies after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 5472101796532874811L;

	/**
	 * Format of arrivalDate and departureDate. SimpleDateFormat is not thread-safe; use it on the
	 * UI thread only.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	/**
	 * State of a reservation, named by the codes the server sends.
	 */
	public enum ReservationStatusCode {
		/** confirmed */
		CF(R.string.hotel_reservation_status_confirmed),
		/** not confirmed yet */
		UC(R.string.hotel_reservation_status_unconfirmed),
		/** pending at the hotel */
		PS(R.string.hotel_reservation_status_pending),
		/** cancelled */
		CX(R.string.hotel_reservation_status_cancelled),
		/** failed */
		ER(R.string.hotel_reservation_status_error),
		/** deleted */
		DT(R.string.hotel_reservation_status_deleted);

		/**
		 * String resource id of the status's display name, to be resolved through Android
		 * resources.
		 */
		private final int nameResId;

		ReservationStatusCode(int nameResId) {
			this.nameResId = nameResId;
		}

		public int getNameResId() {
			return nameResId;
		}
	}

	/**
	 * Local row key, referenced by HotelHistoryItem.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * The server's number of the booking, which a cancellation names.
	 */
	@Expose(serialize = false)
	@SerializedName("itineraryId")
	@DatabaseField(columnName = "itinerary_id")
	private long itineraryId;

	@Expose(serialize = false)
	@SerializedName("roomDescription")
	@DatabaseField(columnName = "room_description")
	private String roomDescription;

	/**
	 * Kept as the server's text rather than parsed, so storage and display keep its exact form;
	 * parse it with dateFormat when a date value is needed.
	 */
	@Expose(serialize = false)
	@SerializedName("arrivalDate")
	@DatabaseField(columnName = "arrival_date")
	private String arrivalDate;

	@Expose(serialize = false)
	@SerializedName("departureDate")
	@DatabaseField(columnName = "departure_date")
	private String departureDate;

	/**
	 * Gson and ORMLite both match this enum by constant name by default, so renaming a constant
	 * breaks reading both server answers and stored rows.
	 */
	@Expose(serialize = false)
	@SerializedName("reservationStatusCode")
	@DatabaseField(columnName = "reservation_status_code")
	private ReservationStatusCode reservationStatusCode;

	public int getId() {
		return id;
	}

	public long getItineraryId() {
		return itineraryId;
	}

	public String getRoomDescription() {
		return roomDescription;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	/**
	 * A booking the server sent without a (known) status counts as not confirmed.
	 */
	public ReservationStatusCode getReservationStatusCode() {
		return reservationStatusCode != null ? reservationStatusCode : ReservationStatusCode.UC;
	}

	/**
	 * Changes only this object; saving the new status is up to the caller.
	 */
	public void setReservationStatusCode(ReservationStatusCode reservationStatusCode) {
		this.reservationStatusCode = reservationStatusCode;
	}

}
