/*
 * Holds one wagon class entry read from JSON: a class name, a subclass number and a seat count,
 * with setters for local changes. It implements Serializable so it can pass through Java
 * serialization.
 */
package org.brirelia.transport.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WagonLight implements Serializable {

	@Expose(serialize = false)
    @SerializedName("class")
    private String wagonClass;

	@Expose(serialize = false)
    @SerializedName("subclass")
    private int subclass;

	@Expose(serialize = false)
	@SerializedName("seats")
	private int seats;

	public int getSubclass() {
        return subclass;
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;
    }

    public String getWagonClass() {
        return wagonClass;
    }

    public void setWagonClass(String wagonClass) {
        this.wagonClass = wagonClass;
    }

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

}
