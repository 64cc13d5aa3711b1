/*
 * Holds a station row read from the server's JSON and cached in table_stations. The type has only
 * getters, so Gson or ORMLite fill the private fields after building it through the no-argument
 * constructor.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A railway station: its code with its names in three languages (the same data as
 * domain.Station), kept in the database so stations found once need no new lookup.
 */
@DatabaseTable(tableName = "table_stations")
public class Station implements Serializable {

	private static final long serialVersionUID = -4128873452364520417L;

	/**
	 * The station code is the primary key, so saving a station again replaces the stored row.
	 */
	@Expose(serialize = false)
	@SerializedName("code")
	@DatabaseField(id = true, columnName = "code")
	private String code;

	/**
	 * Like the code, each name is marked serialize = false, so a Gson that honours Expose reads it
	 * from a reply but never writes it into a request body.
	 */
	@Expose(serialize = false)
	@SerializedName("name_ru")
	@DatabaseField(columnName = "name_ru")
	private String nameRu;

	@Expose(serialize = false)
	@SerializedName("name_ua")
	@DatabaseField(columnName = "name_ua")
	private String nameUa;

	@Expose(serialize = false)
	@SerializedName("name_en")
	@DatabaseField(columnName = "name_en")
	private String nameEn;

	/**
	 * Needed by ORMLite and Gson.
	 */
	public Station() {
	}

	public String getCode() {
		return code;
	}

	public String getNameRu() {
		return nameRu;
	}

	public String getNameUa() {
		return nameUa;
	}

	public String getNameEn() {
		return nameEn;
	}

}
