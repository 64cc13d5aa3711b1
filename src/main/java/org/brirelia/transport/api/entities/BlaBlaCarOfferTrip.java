/*
 * Holds one ride from the car search together with the app users checked in to it, read and
 * written through the BlaBlaCarDbContract keys. getPeople creates the list on first use, so
 * addPeople and removePeople also work on a ride parsed without people. Because People compares by
 * user id, an entry built from a Profile can remove the matching parsed entry. isMy and checkInId
 * track the current user's own check-in and change only through their setters.
 */
package org.brirelia.transport.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.profile.model.Profile;
import org.brirelia.transport.utils.BlaBlaCarDbContract;

/**
 * A BlaBlaCar ride found by the car search, with the app users checked in to it. The keys are
 * those of BlaBlaCarDbContract.
 */
public class BlaBlaCarOfferTrip {

	@Expose
	@SerializedName(BlaBlaCarDbContract.DEPARTURE_CITY)
	private String departureCity;

	@Expose
	@SerializedName(BlaBlaCarDbContract.ARRIVAL_CITY)
	private String arrivalCity;

	/**
	 * "dd-MM-yyyy HH:mm:ss" text.
	 */
	@Expose
	@SerializedName(BlaBlaCarDbContract.DEPARTURE_DATE)
	private String departureDate;

	/**
	 * Shown as sent, without the currency.
	 */
	@Expose
	@SerializedName(BlaBlaCarDbContract.PRICE)
	private String price;

	@Expose
	@SerializedName(BlaBlaCarDbContract.SEATS)
	private int seats;

	@Expose
	@SerializedName(BlaBlaCarDbContract.SITE_LINK)
	private String siteLink;

	@Expose
	@SerializedName(BlaBlaCarDbContract.PEOPLE)
	private List<People> people;

	/**
	 * True when the current user is checked in to this ride.
	 */
	@Expose
	@SerializedName(BlaBlaCarDbContract.IS_MY)
	private boolean isMy;

	/**
	 * The current user's check-in id; meaningful only while isMy is true.
	 */
	@Expose
	@SerializedName(BlaBlaCarDbContract.CHECK_IN_ID)
	private long checkInId;

	public String getDepartureCity() {
		return departureCity;
	}

	public String getArrivalCity() {
		return arrivalCity;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getPrice() {
		return price;
	}

	public int getSeats() {
		return seats;
	}

	public String getSiteLink() {
		return siteLink;
	}

	/**
	 * Never null; a ride without people gives an empty list that addPeople then fills.
	 */
	public List<People> getPeople() {
		// Created once and kept on the ride, so later additions stay with this object.
		if (people == null) {
			people = new ArrayList<People>();
		}
		return people;
	}

	public void addPeople(People person) {
		// There is no duplicate check: adding the same user twice keeps two entries, and one
		// removePeople call drops only the first.
		getPeople().add(person);
	}

	/**
	 * Removes the first person with the same user id.
	 */
	public void removePeople(People person) {
		// The match goes through People.equals, so the argument can be a new object built from the
		// user's Profile.
		getPeople().remove(person);
	}

	public boolean isMy() {
		return isMy;
	}

	public void setIsMy(boolean isMy) {
		this.isMy = isMy;
	}

	public long getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(long checkInId) {
		this.checkInId = checkInId;
	}

	/**
	 * An app user checked in to the ride. Two entries are equal when their user ids are.
	 */
	public static class People {

		@Expose
		@SerializedName(BlaBlaCarDbContract.USER_ID)
		private String userId;

		@Expose
		@SerializedName(BlaBlaCarDbContract.FIRST_NAME)
		private String firstName;

		@Expose
		@SerializedName(BlaBlaCarDbContract.LAST_NAME)
		private String lastName;

		@Expose
		@SerializedName(BlaBlaCarDbContract.AVATAR_URL)
		private String avatarUrl;

		@Expose
		@SerializedName(BlaBlaCarDbContract.POSITION)
		private String position;

		@Expose
		@SerializedName(BlaBlaCarDbContract.STATUS)
		private String status;

		/**
		 * For Gson.
		 */
		People() {
		}

		/**
		 * Copies the profile's values at this moment; later changes to the profile don't reach
		 * this entry.
		 */
		public People(Profile profile) {
			this.userId = profile.getId();
			this.firstName = profile.getFirstName();
			this.lastName = profile.getLastName();
			this.avatarUrl = profile.getAvatarUrl();
			this.position = profile.getPosition();
			this.status = profile.getStatus();
		}

		public String getUserId() {
			return userId;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public String getPosition() {
			return position;
		}

		public String getStatus() {
			return status;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof People)) {
				return false;
			}
			People other = (People) o;
			// Two entries that both lack a user id count as equal.
			return userId != null ? userId.equals(other.userId) : other.userId == null;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: the same user id gives the same hash, and a null id hashes
			// to 0.
			return userId != null ? userId.hashCode() : 0;
		}
	}

}
