/*
 * Models a named address with its buildings and builds a list of addresses from a JSON array in
 * which each object has a name and a buildings array of number/lng/lat objects. Equality and
 * hashing use only the name, so two addresses with the same name but different buildings are
 * equal.
 */
package org.brirelia.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Address {
	private List<Building> buildings;
	private String name;

	public Address(String name, List<Building> buildings) {
		this.buildings = buildings;
		this.name = name;
	}

	public List<Building> getBuildings() {
		return buildings;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Address) {
			Address a = (Address) o;
			if (a != null && this.name != null && a.name != null) {
				return a.name.equals(this.name);
			}
		}
		return false;
	}

	/**
	 * Parses the JSON array and drops any address without a non-null name. Its buildings are
	 * filtered by the same rule as Building.fromJson: a building is kept only when number is
	 * present and lat and lng are both not -1, the value left when a key is missing or null.
	 * Returns null rather than an empty list when no address is kept, so callers must check for
	 * null.
	 */
	public static List<Address> restoreFromJsonResponse(String json) {
		List<Address> addreses = new ArrayList<Address>();
		JsonParser parser = new JsonParser();
		JsonElement tradeElement = parser.parse(json);
		JsonArray arrayOfAddress = tradeElement.getAsJsonArray();
		for (JsonElement addressElement : arrayOfAddress) {
			String name = null;
			List<Building> buildings = new ArrayList<Building>();
			JsonObject address = addressElement.getAsJsonObject();
			if(address.has("name") && !address.get("name").isJsonNull()) {
				name = address.get("name").getAsString();
			}
			if(address.has("buildings")  && !address.get("buildings").isJsonNull()) {
				JsonArray arrayOfBuilding = address.get("buildings").getAsJsonArray();
				for (JsonElement buildingElement: arrayOfBuilding) {
					String number = null;
					float lng = -1;
					float lat = -1;
					JsonObject building = buildingElement.getAsJsonObject();
					if(building.has("number") && !building.get("number").isJsonNull()) {
						number = building.get("number").getAsString();
					}
					if(building.has("lng") && !building.get("lng").isJsonNull()) {
						lng = building.get("lng").getAsFloat();
					}
					if(building.has("lat") && !building.get("lat").isJsonNull()) {
						lat = building.get("lat").getAsFloat();
					}
					if((number != null) & (lat != -1) & (lng != -1)) {
						buildings.add(new Building(number, lng, lat));
					}
				}
			}
			if(name != null) {
				addreses.add(new Address(name, buildings));
			}
		}
		if(addreses.isEmpty()) {
			addreses = null;
		}
		return addreses;

	}
}
