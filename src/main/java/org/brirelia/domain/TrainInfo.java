/*
 * Describes one train trip (number, cities, stations, times, counts, check-in id and passengers)
 * and builds a list of trips from a JSON array. parseJsonArray fills only the fields found in the
 * JSON, so checkinId, freeTickets and passengers keep their defaults unless a setter is called
 * later.
 */
package org.brirelia.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TrainInfo {
	
	private String fullNumber;
	
	private String from;
	private String to;
	
	private String departStation;
	private String arriveStation;
	
	private long departTime;
	private long arriveTime;
	private String friendCount;
	/**
	 * Stays null until setChecinId is called, because parseJsonArray does not set it.
	 */
	private String checkinId = null;
	
	private int totalPeoples;
	private int freeTickets;
	
	/**
	 * Null until setPassengers is called, so readers of getPassengers must handle null.
	 */
	private List<Passenger> passengers = null;
	
	
	
	public TrainInfo() {
		
	}
	
	public List<Passenger> getPassengers() {
		return passengers;
	}
	public void setPassengers(List<Passenger> passengers) {
		this.passengers = passengers;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getFullNumber() {
		return fullNumber;
	}
	public void setFullNumber(String fullNumber) {
		this.fullNumber = fullNumber;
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

	public String getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(String friendCount) {
		this.friendCount = friendCount;
	}

	public int getFreeTickets() {
		return freeTickets;
	}

	public void setFreeTickets(int freeTickets) {
		this.freeTickets = freeTickets;
	}

	public int getTotalPeoples() {
		return totalPeoples;
	}

	public void setTotalPeoples(int totalPeoples) {
		this.totalPeoples = totalPeoples;
	}
	
	public String getChecinId() {
		return checkinId;
	}

	public void setChecinId(String checkinId) {
		this.checkinId = checkinId;
	}
	
	public String getArriveStation() {
		return arriveStation;
	}

	public void setArriveStation(String arriveStation) {
		this.arriveStation = arriveStation;
	}

	public String getDepartStation() {
		return departStation;
	}

	public void setDepartStation(String departStation) {
		this.departStation = departStation;
	}

	/**
	 * Parses a JSON array of train objects. Each key is optional, and a missing or JSON-null value
	 * leaves that field unset (null for strings, 0 for numbers). Every object becomes a TrainInfo,
	 * even one with none of the keys. Null input, a JSON null, or an array with no elements
	 * returns null instead of an empty list.
	 */
	public static List<TrainInfo> parseJsonArray(String arrayStr) {
		
		List<TrainInfo> trains = new ArrayList<TrainInfo>();
		if(arrayStr != null) {
			JsonParser parser = new JsonParser();
			JsonElement tradeElement = parser.parse(arrayStr);
			
			if(!tradeElement.isJsonNull()) {
				JsonArray array = tradeElement.getAsJsonArray();
				if(!array.isJsonNull() && array.isJsonArray()) {
					for (JsonElement userElement : array) {
						TrainInfo trainInfo = new TrainInfo();
						JsonObject obj = userElement.getAsJsonObject();
						
						
						if(obj.has("full_number")) {
							JsonElement temp = obj.get("full_number");
							if(!temp.isJsonNull()) {
								trainInfo.setFullNumber(obj.get("full_number").getAsString());
							}
						}

						if(obj.has("city_from")) {
							JsonElement temp = obj.get("city_from");
							if(!temp.isJsonNull()) {
								trainInfo.setFrom(obj.get("city_from").getAsString());
							}
						}
						
						if(obj.has("city_to")) {
							JsonElement temp = obj.get("city_to");
							if(!temp.isJsonNull()) {
								trainInfo.setTo(obj.get("city_to").getAsString());
							}
						}
						
						if(obj.has("depart_station")) {
							JsonElement temp = obj.get("depart_station");
							if(!temp.isJsonNull()) {
								trainInfo.setDepartStation(obj.get("depart_station").getAsString());
							}
						}
						
						if(obj.has("arrive_station")) {
							JsonElement temp = obj.get("arrive_station");
							if(!temp.isJsonNull()) {
								trainInfo.setArriveStation(obj.get("arrive_station").getAsString());
							}
						}
						
						if(obj.has("depart_time")) {
							JsonElement temp = obj.get("depart_time");
							if(!temp.isJsonNull()) {
								// Appends three zeros to the JSON text of the value, which turns a
								// timestamp in seconds into milliseconds without multiplying:
								// 1400000000 becomes "1400000000000". The result must still parse
								// as a long.
								String departTime = obj.get("depart_time").toString() + "000";
								trainInfo.setDepartTime(Long.parseLong(departTime));
							}
						}
						
						if(obj.has("arrive_time")) {
							JsonElement temp = obj.get("arrive_time");
							if(!temp.isJsonNull()) {
								// The same seconds-to-milliseconds step as for the departure time.
								String arriveTime = obj.get("arrive_time").toString() + "000";
								trainInfo.setArriveTime(Long.parseLong(arriveTime));
							}
						}
						
						if(obj.has("total_peoples")) {
							JsonElement temp = obj.get("total_peoples");
							if(!temp.isJsonNull()) {
								trainInfo.setTotalPeoples(obj.get("total_peoples").getAsInt());
							}
						}
						
						// Kept as text, unlike total_peoples, which is read as an int.
						if(obj.has("friends_count")) {
							JsonElement temp = obj.get("friends_count");
							if(!temp.isJsonNull()) {
								trainInfo.setFriendCount(obj.get("friends_count").getAsString());
							}
						}
						
						trains.add(trainInfo);
					}
				}
			}
		}
		
		if(trains.isEmpty()) {
			trains = null;
		}
		
		return trains;
	}
	
	
}
