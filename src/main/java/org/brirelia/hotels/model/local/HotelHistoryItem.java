/*
 * Maps one visited or booked hotel to a row of table_hotel_history through ORMLite, with the
 * booking linked as a foreign row. Screens fill it with the setters. When bookingResponse is set,
 * it must already be stored before this item is saved.
 */
package org.brirelia.hotels.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.hotels.api.entities.BookingResponse;

/**
 * A hotel the user checked in to or booked, kept locally for "my activity" and trip plans. A
 * bookingResponseId of -1 means a check-in without a booking. Serializable, since it is handed
 * back in an Intent as "TRIP_PLAN_CHECKIN".
 */
@DatabaseTable(tableName = "table_hotel_history")
public class HotelHistoryItem implements Serializable {

	/**
	 * Changing this makes items serialized with the old value unreadable when deserialized.
	 */
	private static final long serialVersionUID = -8497300236174659322L;

	/**
	 * ORMLite assigns the id when the row is inserted; it stays null on an item that has not been
	 * stored.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "hotel_id")
	private Integer hotelId;

	/**
	 * The server's hotel check-in id.
	 */
	@DatabaseField(columnName = "checkin_id")
	private int checkinId;

	@DatabaseField(columnName = "hotel_name")
	private String hotelName;

	@DatabaseField(columnName = "img_url")
	private String imgUrl;

	@DatabaseField(columnName = "stars")
	private float stars;

	@DatabaseField(columnName = "price")
	private float price;

	@DatabaseField(columnName = "currency")
	private String currency;

	@DatabaseField(columnName = "rate_key")
	private String rateKey;

	@DatabaseField(columnName = "email")
	private String email;

	@DatabaseField(columnName = "city")
	private String city;

	/**
	 * Id of the BookingResponse row, -1 when the hotel was not booked.
	 */
	@DatabaseField(columnName = "booking_resp_id")
	private Integer bookingResponseId;

	/**
	 * The booking itself, when there is one.
	 */
	@DatabaseField(columnName = "booking_response", foreign = true, foreignAutoRefresh = true)
	private BookingResponse bookingResponse;

	public Integer getId() {
		return id;
	}

	public Integer getHotelId() {
		return hotelId;
	}

	public void setHotelId(Integer hotelId) {
		this.hotelId = hotelId;
	}

	public int getCheckinId() {
		return checkinId;
	}

	public void setCheckinId(int checkinId) {
		this.checkinId = checkinId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public float getStars() {
		return stars;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getRateKey() {
		return rateKey;
	}

	public void setRateKey(String rateKey) {
		this.rateKey = rateKey;
	}

	/**
	 * The e-mail the booking was made with; "" for a check-in without booking.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getBookingResponseId() {
		return bookingResponseId;
	}

	public void setBookingResponseId(Integer bookingResponseId) {
		this.bookingResponseId = bookingResponseId;
	}

	public BookingResponse getBookingResponse() {
		return bookingResponse;
	}

	/**
	 * The booking must already be stored, so that it has its id.
	 */
	public void setBookingResponse(BookingResponse bookingResponse) {
		this.bookingResponse = bookingResponse;
	}

}
