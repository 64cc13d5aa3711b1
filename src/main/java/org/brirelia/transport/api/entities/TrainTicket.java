/*
 * A train ticket record. ORMLite stores it in "table_tickets", and Gson fills it from JSON. Most
 * fields are both columns and JSON values, but orderId, qr_code and ticket have no @DatabaseField,
 * so they survive only as long as the object decoded from JSON. The reservation id is stored
 * through its getter and falls back to the order id. Departure and arrival times are kept unscaled
 * and returned multiplied by 1000, and getOrderStatusResId turns the numeric status into a string
 * resource for display.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.R;
import org.brirelia.transport.fragments.IMyTicketType;
import org.brirelia.transport.fragments.ITransportType;

@DatabaseTable(tableName = "table_tickets")
public class TrainTicket implements Serializable, IMyTicketType {
	private static final long serialVersionUID = 4761474062932654855L;

	/**
	 * ORMLite assigns this key on insert, and getTicketId returns it, so it stays 0 until the
	 * ticket is saved.
	 */
	@Expose(serialize = false)
	@DatabaseField(generatedId = true)
	int id;

	@Expose(serialize = false)
	@SerializedName("booking_id")
	@DatabaseField(columnName = "booking_id")
	private String bookingId;

	/**
	 * useGetSet = true makes ORMLite go through getReservationId when it writes the row. A ticket
	 * decoded with reservationId 0 and orderId 512 is therefore saved with 512 in this column, and
	 * after reloading reservationId itself holds 512.
	 */
	@Expose(serialize = false)
	@SerializedName("reservation_id")
	@DatabaseField(columnName = "reservation_id", useGetSet = true)
	private int reservationId;

	@Expose(serialize = false)
	@SerializedName("operation_type")
	@DatabaseField(columnName = "operation_type")
	private int operationType;

	@Expose(serialize = false)
	@SerializedName("status")
	@DatabaseField(columnName = "status")
	private int status;

	/**
	 * This field has no database column, so it is 0 on any ticket loaded from the database. The
	 * orderId fallback in getReservationId only works if the ticket is saved while this value is
	 * still set from JSON.
	 */
	@Expose(serialize = false)
	@SerializedName("order_id")
	private int orderId;

	@Expose(serialize = false)
	@SerializedName("train_numer")
	@DatabaseField(columnName = "train_numer")
	private String trainNumer;

	@Expose(serialize = false)
	@SerializedName("depart_station")
	@DatabaseField(columnName = "depart_station")
	private String departStation;

	@Expose(serialize = false)
	@SerializedName("train_depart_station")
	@DatabaseField(columnName = "train_depart_station")
	private String trainDepartStation;

	@Expose(serialize = false)
	@SerializedName("arrive_station")
	@DatabaseField(columnName = "arrive_station")
	private String arriveStation;

	@Expose(serialize = false)
	@SerializedName("train_arive_station")
	@DatabaseField(columnName = "train_arive_station")
	private String trainAriveStation;

	/**
	 * Kept exactly as received and stored unscaled. getDepartTime returns it times 1000, so a
	 * stored 3600 comes back as 3600000. Feeding a getter result into setDepartTime would scale
	 * the value twice.
	 */
	@Expose(serialize = false)
	@SerializedName("depart_time")
	@DatabaseField(columnName = "depart_time")
	private long departTime;

	/**
	 * Scaled the same way as departTime: stored raw, multiplied by 1000 in getArriveTime.
	 */
	@Expose(serialize = false)
	@SerializedName("arrive_time")
	@DatabaseField(columnName = "arrive_time")
	private long arriveTime;

	/**
	 * The cost is kept as text alongside a separate currency code, and no arithmetic is done on it
	 * here.
	 */
	@Expose(serialize = false)
	@SerializedName("cost")
	@DatabaseField(columnName = "cost")
	private String cost;

	@Expose(serialize = false)
	@SerializedName("currency")
	@DatabaseField(columnName = "currency")
	private String currency;

	@Expose(serialize = false)
	@SerializedName("carriage")
	@DatabaseField(columnName = "carriage")
	private int carriage;

	@Expose(serialize = false)
	@SerializedName("class")
	@DatabaseField(columnName = "class")
	private String clazz;

	@Expose(serialize = false)
	@SerializedName("seats")
	@DatabaseField(columnName = "seats")
	private String seatsStr;

	/**
	 * Both qr_code and ticket are JSON only and have no database column, so they are empty after a
	 * reload from the database.
	 */
	@Expose(serialize = false)
	@SerializedName("qr_code")
	private String qr_code;
	@Expose(serialize = false)
	@SerializedName("ticket")
	private String ticket;

	@Override
	public String toString() {
		// Reads the raw reservationId field rather than the getter, so a ticket that only has an
		// orderId prints as "0 : " followed by its train number.
		return this.reservationId + " : " + this.trainNumer;
	}

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public int getReservationId() {
		// A reservationId of 0 counts as absent and the orderId is returned instead. For example,
		// reservationId 0 with orderId 512 gives 512, and reservationId 77 gives 77 whatever the
		// orderId is.
		return reservationId == 0 ? orderId : reservationId;
	}

	public void setReservationId(int reservationId) {
		this.reservationId = reservationId;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTrainNumer() {
		return trainNumer;
	}

	public void setTrainNumer(String trainNumer) {
		this.trainNumer = trainNumer;
	}

	public String getDepartStation() {
		return departStation;
	}

	public void setDepartStation(String departStation) {
		this.departStation = departStation;
	}

	public String getTrainDepartStation() {
		return trainDepartStation;
	}

	public void setTrainDepartStation(String trainDepartStation) {
		this.trainDepartStation = trainDepartStation;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	public void setArriveStation(String arriveStation) {
		this.arriveStation = arriveStation;
	}

	public String getTrainAriveStation() {
		return trainAriveStation;
	}

	public void setTrainAriveStation(String trainAriveStation) {
		this.trainAriveStation = trainAriveStation;
	}

	public long getDepartTime() {
		// Multiplies the stored value by 1000, so a stored 3600 is returned as 3600000.
		return departTime * 1000;
	}

	public void setDepartTime(long departTime) {
		this.departTime = departTime;
	}

	public long getArriveTime() {
		// Multiplies the stored value by 1000, as getDepartTime does.
		return arriveTime * 1000;
	}

	public void setArriveTime(long arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getCarriage() {
		return carriage;
	}

	public void setCarriage(int carriage) {
		this.carriage = carriage;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getSeatsStr() {
		return seatsStr;
	}

	public void setSeatsStr(String seatsStr) {
		this.seatsStr = seatsStr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * Maps the numeric status to a string resource. Only 0, 1, 3, 4, 7, 8 and 10 have their own
	 * text, so status 7 gives order_status_7 while 2, 5, 6, 9 or any other value gives
	 * order_status_unknown.
	 */
	public int getOrderStatusResId() {
		switch (status) {
		case 0:
			return R.string.order_status_0;

		case 1:
			return R.string.order_status_1;

		case 3:
			return R.string.order_status_3;

		case 4:
			return R.string.order_status_4;

		case 7:
			return R.string.order_status_7;

		case 8:
			return R.string.order_status_8;

		case 10:
			return R.string.order_status_10;

		default:
			return R.string.order_status_unknown;

		}

	}
	
	/**
	 * This is a constant TRAIN, matching what Transport reports for search results.
	 */
	@Override
	public ITransportType.TransportType getTransportType() {
		return ITransportType.TransportType.TRAIN;
	}

	/**
	 * Returns the database key rather than getReservationId, so this value is local to the
	 * database and is 0 before the ticket is saved.
	 */
	@Override
	public int getTicketId() {
		return id;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

}
