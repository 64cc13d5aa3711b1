/*
 * Holds one check-in record that Gson reads from JSON and ORMLite stores in table_train_checkins.
 * Each stored field has a column name and a separate JSON key, and the two often differ. The
 * passenger's own stations and times sit beside the train's end stations. A TrainTicket can be
 * attached in memory only. Ordering through IComparable uses the departure time alone.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.brirelia.utils.IComparable;

@DatabaseTable(tableName = "table_train_checkins")
public class Checkin implements IComparable, Serializable {

	private static final long serialVersionUID = -1825895813006455447L;
	
	/**
	 * Values for the two check-in kinds; checkinType takes any string, and nothing here checks it
	 * against these.
	 */
	public static final String PLANE_CHECKIN = "plane";
	public static final String TRAIN_CHECKIN = "train";

	/**
	 * Primary key taken from the JSON checkin_id rather than generated by ORMLite, so two records
	 * with the same id map to one row. With a Gson built to honour Expose, serialize = false means
	 * these fields are read from JSON but never written out.
	 */
	@DatabaseField(id = true)
	@SerializedName("checkin_id")
	@Expose(serialize = false)
	private int checkin_id;

	@DatabaseField(columnName = "full_number")
	@SerializedName("full_number")
	@Expose(serialize = false)
	private String fullNumber;

	/**
	 * JSON key arrive_time but column arrive_time_passenger; renaming only one side stops that
	 * side from filling the field.
	 */
	@DatabaseField(columnName = "arrive_time_passenger")
	@SerializedName("arrive_time")
	@Expose(serialize = false)
	private long arriveTime;

	@DatabaseField(columnName = "arrive_station")
	@SerializedName("arrive_station")
	@Expose(serialize = false)
	private String arriveStationPassenger;

	@DatabaseField(columnName = "depart_time_passenger")
	@SerializedName("depart_time")
	@Expose(serialize = false)
	private long departTime;

	/**
	 * Column and JSON key differ here too: depart_station_passenger versus depart_station.
	 */
	@DatabaseField(columnName = "depart_station_passenger")
	@SerializedName("depart_station")
	@Expose(serialize = false)
	private String departStationPassenger;

	/**
	 * The train's own end stations, kept apart from the stations where the passenger boards and
	 * leaves.
	 */
	@DatabaseField(columnName = "arrive_station_train")
	@SerializedName("train_arrive_station")
	@Expose(serialize = false)
	private String arriveStationTrain;

	@DatabaseField(columnName = "depart_station_train")
	@SerializedName("train_depart_station")
	@Expose(serialize = false)
	private String departStationTrain;

	@DatabaseField(columnName = "target")
	@SerializedName("target")
	@Expose(serialize = false)
	private String target;
	
	@DatabaseField(columnName = "type")
	@SerializedName("type")
	@Expose(serialize = false)
	private String checkinType;

	/**
	 * Has no DatabaseField or Expose, so ORMLite never stores it and an Expose-filtered Gson
	 * ignores it; it must be set again after a row is loaded.
	 */
	private TrainTicket trainTicket;

	public int getCheckinId() {
		return checkin_id;
	}

	public void setCheckin_id(int checkin_id) {
		this.checkin_id = checkin_id;
	}

	public String getFullNumber() {
		return fullNumber;
	}

	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
	}

	public String getArriveStationPassenger() {
		return arriveStationPassenger;
	}

	public void setArriveStationPassenger(String arriveStationPassenger) {
		this.arriveStationPassenger = arriveStationPassenger;
	}

	public String getArriveStationTrain() {
		return arriveStationTrain;
	}

	public void setArriveStationTrain(String arriveStationTrain) {
		this.arriveStationTrain = arriveStationTrain;
	}

	public String getDepartStationPassenger() {
		return departStationPassenger;
	}

	public void setDepartStationPassenger(String departStationPassenger) {
		this.departStationPassenger = departStationPassenger;
	}

	public String getDepartStationTrain() {
		return departStationTrain;
	}

	public void setDepartStationTrain(String departStationTrain) {
		this.departStationTrain = departStationTrain;
	}

	public long getDepartTime() {
		return departTime;
	}

	public void setDepartTime(long departTime) {
		this.departTime = departTime;
	}

	public long getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(long arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Sort key for IComparable; check-ins with equal departTime tie, and an unset time counts as
	 * 0.
	 */
	@Override
	public long getSortValue() {
		return departTime;
	}

	public TrainTicket getTrainTicket() {
		return trainTicket;
	}

	public void setTrainTicket(TrainTicket trainTicket) {
		this.trainTicket = trainTicket;
	}

	public String getCheckinType() {
		return checkinType;
	}

	public void setCheckinType(String checkinType) {
		this.checkinType = checkinType;
	}

}
