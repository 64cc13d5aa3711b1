/*
 * Maps a person from the transport JSON to a local ORMLite row. Gson fills the @Expose fields from
 * answers, and ORMLite stores them in table_people under a generated id. The checkin field ties
 * each row to a Checkin row. getName builds a display name from the two name parts.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A person travelling on a transport (train passengers, trip offer owners and requesters). The
 * check-in links the person to the train, stations and times they travel with.
 */
@DatabaseTable(tableName = "table_people")
public class People implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 3580941733203520741L;

	/**
	 * Local row key. Not part of the JSON, since the same user appears once per transport.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Deserialize-only, like every field here: answers fill it, but it is never written into a
	 * request body.
	 */
	@Expose(serialize = false)
	@SerializedName("user_id")
	@DatabaseField(columnName = "user_id")
	private String userId;

	@Expose(serialize = false)
	@SerializedName("first_name")
	@DatabaseField(columnName = "first_name")
	private String firstName;

	@Expose(serialize = false)
	@SerializedName("last_name")
	@DatabaseField(columnName = "last_name")
	private String lastName;

	@Expose(serialize = false)
	@SerializedName("avatar_url")
	@DatabaseField(columnName = "avatar_url")
	private String avatarUrl;

	@Expose(serialize = false)
	@SerializedName("position")
	@DatabaseField(columnName = "position")
	private String position;

	@Expose(serialize = false)
	@SerializedName("status")
	@DatabaseField(columnName = "status")
	private String status;

	/**
	 * Stored as the check-in id; the check-in row itself lives in the Checkin table.
	 */
	@Expose(serialize = false)
	@SerializedName("checkin")
	@DatabaseField(columnName = "checkin", foreign = true, foreignAutoRefresh = true)
	private Checkin checkin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * First and last name joined by a space; a missing part is left out, e.g. only "Anna" when the
	 * last name is null.
	 */
	public String getName() {
		StringBuilder name = new StringBuilder();
		if (firstName != null) {
			name.append(firstName);
		}
		if (lastName != null) {
			// The space is added only after a non-empty first name, so a lone last name or an
			// empty first name gives no leading space; both null gives "".
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastName);
		}
		return name.toString();
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Checkin getCheckin() {
		return checkin;
	}

	public void setCheckin(Checkin checkin) {
		this.checkin = checkin;
	}

}
