/*
 * Stores a flight check-in both as an ORMLite row and as a Gson object. The flight, supplier and
 * check_in_id strings use the same names as columns and JSON keys, while the generated id stays
 * local. Segments come from a foreign collection that is loaded eagerly with the record.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "table_air_plane_chick")
public class AirPlaneCheckin{
	
	/**
	 * transient keeps id out of Gson; ORMLite assigns it when the row is created, so a new object
	 * reads 0 until then.
	 */
	@Expose(serialize = false)
	@DatabaseField(generatedId = true)
	transient int id;

	@Expose(serialize = true)
	@SerializedName("flight")
	@DatabaseField(columnName = "flight")
	private String flightId;
	
	/**
	 * The field spelled supperlier maps to the supplier column and JSON key, and its accessors
	 * keep that spelling.
	 */
	@Expose(serialize = true)
	@SerializedName("supplier")
	@DatabaseField(columnName = "supplier")
	private String supperlier;
	
	@Expose(serialize = true)
	@SerializedName("check_in_id")
	@DatabaseField(columnName = "check_in_id")
	private String checkInId;
	
	/**
	 * eager = true makes ORMLite load the matching Segment rows whenever this record is loaded.
	 */
	@ForeignCollectionField(eager = true, columnName = "segments")
	private Collection<Segment> segments;

	public String getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(String checkInId) {
		this.checkInId = checkInId;
	}

	public AirPlaneCheckin() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getSupperlier() {
		return supperlier;
	}

	public void setSupperlier(String supperlier) {
		this.supperlier = supperlier;
	}

	/**
	 * A List is returned as is; any other collection, such as an eagerly loaded ORMLite foreign
	 * collection, is copied into a new list. With null, a new empty list is returned and it is not stored.
	 */
	public List<Segment> getSegments() {
		if (segments == null) {
			return new ArrayList<Segment>();
		}
		return segments instanceof List ? (List<Segment>) segments : new ArrayList<Segment>(segments);
	}

	@Override
	public String toString() {
		return "AirPlaneCheckin [id=" + id + ", flightId=" + flightId + ", supperlier=" + supperlier + ", segments=" + segments + "]";
	}

	/**
	 * A list set here is what getSegments returns, as the same instance and not a copy.
	 */
	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}
}
