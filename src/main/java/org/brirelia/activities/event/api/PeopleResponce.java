/*
 * Gson model for a people listing: a total, a friend count and a list of People, each of which can
 * carry a Target and a Direction. The nested classes are inner, not static, so code that builds
 * one by hand needs an outer instance, as in response.new People(). The toString methods chain, so
 * printing the response prints every person together with their target and direction.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeopleResponce {

	@Expose(serialize = true)
	@SerializedName("total_people")
	private int totalPeople;
	
	@Expose(serialize = true)
	@SerializedName("friends_count")
	private int friendsCount;
	
	/**
	 * Gson sets no field for a missing key, so this stays null when "people" is absent and callers
	 * must check before iterating.
	 */
	@Expose(serialize = true)
	@SerializedName("people")
	private List<People> peopleList;

	/**
	 * Missing numeric keys leave the int fields at 0, so 0 cannot tell an empty count from an
	 * absent one.
	 */
	public int getTotalPeople() {
		return totalPeople;
	}

	public void setTotalPeople(int totalPeople) {
		this.totalPeople = totalPeople;
	}
	
	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public List<People> getPeopleList() {
		return peopleList;
	}

	public void setPeopleList(List<People> peopleList) {
		this.peopleList = peopleList;
	}

	@Override
	public String toString() {
		return "PeopleResponce [totalPeople=" + totalPeople + ", friendsCount="
				+ friendsCount + ", peopleList=" + peopleList + "]";
	}
	
	/**
	 * One entry of the "people" array, with fields mirroring that entry's keys.
	 */
	public class People{
		@Expose(serialize = true)
		@SerializedName("user_id")
		private int userId;
		
		@Expose(serialize = true)
		@SerializedName("is_member")
		private boolean isMember;
		
		@Expose(serialize = true)
		@SerializedName("first_name")
		private String firstName;
		
		@Expose(serialize = true)
		@SerializedName("last_name")
		private String lastName;
		
		private int friendCount;
		
		@Expose(serialize = true)
		@SerializedName("avatar_url")
		private String avatarUrl;
		
		/**
		 * Target and Direction likewise carry no annotations, so they are filled only by a JSON
		 * key spelled exactly "target" or "direction", or by the setters; an expose-only Gson
		 * leaves them null.
		 */
		private Target target;
		private Direction direction;
		public int getUserId() {
			return userId;
		}
		public void setUserId(int userId) {
			this.userId = userId;
		}
		/**
		 * The boolean getter is isMember() but the setter is setMember(); a missing "is_member"
		 * key reads as false.
		 */
		public boolean isMember() {
			return isMember;
		}
		public void setMember(boolean isMember) {
			this.isMember = isMember;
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
		public int getFriendCount() {
			return friendCount;
		}
		public void setFriendCount(int friendCount) {
			this.friendCount = friendCount;
		}
		public String getAvatarUrl() {
			return avatarUrl;
		}
		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
		public Target getTarget() {
			return target;
		}
		public void setTarget(Target target) {
			this.target = target;
		}
		public Direction getDirection() {
			return direction;
		}
		public void setDirection(Direction direction) {
			this.direction = direction;
		}
		@Override
		public String toString() {
			return "People [userId=" + userId + ", isMember=" + isMember
					+ ", firstName=" + firstName + ", lastName=" + lastName
					+ ", friendCount=" + friendCount + ", avatarUrl="
					+ avatarUrl + ", target=" + target + ", direction="
					+ direction + "]";
		}
		
	}
	
	/**
	 * Holds a name and a long date exactly as sent in the nested JSON; the class does no
	 * conversion.
	 */
	public class Target{
		@Expose(serialize = true)
		@SerializedName("name")
		private String name;
		
		@Expose(serialize = true)
		@SerializedName("date")
		private long date;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		@Override
		public String toString() {
			return "Target [name=" + name + ", date=" + date + "]";
		}

	}
	
	/**
	 * Keeps its own String target, separate from the Target object that People holds.
	 */
	public class Direction{
		
		@Expose(serialize = true)
		@SerializedName("full_number")
		private String fullNumber;
		
		@Expose(serialize = true)
		@SerializedName("arrive_station")
		private String arriveStation;
		
		@Expose(serialize = true)
		@SerializedName("train_arrive_station")
		private String trainArriveStation;
		
		@Expose(serialize = true)
		@SerializedName("depart_station")
		private String departStation;
		
		@Expose(serialize = true)
		@SerializedName("train_depart_station")
		private String trainDepartStation;
		
		/**
		 * Both times are stored as the raw longs from the JSON and stay 0 when absent.
		 */
		@Expose(serialize = true)
		@SerializedName("arrive_time")
		private long arriveTime;
		
		@Expose(serialize = true)
		@SerializedName("depart_time")
		private long departTime;
		
		@Expose(serialize = true)
		@SerializedName("target")
		private String target;

		public String getFullNumber() {
			return fullNumber;
		}

		public void setFullNumber(String fullNumber) {
			this.fullNumber = fullNumber;
		}

		public String getArriveStation() {
			return arriveStation;
		}

		public void setArriveStation(String arriveStation) {
			this.arriveStation = arriveStation;
		}

		public String getTrainArriveStation() {
			return trainArriveStation;
		}

		public void setTrainArriveStation(String trainArriveStation) {
			this.trainArriveStation = trainArriveStation;
		}

		public String getDepartStation() {
			return departStation;
		}

		public void setDepartStation(String departStation) {
			this.departStation = departStation;
		}

		public String getTrainDepartStation() {
			return trainDepartStation;
		}

		public void setTrainDepartStation(String trainDepartStation) {
			this.trainDepartStation = trainDepartStation;
		}

		public long getArriveTime() {
			return arriveTime;
		}

		public void setArriveTime(long arriveTime) {
			this.arriveTime = arriveTime;
		}

		public long getDepartTime() {
			return departTime;
		}

		public void setDepartTime(long departTime) {
			this.departTime = departTime;
		}

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		@Override
		public String toString() {
			return "Direction [fullNumber=" + fullNumber + ", arriveStation="
					+ arriveStation + ", trainArriveStation="
					+ trainArriveStation + ", departStation=" + departStation
					+ ", trainDepartStation=" + trainDepartStation
					+ ", arriveTime=" + arriveTime + ", departTime="
					+ departTime + ", target=" + target + "]";
		}

		
	}
	
}
