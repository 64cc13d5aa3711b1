/*
 * One seat class of a train as read from JSON: the class name and subclass number, the number of
 * seats, the cost and the carriages that offer it. Every field is marked @Expose(serialize =
 * false), so an expose-aware Gson instance only reads these fields.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrainClass implements Serializable {
	
	@SerializedName("subclass")
	@Expose(serialize =false)
	private int subclass;
	
	@SerializedName("class")
	@Expose(serialize =false)
	private String trainClass;

	@SerializedName("seats")
	@Expose(serialize =false)
	private int seats;
	
	@SerializedName("cost")
	@Expose(serialize =false)
	private float cost;
	
	/**
	 * The JSON key "carriages" maps to this field. The accessors keep the field's spelling
	 * lisrCarriages, so callers must use getLisrCarriages and setLisrCarriages.
	 */
	@SerializedName("carriages")
	@Expose(serialize =false)
	private List<Carriage> lisrCarriages;
	
	public int getSubclass() {
		return subclass;
	}

	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}

	public String getTrainClass() {
		return trainClass;
	}

	public void setTrainClass(String trainClass) {
		this.trainClass = trainClass;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public List<Carriage> getLisrCarriages() {
		return lisrCarriages;
	}

	public void setLisrCarriages(List<Carriage> lisrCarriages) {
		this.lisrCarriages = lisrCarriages;
	}
	
}
