/*
 * Holds one meeting record and maps it to and from a row of the meeting table. getContentValues
 * writes the fields under the DB column names, and initialize reads them back from a Cursor,
 * converting statuses through MeetingEnum keys and booleans through inherited int helpers. The
 * request id doubles as the entity id: setRequestId copies it into id, and the row stores it in
 * both _id and request_id. meetingTime, meetingTimeMils, startDay, endDay and isMySchedule are not
 * part of the row, so they are unset on an instance filled by initialize.
 */
package org.brirelia.activities.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.quaderex.db.AbstractEntity;

public class MeetingVO extends AbstractEntity<Long> {

    /**
     * Key names used outside the database. Several differ from the matching column names, such as
     * avatar_url against user_avatar, and timeStart has no column of its own.
     */
    public static class API {
        public static final String USER_ID = "user_id";
        public static final String TIME_START = "timeStart";
        public static final String REQUEST_MSG = "request_msg";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String AVATAR_URL = "avatar_url";
        public static final String STATUS = "status";
        public static final String REQUEST_ID = "request_id";
        public static final String NODES = "nodes";
        public static final String WHERE = "where";
        public static final String IS_OWNER = "is_owner";
    }

    /**
     * Column names used by both getContentValues and initialize, so a renamed constant changes
     * reads and writes together and must match the table schema. The location column is
     * where_meeting rather than where, which is an SQL keyword.
     */
    public static class DB {
        public static final String TABLE_NAME = "meeting";
        public static final String ID = "_id";
        public static final String MY_ID = "my_id";
        public static final String USER_ID = "user_id";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String MESSAGE = "message";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String USER_AVATAR = "user_avatar";
        public static final String REQUEST_ID = "request_id";
        public static final String MY_STATUS = "my_status";
        public static final String USER_STATUS = "user_status";
        public static final String NODE_ID = "node_id";
        public static final String WHERE = "where_meeting";
        public static final String COMPANY = "company";
        public static final String POSITION = "position";
        public static final String IS_OWNER = "is_owner";
        public static final String PHONE = "phone";
        public static final String OWNER_GEOLOCATION = "geo";

        /**
         * Plain coordinate columns, kept apart from the two GPS flag columns.
         */
        public static final String LAT = "lat";
        public static final String LNG = "lng";

        public static final String INVITED_GEOLOCATION = "invited_geo";
    }
    private int myId;
    private int userId;
    private long startDate;
    private long endDate;
    private String message;
    private String firstName;
    private String lastName;
    private String userAvatarUrl;
    /**
     * Time of day as HH:mm text; getMeetingTimeInMilis turns it into a timestamp on the current
     * date.
     */
    private String meetingTime;
    private int requestId;
    private boolean isMySchedule;
    /**
     * Two statuses are kept, one per side, and initialize decodes them through separate
     * MeetingEnum lookups.
     */
    private MeetingEnum myStatus;
    private MeetingEnum userStatus;
    private int nodeId;
    private String where;
    private String companyName;
    private String position;
    private boolean isOwner;
    private String phone;
    private String startDay;
    private String endDay;
    /**
     * Changed only through its own setter; getMeetingTimeInMilis does not read it and derives its
     * value from meetingTime instead.
     */
    private long meetingTimeMils;
    private double lat;
    private double lng;
    /**
     * Each GPS flag is stored as its own int column.
     */
    private boolean ownerGpsLocation;
    private boolean invitedGpsLocation;

    public boolean isInvitedGpsLocation() {
		return invitedGpsLocation;
	}

	public void setInvitedGpsLocation(boolean invitedGpsLocation) {
		this.invitedGpsLocation = invitedGpsLocation;
	}

	public long getMeetingTimeMils() {
        return meetingTimeMils;
    }

    public void setMeetingTimeMils(long meetingTimeMils) {
        this.meetingTimeMils = meetingTimeMils;
    }
   

    public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	
	public boolean isOwnerGpsLocation() {
		return ownerGpsLocation;
	}

	public void setOwnerGpsLocation(boolean ownerGpsLocation) {
		this.ownerGpsLocation = ownerGpsLocation;
	}

	public int getMyId() {
        return myId;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    /**
     * These accessors read and write myStatus only; userStatus has its own getter and setter.
     */
    public MeetingEnum getStatus() {
        return myStatus;
    }

    public void setStatus(MeetingEnum status) {
        this.myStatus = status;
    }

    /**
     * Recomputed on every call, so the same meetingTime gives a different result when called on a
     * later day.
     */
    public long getMeetingTimeInMilis() {
        return convertTimeFromString(getMeetingTime());
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Keeps the inherited id equal to the request id, so an entity built through setters gets the
     * same key that getContentValues writes to _id.
     */
    public void setRequestId(int requestId) {
        this.id = (long) requestId;
        this.requestId = requestId;
    }

    public boolean isMySchedule() {
        return isMySchedule;
    }

    public void setMySchedule(boolean isMySchedule) {
        this.isMySchedule = isMySchedule;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public MeetingEnum getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(MeetingEnum userStatus) {
        this.userStatus = userStatus;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    /**
     * Builds the values for an insert or update. myStatus must be non-null here, unlike
     * userStatus, which falls back to key 0 when unset.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(DB.MY_ID, myId);
        values.put(DB.USER_ID, userId);
        values.put(DB.START_DATE, startDate);
        values.put(DB.END_DATE, endDate);
        values.put(DB.MESSAGE, message);
        values.put(DB.FIRST_NAME, firstName);
        values.put(DB.LAST_NAME, lastName);
        values.put(DB.USER_AVATAR, userAvatarUrl);
        // The request id fills both the row key and its own column, e.g. request 42 gives _id 42
        // and request_id 42.
        values.put(DB.REQUEST_ID, requestId);
        values.put(DB.ID, requestId);
        values.put(DB.MY_STATUS, myStatus.getKey());
        if (userStatus != null) {
            values.put(DB.USER_STATUS, userStatus.getKey());
        }
        else {
            values.put(DB.USER_STATUS, 0);
        }
        values.put(DB.NODE_ID, nodeId);
        values.put(DB.WHERE, where);
        values.put(DB.POSITION, position);
        values.put(DB.COMPANY, companyName);
        // Booleans are written as ints through the inherited getInt helper and read back through
        // getBoolean in initialize.
        values.put(DB.IS_OWNER, getInt(isOwner));
        // A null phone is left out of the values rather than written as null.
        if (phone != null) {
            values.put(DB.PHONE, phone);
        }
        values.put(DB.OWNER_GEOLOCATION, getInt(ownerGpsLocation));
        values.put(DB.LAT, lat);
        values.put(DB.LNG, lng);
        
        values.put(DB.INVITED_GEOLOCATION, getInt(invitedGpsLocation));
        Log.e(MeetingVO.class.getSimpleName(), firstName + " "+lastName+" values "+values);
        return values;
    }

    /**
     * Fills every stored field from the cursor's current row. Columns are found by name, so their
     * order in the query does not matter, but the cursor must contain every DB column and be
     * positioned on a row.
     */
    @Override
    public void initialize(Cursor theCursor) {
        int indexId = theCursor.getColumnIndex(DB.ID);
        int indexMyId = theCursor.getColumnIndex(DB.MY_ID);
        int indexUserId = theCursor.getColumnIndex(DB.USER_ID);
        int indexStartDate = theCursor.getColumnIndex(DB.START_DATE);
        int indexEndDate = theCursor.getColumnIndex(DB.END_DATE);
        int indexMessage = theCursor.getColumnIndex(DB.MESSAGE);
        int indexFirstName = theCursor.getColumnIndex(DB.FIRST_NAME);
        int indexLastName = theCursor.getColumnIndex(DB.LAST_NAME);
        int indexUserAvatar = theCursor.getColumnIndex(DB.USER_AVATAR);
        int indexRequesId = theCursor.getColumnIndex(DB.REQUEST_ID);
        int indexMyStatus = theCursor.getColumnIndex(DB.MY_STATUS);
        int indexUserStatus = theCursor.getColumnIndex(DB.USER_STATUS);
        int indexNodeId = theCursor.getColumnIndex(DB.NODE_ID);
        int indexWhere = theCursor.getColumnIndex(DB.WHERE);
        int indexCompany = theCursor.getColumnIndex(DB.COMPANY);
        int indexPosition = theCursor.getColumnIndex(DB.POSITION);
        int indexIsOwner = theCursor.getColumnIndex(DB.IS_OWNER);
        int indexPhone = theCursor.getColumnIndex(DB.PHONE);
        int indexOwnerGeolocation = theCursor.getColumnIndex(DB.OWNER_GEOLOCATION);
        int indexLat = theCursor.getColumnIndex(DB.LAT);
        int indexLng = theCursor.getColumnIndex(DB.LNG);
        int indexInvitedLocation = theCursor.getColumnIndex(DB.INVITED_GEOLOCATION);

        // The entity id comes from _id, which getContentValues filled with the request id.
        id = theCursor.getLong(indexId);
        myId = theCursor.getInt(indexMyId);
        userId = theCursor.getInt(indexUserId);
        startDate = theCursor.getLong(indexStartDate);
        endDate = theCursor.getLong(indexEndDate);
        message = theCursor.getString(indexMessage);
        firstName = theCursor.getString(indexFirstName);
        lastName = theCursor.getString(indexLastName);
        userAvatarUrl = theCursor.getString(indexUserAvatar);
        requestId = theCursor.getInt(indexRequesId);
        // Status ints go back through MeetingEnum, with getMyType for this side and getUserType
        // for the other.
        myStatus = MeetingEnum.getMyType(theCursor.getInt(indexMyStatus));
        userStatus = MeetingEnum.getUserType(theCursor.getInt(indexUserStatus));
        nodeId = theCursor.getInt(indexNodeId);
        where = theCursor.getString(indexWhere);
        companyName = theCursor.getString(indexCompany);
        position = theCursor.getString(indexPosition);
        isOwner = getBoolean(theCursor.getInt(indexIsOwner));
        phone = theCursor.getString(indexPhone);
        // Each GPS flag is logged both as the raw int and after conversion to a boolean.
        int ownerGps = theCursor.getInt(indexOwnerGeolocation);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " "+lastName+" ownerGps "+ownerGps);
        ownerGpsLocation  =  getBoolean(ownerGps);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " "+lastName+" ownerGpsLocation "+ownerGpsLocation);
        // Coordinates are read as strings and parsed, so the columns must hold text that
        // Double.valueOf accepts, such as "52.23".
        lat = Double.valueOf( theCursor.getString(indexLat));
        lng = Double.valueOf(theCursor.getString(indexLng));
        
        int invitedLocationGps = theCursor.getInt(indexInvitedLocation);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " "+lastName+" invitedLocationGps "+invitedLocationGps);
        invitedGpsLocation  =  getBoolean(invitedLocationGps);
        Log.e(MeetingVO.class.getSimpleName(), firstName + " "+lastName+" invitedGpsLocation "+invitedGpsLocation);
        
    }

    /**
     * Lists fields only up to position; phone, coordinates and the GPS flags do not appear, and
     * neither do they in MeetingProxy's log lines, which use this method.
     */
    @Override
    public String toString() {
        return "MeetingVO [myId=" + myId + ", userId=" + userId + ", startDate=" + startDate + ", endDate=" + endDate
                + ", message=" + message + ", firstName=" + firstName + ", lastName=" + lastName + ", userAvatarUrl="
                + userAvatarUrl + ", meetingTime=" + meetingTime + ", requestId=" + requestId + ", isMySchedule="
                + isMySchedule + ", myStatus=" + myStatus + ", userStatus=" + userStatus + ", nodeId=" + nodeId
                + ", where=" + where + ", companyName=" + companyName + ", position=" + position + "]";
    }

    /**
     * Turns an HH:mm string into a timestamp on the current date in the default time zone, and
     * returns 0 for null or empty input. For "14:30", parsing yields 1 January 1970 at 14:30,
     * setTime moves the calendar there, and restoring the saved year, month and day lands on today
     * at 14:30 with zero seconds.
     */
    public long convertTimeFromString(String timeString) {
        long timeInMils = 0;
        if (!TextUtils.isEmpty(timeString)) {
            // Today's date has to be read before setTime overwrites the calendar.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // SimpleDateFormat is lenient by default, so "25:00" does not fail: it rolls over to
            // 01:00 on the next day, and the date reset then gives today at 01:00.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                Date date = format.parse(timeString);
                calendar.setTime(date);
                // keep the parsed time of day, but on today's date
                calendar.set(year, month, day);
            }
            catch (ParseException e) {
                // After a parse failure the calendar still holds the moment of the call, so the
                // current time is returned rather than 0.
                e.printStackTrace();
            }
            timeInMils = calendar.getTimeInMillis();
        }
        return timeInMils;
    }

}
