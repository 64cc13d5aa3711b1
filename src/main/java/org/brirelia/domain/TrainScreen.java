/*
 * Holds the data for one train screen (train number, check-in id, departure and arrival stations,
 * and the passenger list) and builds it from a single JSON object. The passenger entries come from
 * the object's user array through Passenger.parseJsonArray.
 */
package org.brirelia.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class TrainScreen {

	private String trainNumber = null;

	private String checkinId = null;

	private String arriveStation = null;
	private String departStation = null;
	private List<Passenger> passengers = null;

	public TrainScreen(String trainNumber, String checkinId,
			List<Passenger> passengers, String departStation, String arriveStation) {
		this.passengers = passengers;
		this.trainNumber = trainNumber;
		this.checkinId = checkinId;
		this.arriveStation = arriveStation;
		this.departStation = departStation;
	}

	public List<Passenger> getPassengers() {
		return passengers;
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getChecinId() {
		return checkinId;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	public String getDepartStation() {
		return departStation;
	}

	/**
	 * Reads full_number, arrive_station, depart_station, checkin_id and user from one JSON object,
	 * leaving null for any key that is missing or JSON null. Returns null when the input is null,
	 * is JSON null, or has no full_number; the other fields may be null in the result.
	 */
	public static TrainScreen parseJsonArray(String arrayStr) {

		TrainScreen item = null;
		if (arrayStr != null) {
			JsonParser parser = new JsonParser();
			JsonElement tradeElement = parser.parse(arrayStr);

			if (!tradeElement.isJsonNull()) {
				JsonObject obj = tradeElement.getAsJsonObject();
				if (!obj.isJsonNull()) {
					String parseTrainNumber = null;
					String checkinId = null;
					String arriveStation = null;
					String departStation = null;
					List<Passenger> parsePassengers = null;

					if (obj.has("full_number")) {
						JsonElement temp = obj.get("full_number");
						if (!temp.isJsonNull()) {
							parseTrainNumber = obj.get("full_number")
									.getAsString();
						}
					}

					if (obj.has("arrive_station")) {
						JsonElement temp = obj.get("arrive_station");
						if (!temp.isJsonNull()) {
							arriveStation = obj.get("arrive_station")
									.getAsString();
						}
					}
					if (obj.has("depart_station")) {
						JsonElement temp = obj.get("depart_station");
						if (!temp.isJsonNull()) {
							departStation = obj.get("depart_station")
									.getAsString();
						}
					}
					// checkin id
					if (obj.has("checkin_id")) {
						JsonElement temp = obj.get("checkin_id");
						if (!temp.isJsonNull()) {
							checkinId = obj.get("checkin_id").getAsString();
						}
					}

					// The user value must be a JSON array. Its parsed list may be empty but is
					// never null, while a missing or null user key leaves the passengers null.
					if (obj.has("user")) {
						JsonElement temp = obj.get("user");
						if (!temp.isJsonNull()) {
							JsonArray array = obj.get("user").getAsJsonArray();
							parsePassengers = Passenger.parseJsonArray(array);
						}
					}
					// The train number is the only required field: {"full_number":"12"} alone
					// gives a screen whose stations, check-in id and passengers are null.
					if(parseTrainNumber != null) {
						item = new TrainScreen(parseTrainNumber, checkinId, parsePassengers,departStation, arriveStation);
					}
				}
			}
		}

		return item;
	}

}
