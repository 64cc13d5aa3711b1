/*
 * Maps one ride offer both to the server's JSON and to table_trip_offers, and keeps its kinds of
 * transport in a row of their own linked by a foreign key. The setters cover only what the user
 * fills in before posting. The id, owner and request list have getters only, and Gson fills them
 * from a reply or ORMLite from the database. Reading an offer from the database also reads its
 * owner and transport rows, and storing it creates those rows when they are missing.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A ride offered by a user. On create only the exposed, serializable fields are posted; the id,
 * the owner and the requests come from the server.
 */
@DatabaseTable(tableName = "table_trip_offers")
public class TripOffer implements Serializable {

	private static final long serialVersionUID = 2184627386155025377L;

	/**
	 * The field name must keep "trip_offer_id": TripOfferCreateJSONRequest skips it by that name.
	 */
	@Expose
	@SerializedName("trip_offer_id")
	@DatabaseField(id = true, columnName = "trip_offer_id")
	private int trip_offer_id;

	/**
	 * A foreign row: foreignAutoRefresh loads the full People row when the offer is read, and
	 * foreignAutoCreate inserts the owner first when the offer is created with an owner that has
	 * not been stored yet.
	 */
	@Expose(serialize = false)
	@SerializedName("owner")
	@DatabaseField(columnName = "owner", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private People owner;

	/**
	 * Free seats; null when the owner gave no number.
	 */
	@Expose
	@SerializedName("seats")
	@DatabaseField(columnName = "seats")
	private Integer seats;

	@Expose
	@SerializedName("city_from")
	@DatabaseField(columnName = "city_from")
	private String cityFrom;

	@Expose
	@SerializedName("city_to")
	@DatabaseField(columnName = "city_to")
	private String cityTo;

	/**
	 * Epoch seconds.
	 */
	@Expose
	@SerializedName("start_date")
	@DatabaseField(columnName = "start_date")
	private long startDate;

	/**
	 * Epoch seconds.
	 */
	@Expose
	@SerializedName("end_date")
	@DatabaseField(columnName = "end_date")
	private long endDate;

	@Expose
	@SerializedName("car_model")
	@DatabaseField(columnName = "car_model")
	private String carModel;

	/**
	 * Null when the ride is free or no price was given.
	 */
	@Expose
	@SerializedName("price_per_seat")
	@DatabaseField(columnName = "price_per_seat")
	private Float pricePerSeat;

	@Expose
	@SerializedName("message")
	@DatabaseField(columnName = "message")
	private String message;

	/**
	 * Stored like the owner, but exposed both ways, so the chosen transport flags go out in the
	 * create body as a nested object.
	 */
	@Expose
	@SerializedName("transport")
	@DatabaseField(columnName = "transport", foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true)
	private Transport transport;

	/**
	 * Sent by the server only; not stored with the offer.
	 */
	@Expose(serialize = false)
	@SerializedName("requests")
	private List<TripOfferRequest> requestList;

	/**
	 * Returns the server id; it is 0 until the offer has been read from a reply or from the
	 * database.
	 */
	public int getId() {
		return trip_offer_id;
	}

	public People getOwner() {
		return owner;
	}

	public Integer getSeats() {
		return seats;
	}

	public String getCityFrom() {
		return cityFrom;
	}

	public String getCityTo() {
		return cityTo;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public String getCarModel() {
		return carModel;
	}

	public Float getPricePerSeat() {
		return pricePerSeat;
	}

	public String getMessage() {
		return message;
	}

	public Transport getTransport() {
		return transport;
	}

	public List<TripOfferRequest> getRequestList() {
		return requestList;
	}

	public void setSeats(Integer seats) {
		this.seats = seats;
	}

	public void setCityFrom(String cityFrom) {
		this.cityFrom = cityFrom;
	}

	public void setCityTo(String cityTo) {
		this.cityTo = cityTo;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public void setPricePerSeat(Float pricePerSeat) {
		this.pricePerSeat = pricePerSeat;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
	}

	/**
	 * The kinds of transport the offer is made with; any combination can be set.
	 */
	@DatabaseTable(tableName = "table_trip_offer_transport")
	public static class Transport implements Serializable {

		private static final long serialVersionUID = -1734392713460137951L;

		/**
		 * A local row key only. It has no Expose or SerializedName, so it is left out of the JSON
		 * when Gson is limited to exposed fields, and ORMLite assigns it when the row is created.
		 */
		@DatabaseField(generatedId = true)
		private int id;

		@Expose
		@SerializedName("train")
		@DatabaseField(columnName = "train")
		private boolean train;

		@Expose
		@SerializedName("plane")
		@DatabaseField(columnName = "plane")
		private boolean plane;

		@Expose
		@SerializedName("bus")
		@DatabaseField(columnName = "bus")
		private boolean bus;

		@Expose
		@SerializedName("car")
		@DatabaseField(columnName = "car")
		private boolean car;

		/**
		 * For ORMLite and Gson.
		 */
		public Transport() {
		}

		/**
		 * Any combination of flags is accepted, including all false; nothing here checks that at
		 * least one kind is chosen.
		 */
		public Transport(boolean train, boolean plane, boolean bus, boolean car) {
			this.train = train;
			this.plane = plane;
			this.bus = bus;
			this.car = car;
		}

		public boolean isTrain() {
			return train;
		}

		public boolean isPlane() {
			return plane;
		}

		public boolean isBus() {
			return bus;
		}

		public boolean isCar() {
			return car;
		}
	}

}
