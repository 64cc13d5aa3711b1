/*
 * Holds one building's number and coordinates, compared and hashed by number alone, and fromJson
 * turns a JSON array of building objects into a list.
 */
package org.brirelia.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Building {
	private String number;
	private float lng;
	private float lat;

	public Building(String number, float lng, float lat) {
		this.number = number;
		this.lng = lng;
		this.lat = lat;
	}

	public float getLat() {
		return lat;
	}

	public float getLng() {
		return lng;
	}

	public String getNumber() {
		return number;
	}
	
	@Override
	public int hashCode() {
		return this.number.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Building) {
			Building b = (Building) o;
			if (b != null && this.number != null && b.number != null) {
				return b.number.equals(this.number);
			}
		}
		return false;
	}

	/**
	 * Each element must be a JSON object. A missing or null field keeps its default, null for
	 * number and -1 for each coordinate, and any element still holding a default is skipped: for
	 * example {"number":"5","lat":50.4} is dropped because lng stays -1. An empty array, or one
	 * whose elements are all skipped, returns null.
	 */
	public static List<Building> fromJson(String json) {
		List<Building> buildings = new ArrayList<Building>();
		JsonParser parser = new JsonParser();
		JsonElement tradeElement = parser.parse(json);
		JsonArray arrayOfBuilding = tradeElement.getAsJsonArray();
		for (JsonElement buildingElement : arrayOfBuilding) {
			String number = null;
			float lng = -1;
			float lat = -1;
			JsonObject building = buildingElement.getAsJsonObject();
			if (building.has("number")
					&& !building.get("number").isJsonNull()) {
				number = building.get("number").getAsString();
			}
			if (building.has("lng") && !building.get("lng").isJsonNull()) {
				lng = building.get("lng").getAsFloat();
			}
			if (building.has("lat") && !building.get("lat").isJsonNull()) {
				lat = building.get("lat").getAsFloat();
			}
			if ((number != null) & (lat != -1) & (lng != -1)) {
				buildings.add(new Building(number, lng, lat));
			}
		}
		if (buildings.isEmpty()) {
			buildings = null;
		}
		return buildings;

	}

}
