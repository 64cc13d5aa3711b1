/*
 * Holds one passenger's profile together with event, train-trip and work details, and parses lists
 * of passengers from JSON. The fields carry Gson annotations that name their JSON keys, such as
 * user_id, name and avatar. parseJsonArray instead reads a different set of keys (first_name,
 * avatar_url) by hand and fills only the id, name, avatar and target. TrainScreen.parseJsonArray
 * passes its user array here. Equality and hashing use only the first name and the avatar.
 */
package org.brirelia.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Passenger {
	@Expose (serialize = true)
	@SerializedName("user_id")
	private String mUserId;
	@Expose (serialize = true)
	@SerializedName("name")
	private String firstName;
	@Expose (serialize = true)
	@SerializedName("avatar")
	private String avatar;
	@Expose (serialize = true)
	@SerializedName("target")
	private String target;
	
	@Expose (serialize = true)
	@SerializedName("status")
	private String status;
	@Expose (serialize = true)
	@SerializedName("help")
	private String helper;
	
	@Expose (serialize = true)
	@SerializedName("event_id")
	private int mEventId;
	@Expose (serialize = true)
	@SerializedName("event_time")
	private long mEventTime;
	@Expose (serialize = true)
	@SerializedName("event_name")
	private String mEventName;
	
	@Expose (serialize = true)
	@SerializedName("full_number")
	private String mTrainNumber;
	@Expose (serialize = true)
	@SerializedName("train_depart_station")
	private String mTrainDepartStation;
	@Expose (serialize = true)
	@SerializedName("train_arrive_station")
	private String mTrainArriveStation;
	@Expose (serialize = true)
	@SerializedName("depart_time")
	private long mDepartTime;
	@Expose (serialize = true)
	@SerializedName("arrive_time")
	private long mArriveTime;
	
	@Expose (serialize = true)
	@SerializedName("company")
	private String company;
	@Expose (serialize = true)
	@SerializedName("position")
	private String position;
	
	@Expose (serialize = true)
	@SerializedName("need_inflate")
	private boolean isNeedInflate;
	
	/**
	 * Leaves every field at its default (null for strings, 0 for numbers, false for the flag), to
	 * be filled through setters or by Gson.
	 */
	public Passenger() {
		
	}
	/**
	 * Sets the four identity fields and starts the train number and both station names as empty
	 * strings instead of null, so the train getters return text even when no trip is set. The
	 * event, time, status, company and position fields keep their defaults.
	 */
	public Passenger(String id, String name, String avatar, String target) {
		this.mUserId = id;
		this.firstName = name;
		this.avatar = avatar;
		this.target = target;
		mTrainDepartStation = "";
		mTrainArriveStation = "";
		mTrainNumber = "";
	}

	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String id) {
		this.mUserId = id;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String name) {
		this.firstName = name;
	}

	public String getAvatar() {
		return this.avatar;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTarget() {
		return target;
	}



	public void setEventId(int id) {
		this.mEventId = id;
	}
	
	public int getEventId() {
		return this.mEventId;
	}

	public void setEventTime(long time) {
		this.mEventTime = time;		
	}
	
	public long getEventTime() {
		return this.mEventTime;
	}

	public void setEventName(String name) {
		this.mEventName = name;		
	}
	
	public String getEventName() {
		return this.mEventName;
	}
	
	/**
	 * Combines the two fields that equals compares, so passengers equal by first name and avatar
	 * get the same hash. The user id and the trip data play no part.
	 */
	@Override
	public int hashCode() {
		return firstName.hashCode() + this.avatar.hashCode();
	}

	/**
	 * Two passengers are equal when both the first name and the avatar match, even if their user
	 * ids differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Passenger) {
			Passenger p = (Passenger) o;
			if (p.firstName.equals(this.firstName) && p.avatar.equals(this.avatar)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads user_id, first_name, avatar_url and target from each object and treats a missing key
	 * the same as a JSON null. Only entries with a first name are kept; the other three values may
	 * end up null. A null or JSON-null array gives an empty list, never null, unlike the Address,
	 * Building and TrainInfo parsers.
	 */
	public static List<Passenger> parseJsonArray(JsonArray array) {
		List<Passenger> items = new ArrayList<Passenger>();
		if(array != null && !array.isJsonNull()) {
			for (JsonElement userElement : array) {
				String parseUserId = null;
				String parseFirstName = null;
				String parseAvatar = null;
				String parseTarget = null;
				JsonObject obj = userElement.getAsJsonObject();
				if(obj.has("user_id")) {
					JsonElement temp = obj.get("user_id");
					if(!temp.isJsonNull()) {
						parseUserId = obj.get("user_id").getAsString();
					}
				}
				if(obj.has("first_name")) {
					JsonElement temp = obj.get("first_name");
					if(!temp.isJsonNull()) {
						parseFirstName = obj.get("first_name").getAsString();
					}
				}
				if(obj.has("avatar_url")) {
					JsonElement temp = obj.get("avatar_url");
					if(!temp.isJsonNull()) {
						parseAvatar = obj.get("avatar_url").getAsString();
					}
				}
				if(obj.has("target")) {
					JsonElement temp = obj.get("target");
					if(!temp.isJsonNull()) {
						parseTarget = obj.get("target").getAsString();
					}
				}
				if(parseFirstName != null) {
					items.add(new Passenger(parseUserId, parseFirstName, parseAvatar, parseTarget));
				}
			}
		}
		return items;
	}

	public void setTrainNumber(String trainNumber) {
		this.mTrainNumber = trainNumber;
	}
	public String getTrainNumber() {
		return this.mTrainNumber;
	}
	public void setTrainDepartStation(String station) {
		this.mTrainDepartStation = station;
	}
	public String getTrainDepartStation() {
		return this.mTrainDepartStation;
	}
	public void setTrainArriveStation(String station) {
		this.mTrainArriveStation = station;
	}
	public String getTrainArriveStation() {
		return this.mTrainArriveStation;
	}
	
	public void setDepartTime(long departTime) {
		this.mDepartTime = departTime;
	}
	public long getDepartTime() {
		return this.mDepartTime;
	}
	
	public void setArriveTime(long arriveTime) {
		this.mArriveTime = arriveTime;
	}
	
	public long getArriveTime() {
		return this.mArriveTime;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getHelper() {
		return helper;
	}
	
	public void setHelper(String helper) {
		this.helper = helper;
	}
	
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getPosition() {
		return position;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
	
	public boolean isNeedInflate() {
		return isNeedInflate;
	}

	public void setNeedInflate(boolean isNeedInflate) {
		this.isNeedInflate = isNeedInflate;
	}
	/**
	 * Lists every field for logging, including the event, train and work fields that
	 * parseJsonArray does not fill.
	 */
	@Override
	public String toString() {
		return "Passenger [mUserId=" + mUserId + ", firstName=" + firstName
				+ ", target=" + target + ", avatar=" + avatar + ", status="
				+ status + ", helper=" + helper + ", mEventId=" + mEventId
				+ ", mEventTime=" + mEventTime + ", mEventName=" + mEventName
				+ ", mTrainNumber=" + mTrainNumber + ", mTrainDepartStation="
				+ mTrainDepartStation + ", mTrainArriveStation="
				+ mTrainArriveStation + ", company=" + company + ", position="
				+ position + ", mDepartTime=" + mDepartTime + ", mArriveTime="
				+ mArriveTime + ", isNeedInflate=" + isNeedInflate + "]";
	}

}
