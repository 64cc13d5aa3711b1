package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.brirelia.R;

/**
 * One carriage of a train class as returned with the train's classes; built only from JSON.
 */
public class Carriage implements Serializable {

	@Expose(serialize = false)
	@SerializedName("id")
	private long id;

	@Expose(serialize = false)
	@SerializedName("number")
	private int number;

	/**
	 * Free seats in the carriage.
	 */
	@Expose(serialize = false)
	@SerializedName("seats")
	private int seats;

	@Expose(serialize = false)
	@SerializedName("cost")
	private float cost;

	/**
	 * The same class ids as TrainClass: first, second, third, reserved, non_reserved,
	 * comfortable. The JSON key is "class", a Java keyword.
	 */
	@Expose(serialize = false)
	@SerializedName("class")
	private String carriageClass;

	public long getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public int getSeats() {
		return seats;
	}

	public float getCost() {
		return cost;
	}

	/**
	 * The label of the carriage class; an unknown or missing class gives the plain "wagon" label.
	 */
	public int getClassNameResId() {
		if ("first".equals(carriageClass)) {
			return R.string.train_first;
		} else if ("second".equals(carriageClass)) {
			return R.string.train_second;
		} else if ("third".equals(carriageClass)) {
			return R.string.train_third;
		} else if ("reserved".equals(carriageClass)) {
			return R.string.train_reserved;
		} else if ("non_reserved".equals(carriageClass)) {
			return R.string.train_non_reserved;
		} else if ("comfortable".equals(carriageClass)) {
			return R.string.train_comfortable;
		}
		return R.string.wagon;
	}

}
