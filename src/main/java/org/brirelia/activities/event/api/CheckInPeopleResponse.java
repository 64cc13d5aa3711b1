/*
 * Attendee record with three roles: Gson fills it from server JSON via @SerializedName, ORMLite
 * stores it in the check_in_people table via @DatabaseField, and Android passes it between
 * components as a Parcelable. Each role covers a different set of fields. eventCheckIn and
 * scheduleThemeList come only from JSON; isSpeaker, event and eventId exist only in the table; the
 * parcel carries twelve profile fields. The nested USERS enum supplies the filter codes that
 * EventPeopleListJSONRequest turns into query parameters by ordinal.
 */
package org.brirelia.activities.event.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.schedule.api.ScheduleEvents;

@DatabaseTable(tableName = "check_in_people")
public class CheckInPeopleResponse implements Parcelable, Serializable {
	

	public static final String USER_CHECKIN_TAG ="USER_CHECKIN_TAG";

	/**
	 * The server id doubles as the ORMLite primary key, so each stored record needs a distinct id.
	 */
	@SerializedName("id")
	@DatabaseField(columnName = "id", id = true)
	@Expose(serialize = true)
	private long Id;
	
	@SerializedName("user_id")
	@DatabaseField(columnName = "user_id")
	@Expose(serialize = true)
	private int userId;

	@DatabaseField(columnName = "is_speaker")
	private int isSpeaker;

	@SerializedName("name")
	@DatabaseField(columnName = "name")
	@Expose(serialize = true)
	private String name;

	@SerializedName("friend")
	@DatabaseField(columnName = "friend")
	@Expose(serialize = true)
	private int friend;

	@SerializedName("avatar_url")
	@DatabaseField(columnName = "avatar_url")
	@Expose(serialize = true)
	private String avatarUrl;

	@SerializedName("avatar")
	@DatabaseField(columnName = "avatar")
	@Expose(serialize = true)
	private String avatar;

	@SerializedName("status")
	@DatabaseField(columnName = "status")
	@Expose(serialize = true)
	private String status;

	@SerializedName("help")
	@DatabaseField(columnName = "help")
	@Expose(serialize = true)
	private String help;
	
	@SerializedName("company")
	@DatabaseField(columnName = "company")
	@Expose(serialize = true)
	private String company;

	@SerializedName("position")
	@DatabaseField(columnName = "position")
	@Expose(serialize = true)
	private String position;

	@SerializedName("city")
	@DatabaseField(columnName = "city")
	@Expose(serialize = true)
	private String city;

	@SerializedName("city_id")
	@DatabaseField(columnName = "city_id")
	@Expose(serialize = true)
	private long cityId;

	@SerializedName("favorite")
	@DatabaseField(columnName = "favorite")
	@Expose(serialize = true)
	private int favorite;

	@SerializedName("role_id")
	@DatabaseField(columnName = "role_id")
	@Expose(serialize = true)
	private int roleId;

	@SerializedName("title")
	@Expose(serialize = true)
	@DatabaseField(columnName = "title")
	private String title;

	/**
	 * Not a database column: the nested "event_checkin" object lives only in memory.
	 */
	@SerializedName("event_checkin")
	@Expose(serialize = true)
	private EventCheckIn eventCheckIn;

	/**
	 * Foreign key to an Event row. foreignAutoRefresh makes ORMLite load the full Event whenever
	 * this row is read.
	 */
	@DatabaseField(columnName = "event", foreign = true, foreignAutoRefresh = true)
	private Event event;

	/**
	 * Separate from the foreign event column: setEventId does not change event, and setEvent does
	 * not change eventId.
	 */
	@DatabaseField(columnName = "event_id")
	private long eventId;

    /**
     * Comes only from JSON and is not stored in the table.
     */
    @SerializedName("schedule_theme")
    @Expose(serialize = true)
    private List<ScheduleEvents> scheduleThemeList;

	/**
	 * ORMLite needs this no-arg constructor to create instances when it reads rows.
	 */
	public CheckInPeopleResponse(){}

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or later fields get shifted values. Fields outside the
     * parcel, such as Id, avatar, title and eventId, keep their defaults after unparceling.
     */
    protected CheckInPeopleResponse(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        friend = in.readInt();
        avatarUrl = in.readString();
		status = in.readString();
        help = in.readString();
		company = in.readString();
		position = in.readString();
		city = in.readString();
        cityId=in.readLong();
		favorite = in.readInt();
		roleId = in.readInt();
    }

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(name);
		dest.writeInt(friend);
		dest.writeString(avatarUrl);
		dest.writeString(status);
		dest.writeString(help);
		dest.writeString(company);
		dest.writeString(position);
		dest.writeString(city);
		dest.writeLong(cityId);
		dest.writeInt(favorite);
		dest.writeInt(roleId);
	}

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<CheckInPeopleResponse> CREATOR = new Parcelable.Creator<CheckInPeopleResponse>() {
        public CheckInPeopleResponse createFromParcel(Parcel in) {
            return new CheckInPeopleResponse(in);
        }

        public CheckInPeopleResponse[] newArray(int size) {
            return new CheckInPeopleResponse[size];
        }
    };

	public long getId() {
        return Id;
    }

    /**
     * Only a stored value of 1 gives true; 0 or any other number gives false.
     */
    public boolean getIsSpeaker() {
        return isSpeaker==1;
    }

    public void setIsSpeaker(boolean isSpeaker) {
        this.isSpeaker = isSpeaker?1:0;
    }

    public void setEvent(Event event) {
        this.event=event;
    }

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public EventCheckIn getEventCheckIn() {
		return eventCheckIn;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEventCheckIn(EventCheckIn eventCheckIn) {
		this.eventCheckIn = eventCheckIn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    @Override
    public String toString() {
        // Id, city, avatar, title and the event fields do not appear in this text.
        return "CheckInPeopleResponse [userId=" + userId + ", name=" + name
                + ", friend=" + friend + ", avatarUrl=" + avatarUrl
                + ", status=" + status + ", help=" + help
                + ", company=" + company + ", position=" + position
                + ", eventCheckIn=" + eventCheckIn + ", favorite =" + favorite
				+ ", role_id =" + roleId + "]";
    }

	/**
	 * Non-static inner class holding the "event_checkin" JSON object. It has no database mapping.
	 */
	public class EventCheckIn {
		@SerializedName("event_id")
		@Expose(serialize= true)
		private int eventId;

		@SerializedName("checkin_text")
		@Expose(serialize= true)
		private String checkinText;

		@SerializedName("interest")
		@Expose(serialize= true)
		private String interest;

		public EventCheckIn(){}

		public int getEventId() {
			return eventId;
		}

		public void setEventId(int eventId) {
			this.eventId = eventId;
		}

		public String getCheckinText() {
			return checkinText;
		}

		public void setCheckinText(String checkinText) {
			this.checkinText = checkinText;
		}

        @Override
        public String toString() {
            return "EventCheckIn [eventId=" + eventId
                    + ", checkinText=" + checkinText + "]";
        }

		public String getInterest() {
			return interest;
		}

		public void setInterest(String interest) {
			this.interest = interest;
		}
	}

	/**
	 * EventPeopleListJSONRequest.makeUrl matches these filter codes by ordinal: ALL 0, FRIEDS 1,
	 * FROM_REGION 2, FAVORITE 3. Reordering or inserting constants changes which query flag a
	 * given code selects.
	 */
	public static enum USERS{
		ALL, FRIEDS, FROM_REGION, FAVORITE
	}

    public List<ScheduleEvents> getScheduleThemeList() {
        return scheduleThemeList;
    }

    public void setScheduleThemeList(List<ScheduleEvents> scheduleThemeList) {
        this.scheduleThemeList = scheduleThemeList;
    }
}
