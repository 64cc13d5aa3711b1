/*
 * Carries one event between backend JSON, the local database and screens. Gson fills the exposed
 * fields, ORMLite maps every annotated field to a column and loads the map row and the checked-in
 * people with the event, and the Parcelable pair copies it between components. writeToParcel and
 * the Parcel constructor must keep the same field order, with presence markers for the nullable
 * id, schedule and checked-in people. Passengers are attached in memory after loading and survive
 * neither storage nor parcelling. Two comparators order lists by start date.
 */
package org.brirelia.activities.event.fragment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.profile.fragment.api.EActivity;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.domain.Passenger;

/**
 * An event: parsed from the backend's JSON (only the @Expose fields, through GsonUtils), filled by
 * hand in the legacy Requestable parsers, stored in the events table and handed between screens
 * as a Parcelable. It is deliberately not Serializable as well, which would make
 * Intent.putExtra(String, Event) ambiguous. Dates ("when", "when_end", "checkin_date") are seconds
 * since the epoch.
 * <p>
 * Two ids: eventId is the backend's "event_id"; id is the row id. When the JSON carries "id" (the
 * same event id) it becomes the row id, so saving the same event again updates its row; without
 * it the database generates one. Callers fall back to getId() when eventId is 0.
 */
@DatabaseTable(tableName = EventDbContract.TABLE_EVENTS)
public class Event implements IActivity, Parcelable {

    /**
     * Column name and JSON key of the row id, shared by the annotations on the field below.
     */
    public static final String ID = "id";

    /**
     * Boxed so that null can mean the event has no row yet and the database should generate one.
     * allowGeneratedIdInsert keeps an id that is already set, which is how a parsed "id" becomes
     * the row id.
     */
    @Expose(serialize = true)
    @SerializedName(ID)
    @DatabaseField(columnName = ID, generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    /**
     * A primitive, so it stays 0 when the JSON has no "event_id"; getActivityId then returns 0
     * too.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.EVENT_ID)
    @DatabaseField(columnName = EventDbContract.EVENT_ID)
    private long eventId;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.NAME)
    @DatabaseField(columnName = EventDbContract.NAME)
    private String name;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.HASHTAG)
    @DatabaseField(columnName = EventDbContract.HASHTAG)
    private String hashTag;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.CITY)
    @DatabaseField(columnName = EventDbContract.CITY)
    private String city;

    /**
     * The "when" key; both comparators below sort on this value.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.WHEN)
    @DatabaseField(columnName = EventDbContract.WHEN)
    private long startDate;

    /**
     * 0 when the event has no end; EventListDialogFragment filters on this column in seconds.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.WHEN_END)
    @DatabaseField(columnName = EventDbContract.WHEN_END)
    private long endDate;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.WHERE)
    @DatabaseField(columnName = EventDbContract.WHERE)
    private String where;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.ADDRESS)
    @DatabaseField(columnName = EventDbContract.ADDRESS)
    private String address;

    /**
     * Stored with ORMLite's LONG_STRING type rather than the default string type, as is the short
     * description below.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.DESCRIPTION)
    @DatabaseField(columnName = EventDbContract.DESCRIPTION, dataType = DataType.LONG_STRING)
    private String description;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.DESCRIPTION_SHORT)
    @DatabaseField(columnName = EventDbContract.DESCRIPTION_SHORT, dataType = DataType.LONG_STRING)
    private String shortDescription;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.POSTER_SMALL)
    @DatabaseField(columnName = EventDbContract.POSTER_SMALL)
    private String logoSmallUrl;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.POSTER_MIDDLE)
    @DatabaseField(columnName = EventDbContract.POSTER_MIDDLE)
    private String posterMiddle;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.POSTER_BIG)
    @DatabaseField(columnName = EventDbContract.POSTER_BIG)
    private String logoBigUrl;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.EVENTPAGE)
    @DatabaseField(columnName = EventDbContract.EVENTPAGE)
    private String pageUrl;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.CATEGORY)
    @DatabaseField(columnName = EventDbContract.CATEGORY)
    private String category;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.CURRENCY)
    @DatabaseField(columnName = EventDbContract.CURRENCY)
    private String currency;

    /**
     * Company the event belongs to; MyEventLoader and MyEventInCompanyFragment filter on it.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.COMPANY_ID)
    @DatabaseField(columnName = EventDbContract.COMPANY_ID)
    private int companyId;

    /**
     * Hall of the seating widget; 0 means the event has no hall plan.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.HALL_ID)
    @DatabaseField(columnName = EventDbContract.HALL_ID)
    private long hallId;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.FRIENDS_COUNT)
    @DatabaseField(columnName = EventDbContract.FRIENDS_COUNT)
    private int friendsCount;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.TOTAL_PEOPLE)
    @DatabaseField(columnName = EventDbContract.TOTAL_PEOPLE)
    private int totalPeople;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.FROM_CITY_COUNT)
    @DatabaseField(columnName = EventDbContract.FROM_CITY_COUNT)
    private int fromCityCount;

    /**
     * True when the user is checked in to the event (the "my events" list).
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_MY)
    @DatabaseField(columnName = EventDbContract.IS_MY)
    private boolean isMy;

    /**
     * Together with isMy above and the flags down to enablePassword, these travel in the parcel as
     * one boolean array in declaration order, indices 0 to 7.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_FRIEND)
    @DatabaseField(columnName = EventDbContract.IS_FRIEND)
    private boolean isFriend;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_RECOMMEND)
    @DatabaseField(columnName = EventDbContract.IS_RECOMMEND)
    private boolean isRecommended;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_SLIDER)
    @DatabaseField(columnName = EventDbContract.IS_SLIDER)
    private boolean isSlider;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_OWNER)
    @DatabaseField(columnName = EventDbContract.IS_OWNER)
    private boolean isOwner;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.IS_TICKET)
    @DatabaseField(columnName = EventDbContract.IS_TICKET)
    private boolean isTicket;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.SHOW_VISITORS)
    @DatabaseField(columnName = EventDbContract.SHOW_VISITORS)
    private boolean showVisitors;

    @Expose(serialize = true)
    @SerializedName(EventDbContract.ENABLE_PASSWORD)
    @DatabaseField(columnName = EventDbContract.ENABLE_PASSWORD)
    private boolean enablePassword;

    /**
     * Hash the entered password is checked against: md5("2event_" + id + "_" + password).
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.PASSWORD)
    @DatabaseField(columnName = EventDbContract.PASSWORD)
    private String password;

    /**
     * When the user checked in; it is the event's time in the profile activity list.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.CHECKIN_DATE)
    @DatabaseField(columnName = EventDbContract.CHECKIN_DATE)
    private long checkinDate;

    /**
     * Day timestamps of the schedule, each one a "time" value for the schedule request.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.SCHEDULE)
    @DatabaseField(columnName = EventDbContract.SCHEDULE, dataType = DataType.SERIALIZABLE)
    private Integer[] schedule;

    /**
     * Never null on a new event, so the legacy parsers can fill it through getMap(). The row keeps
     * the map's id, which the savers set to the event id.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.MAP)
    @DatabaseField(columnName = EventDbContract.MAP, foreign = true, foreignAutoRefresh = true)
    private Map map = new Map();

    /**
     * People checked in to the event. The column name is the one SaveEventUserRunnable passes to
     * assignEmptyForeignCollection.
     */
    @Expose(serialize = true)
    @SerializedName(EventDbContract.CHECKIN_PEOPLE)
    @ForeignCollectionField(eager = true, columnName = EventDbContract.CHECKIN_PEOPLE)
    private Collection<CheckInPeopleResponse> checkinPeople;

    /**
     * Passengers loaded for the list row; kept in memory only.
     */
    private transient List<Passenger> passengerList;

    /**
     * Needed by ORMLite and used by Gson, which build events through a no-argument constructor;
     * the fields keep their defaults, including the new Map.
     */
    public Event() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Event(Parcel in) {
        // The leading byte says whether an id follows; 0 restores null, which a plain readLong
        // could not express.
        id = in.readByte() == 0 ? null : in.readLong();
        eventId = in.readLong();
        name = in.readString();
        hashTag = in.readString();
        city = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        where = in.readString();
        address = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        logoSmallUrl = in.readString();
        posterMiddle = in.readString();
        logoBigUrl = in.readString();
        pageUrl = in.readString();
        category = in.readString();
        currency = in.readString();
        companyId = in.readInt();
        hallId = in.readLong();
        friendsCount = in.readInt();
        totalPeople = in.readInt();
        fromCityCount = in.readInt();
        // The array must have the length writeToParcel wrote, nine, or readBooleanArray fails.
        // Index 8 is not a field: it tells whether a schedule array follows.
        boolean[] flags = new boolean[9];
        in.readBooleanArray(flags);
        isMy = flags[0];
        isFriend = flags[1];
        isRecommended = flags[2];
        isSlider = flags[3];
        isOwner = flags[4];
        isTicket = flags[5];
        showVisitors = flags[6];
        enablePassword = flags[7];
        boolean hasSchedule = flags[8];
        // Password and check-in date are read before the schedule because they were written before
        // it.
        password = in.readString();
        checkinDate = in.readLong();
        // Without the flag the schedule stays null, matching an event that was parcelled without
        // one.
        if (hasSchedule) {
            int[] days = in.createIntArray();
            schedule = new Integer[days.length];
            for (int i = 0; i < days.length; i++) {
                // Each day autoboxes back to Integer; a day that was null when written comes back
                // as 0.
                schedule[i] = days[i];
            }
        }
        // Uses Map's class loader so the parcel can build a Map. The map's event back reference is
        // not in the parcel, so it is null on the copy.
        map = in.readParcelable(Map.class.getClassLoader());
        // A zero byte leaves checkinPeople null; otherwise the people are rebuilt as a plain
        // ArrayList, no longer tied to the database.
        if (in.readByte() != 0) {
            checkinPeople = in.createTypedArrayList(CheckInPeopleResponse.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is null before the event is stored and writeLong cannot write null, so a marker byte
        // comes first.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(eventId);
        dest.writeString(name);
        dest.writeString(hashTag);
        dest.writeString(city);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(where);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(logoSmallUrl);
        dest.writeString(posterMiddle);
        dest.writeString(logoBigUrl);
        dest.writeString(pageUrl);
        dest.writeString(category);
        dest.writeString(currency);
        dest.writeInt(companyId);
        dest.writeLong(hallId);
        dest.writeInt(friendsCount);
        dest.writeInt(totalPeople);
        dest.writeInt(fromCityCount);
        // Eight stored flags, plus a ninth that records whether the schedule array follows.
        // Changing the length or order means changing the reading side to match.
        dest.writeBooleanArray(new boolean[]{isMy, isFriend, isRecommended, isSlider, isOwner,
                isTicket, showVisitors, enablePassword, schedule != null});
        dest.writeString(password);
        dest.writeLong(checkinDate);
        // Written only when present, so the reader relies on flag 8 to know whether to read it.
        if (schedule != null) {
            int[] days = new int[schedule.length];
            for (int i = 0; i < schedule.length; i++) {
                // writeIntArray takes primitives, so a null day becomes 0; for example {86400,
                // null} is written as {86400, 0}.
                days[i] = schedule[i] != null ? schedule[i] : 0;
            }
            dest.writeIntArray(days);
        }
        // writeParcelable writes Map's class name before its fields so readParcelable can find its
        // creator. A null map is written as null and read back as null.
        dest.writeParcelable(map, flags);
        if (checkinPeople == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Copied into an ArrayList because the field may hold a database collection rather
            // than a List, and writeTypedList needs a List.
            dest.writeTypedList(new ArrayList<>(checkinPeople));
        }
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this by the name CREATOR when unparcelling an Event; newArray serves arrays of
     * events.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Earliest start first.
     */
    public static Comparator<Event> getComparatorAsc() {
        // Long.compare avoids the overflow that casting a subtraction of two longs to int could
        // give; equal start dates compare as 0.
        return new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return Long.compare(lhs.getStartDate(), rhs.getStartDate());
            }
        };
    }

    /**
     * Latest start first.
     */
    public static Comparator<Event> getComparatorDesc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                // Swaps the arguments instead of negating the ascending result. For example, with
                // lhs starting at 100 and rhs at 200 it returns 1, so the event at 200 sorts
                // first.
                return Long.compare(rhs.getStartDate(), lhs.getStartDate());
            }
        };
    }

    // IActivity

    /**
     * The check-in date, which orders events among the user's check-ins.
     */
    @Override
    public long getActionTime() {
        return checkinDate;
    }

    @Override
    public long getActivityId() {
        // Returns eventId, not the row id, so it is 0 when the JSON had no "event_id".
        return eventId;
    }

    @Override
    public EActivity getActivityType() {
        return EActivity.EVENT;
    }

    public Long getId() {
        // Null until the event is stored or parsed with an "id".
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public void setLogoSmallUrl(String logoSmallUrl) {
        this.logoSmallUrl = logoSmallUrl;
    }

    public String getPosterMiddle() {
        return posterMiddle;
    }

    public String getLogoBigUrl() {
        return logoBigUrl;
    }

    public void setLogoBigUrl(String logoBigUrl) {
        this.logoBigUrl = logoBigUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrency() {
        return currency;
    }

    public long getHallId() {
        return hallId;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    /**
     * Boxes the int field, so it never returns null.
     */
    public Integer getTotalPeople() {
        return totalPeople;
    }

    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    public int getFromCityCount() {
        return fromCityCount;
    }

    public boolean isMy() {
        return isMy;
    }

    public void setMy(boolean my) {
        isMy = my;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public boolean is_slider() {
        return isSlider;
    }

    public boolean getIsOwner() {
        return isOwner;
    }

    public boolean isTicket() {
        return isTicket;
    }

    public boolean isShowVisitors() {
        return showVisitors;
    }

    public boolean isEnablePassword() {
        return enablePassword;
    }

    public String getPassword() {
        return password;
    }

    public Integer[] getSchedule() {
        return schedule;
    }

    public void setSchedule(Integer[] schedule) {
        this.schedule = schedule;
    }

    /**
     * Returns the held Map itself, not a copy, so changes made through it change this event's map.
     */
    public Map getMap() {
        return map;
    }

    /**
     * A copy of the checked-in people, or null when none were parsed or stored.
     */
    public List<CheckInPeopleResponse> getCheckInPeopleList() {
        return checkinPeople == null ? null : new ArrayList<>(checkinPeople);
    }

    public void setCheckinPeopleList(List<CheckInPeopleResponse> checkinPeopleList) {
        // Stores the given list itself, so later changes by the caller show in this event. Null
        // clears it, and the parcel then records no people.
        this.checkinPeople = checkinPeopleList;
    }

    public List<Passenger> getPassengerList() {
        // Null until setPassengerList is called, and null again after parcelling or reloading,
        // since the field is transient and has no column.
        return passengerList;
    }

    public void setPassengerList(List<Passenger> passengerList) {
        this.passengerList = passengerList;
    }

    @Override
    public String toString() {
        // Leaves out descriptions, URLs, most flags and people; the map part comes from
        // Map.toString.
        return "Event [id=" + id + ", eventId=" + eventId + ", name=" + name + ", city=" + city
                + ", when=" + startDate + ", when_end=" + endDate + ", where=" + where
                + ", address=" + address + ", isMy=" + isMy + ", totalPeople=" + totalPeople
                + ", friendsCount=" + friendsCount + ", map=" + map + "]";
    }
}
