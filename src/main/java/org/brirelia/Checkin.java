/*
 * A check-in record for a train trip that moves between three forms. create builds it from an
 * Event; getContentValues and initialize store and load it as a database row using the DB column
 * names; and it passes between components as a Parcel. Departure and arrival times are held
 * divided by 1000 relative to what the getters return: create and the row keep the reduced value,
 * the getters multiply by 1000, and getCheckinTransport divides again for the transport entity.
 * With Expose filtering on, Gson writes only checkin_date on serialization.
 */
package org.brirelia;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.quaderex.db.AbstractEntity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.api.EActivity;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.utils.L;

/**
 * As an IActivity it reports type CHECKIN, takes its action time from checkin_date and its
 * activity id from mId.
 */
@Deprecated
public class Checkin extends AbstractEntity<Long> implements IActivity, Parcelable {

    @Expose(serialize = false)
    @SerializedName("")
    private long mId;

    @Expose(serialize = false)
    @SerializedName("checkin_id")
    private long mCheckinId;

    /**
     * Filled from JSON key full_number, but stored in database column train_number; create fills
     * it from the event name.
     */
    @Expose(serialize = false)
    @SerializedName("full_number")
    private String mTrainNumber;

    @Expose(serialize = false)
    @SerializedName("depart_station")
    private String mDepartStation;

    @Expose(serialize = false)
    @SerializedName("arrive_station")
    private String mArriveStation;

    @Expose(serialize = false)
    @SerializedName("from")
    private String mTrainFrom;

    @Expose(serialize = false)
    @SerializedName("to")
    private String mTrainTo;

    /**
     * Holds the reduced value, not the getter's: create puts the event start divided by 1000 here,
     * and getDepartTime multiplies it back by 1000.
     */
    @Expose(serialize = false)
    @SerializedName("depart_time")
    private long mDepartTime;

    @Expose(serialize = false)
    @SerializedName("arrive_time")
    private long mArriveTime;

    @Expose(serialize = false)
    @SerializedName("friends_count")
    private int mFriendsCount;

    @Expose(serialize = false)
    @SerializedName("total_people")
    private int mTotalPeople;

    @Expose(serialize = false)
    @SerializedName("target")
    private String mTarget;

    /**
     * The only field Gson writes on serialization when Expose filtering is used. It is not put in
     * ContentValues or the Parcel, so it stays 0 on objects built by initialize or from a Parcel.
     */
    @Expose(serialize = true)
    @SerializedName("checkin_date")
    private long checkin_date;

    /**
     * Has no Expose annotation, so Gson skips it under Expose filtering; it travels in the Parcel
     * but not in the database row.
     */
    private long timestamp;

    public Checkin() {

    }

    /**
     * Maps event fields onto train fields: name to train number, where to depart station, address
     * to arrive station, and small logo URL to target. Check-in id, train from and to, total
     * people and checkin_date keep their defaults.
     */
    public static Checkin create(Event event) {
        L.d(event.toString());
        Checkin checkin = new Checkin();
        // Both the inherited id and mId are set, as initialize sets them for database rows.
        checkin.id = event.getId();
        checkin.setId(event.getId());
        // For example, a start date of 1500000000123 is stored as 1500000000, and getDepartTime
        // later returns 1500000000000, so the last three digits are lost.
        checkin.setDepartTime(event.getStartDate() / 1000L);
        checkin.setArriveTime(event.getEndDate() / 1000L);
        checkin.setTrainNumber(event.getName());
        checkin.setFriendsCount(event.getFriendsCount());
        checkin.setDepartStation(event.getWhere());
        checkin.setArriveStation(event.getAddress());
        checkin.setTarget(event.getLogoSmallUrl());
        return checkin;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Boxes mId; the inherited id field is set separately, by create and initialize.
     */
    @Override
    public Long getId() {
        return mId;
    }

    public void setCheckinId(long id) {
        mCheckinId = id;
    }

    public long getCheckinId() {
        return mCheckinId;
    }

    public void setDepartStation(String station) {
        mDepartStation = station;
    }

    public String getDepartStation() {
        return mDepartStation;
    }

    public void setArriveStation(String station) {
        mArriveStation = station;
    }

    public String getArriveStation() {
        return mArriveStation;
    }

    public void setTrainFrom(String from) {
        mTrainFrom = from;
    }

    public String getTrainFrom() {
        return mTrainFrom;
    }

    public void setTrainTo(String to) {
        mTrainTo = to;
    }

    public String getTrainTo() {
        return mTrainTo;
    }

    public void setTrainNumber(String trainNumber) {
        mTrainNumber = trainNumber;
    }

    public String getTrainNumber() {
        return mTrainNumber;
    }

    public void setDepartTime(long departTime) {
        mDepartTime = departTime;
    }

    /**
     * Multiplies the stored value by 1000, so callers get the scaled value while the row and the
     * Parcel keep the reduced one.
     */
    public long getDepartTime() {
        return mDepartTime * 1000L;
    }

    public void setArriveTime(long arriveTime) {
        mArriveTime = arriveTime;
    }

    public long getArriveTime() {
        return mArriveTime * 1000L;
    }

    public void setFriendsCount(int count) {
        mFriendsCount = count;
    }

    public int getFriendsCount() {
        return mFriendsCount;
    }

    public void setTotalPeople(int count) {
        mTotalPeople = count;
    }

    public int getTotalPeople() {
        return mTotalPeople;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String mTarget) {
        this.mTarget = mTarget;
    }

    /**
     * Builds a row without _id, checkin_date or timestamp. Times are written in their reduced
     * form, so initialize reads them back without conversion.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues mValues = new ContentValues();
        mValues.put(DB.TRAIN_TO, mTrainTo);
        mValues.put(DB.TRAIN_FROM, mTrainFrom);
        mValues.put(DB.TOTAL_PEOPLE, mTotalPeople);
        mValues.put(DB.FRIENDS_COUNT, mFriendsCount);
        mValues.put(DB.CHECKIN_ID, mCheckinId);
        mValues.put(DB.ARRIVE_STATION, mArriveStation);
        mValues.put(DB.DEPART_STATION, mDepartStation);
        mValues.put(DB.TRAIN_NUMBER, mTrainNumber);
        mValues.put(DB.DEPART_TIME, mDepartTime);
        mValues.put(DB.ARRIVE_TIME, mArriveTime);
        mValues.put(DB.TARGET, mTarget);
        return mValues;
    }

    /**
     * Every column named in DB must be in the cursor's projection, since getColumnIndex gives -1
     * for an absent column. Values come from the current row, so the caller positions the cursor
     * first.
     */
    @Override
    public void initialize(Cursor theCursor) {
        final int indexId = theCursor.getColumnIndex(DB.ID);
        final int indexArriveStation = theCursor.getColumnIndex(DB.ARRIVE_STATION);
        final int indexArriveTime = theCursor.getColumnIndex(DB.ARRIVE_TIME);
        final int indexDepartStation = theCursor.getColumnIndex(DB.DEPART_STATION);
        final int indexDepartTime = theCursor.getColumnIndex(DB.DEPART_TIME);
        final int indexCheckinId = theCursor.getColumnIndex(DB.CHECKIN_ID);
        final int indexFriendsCount = theCursor.getColumnIndex(DB.FRIENDS_COUNT);
        final int indexTotalPeoples = theCursor.getColumnIndex(DB.TOTAL_PEOPLE);
        final int indexTrainFrom = theCursor.getColumnIndex(DB.TRAIN_FROM);
        final int indexTrainNumber = theCursor.getColumnIndex(DB.TRAIN_NUMBER);
        final int indexTrainTo = theCursor.getColumnIndex(DB.TRAIN_TO);
        final int indexTarget = theCursor.getColumnIndex(DB.TARGET);

        // The row id goes into both the inherited id and mId, keeping getId and the base class in
        // step.
        this.id = mId = theCursor.getLong(indexId);
        mArriveStation = theCursor.getString(indexArriveStation);
        mArriveTime = theCursor.getLong(indexArriveTime);
        mCheckinId = theCursor.getLong(indexCheckinId);
        mDepartStation = theCursor.getString(indexDepartStation);
        mDepartTime = theCursor.getLong(indexDepartTime);
        mFriendsCount = theCursor.getInt(indexFriendsCount);
        mTarget = theCursor.getString(indexTarget);
        mTotalPeople = theCursor.getInt(indexTotalPeoples);
        mTrainFrom = theCursor.getString(indexTrainFrom);
        mTrainNumber = theCursor.getString(indexTrainNumber);
        mTrainTo = theCursor.getString(indexTrainTo);
    }

    @Override
    public String toString() {
        return "Checkin [mId=" + mId + ", mCheckinId=" + mCheckinId
                + ", mTrainNumber=" + mTrainNumber + ", mDepartStation="
                + mDepartStation + ", mArriveStation=" + mArriveStation
                + ", mTrainFrom=" + mTrainFrom + ", mTrainTo=" + mTrainTo
                + ", mDepartTime=" + mDepartTime + ", mArriveTime="
                + mArriveTime + ", mFriendsCount=" + mFriendsCount
                + ", mTotalPeople=" + mTotalPeople + ", mTarget=" + mTarget
                + ", checkin_date=" + checkin_date + ", timestamp=" + timestamp
        + "]";
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public EActivity getActivityType() {
        return EActivity.CHECKIN;
    }

    @Override
    public long getActionTime() {
        return checkin_date;
    }

    /**
     * Unboxes getId(), which comes from mId.
     */
    @Override
    public long getActivityId() {
        return getId();
    }

    /**
     * Used only by CREATOR.
     */
    private Checkin(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Order and types must match writeToParcel exactly; changing one without the other shifts
     * every later field. checkin_date and the inherited id are not carried, so they keep their
     * defaults.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readLong();
        mCheckinId = in.readLong();
        mTrainNumber = in.readString();
        mDepartStation = in.readString();
        mArriveStation = in.readString();
        mTrainFrom = in.readString();
        mTrainTo = in.readString();
        mDepartTime = in.readLong();
        mArriveTime = in.readLong();
        mFriendsCount = in.readInt();
        mTotalPeople = in.readInt();
        mTarget = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Times are written in their reduced form, as stored.
        dest.writeLong(mId);
        dest.writeLong(mCheckinId);
        dest.writeString(mTrainNumber);
        dest.writeString(mDepartStation);
        dest.writeString(mArriveStation);
        dest.writeString(mTrainFrom);
        dest.writeString(mTrainTo);
        dest.writeLong(mDepartTime);
        dest.writeLong(mArriveTime);
        dest.writeInt(mFriendsCount);
        dest.writeInt(mTotalPeople);
        dest.writeString(mTarget);
        dest.writeLong(timestamp);
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Parcelable.Creator<Checkin> CREATOR = new Parcelable.Creator<Checkin>() {
        @Override
        public Checkin[] newArray(int size) {
            return new Checkin[size];
        }

        @Override
        public Checkin createFromParcel(Parcel source) {
            return new Checkin(source);
        }


    };

    /**
     * Column names for the checkins table; several differ from the JSON keys on the fields, for
     * example train_number versus full_number.
     */
    public static class DB {

        public static final String TABLE_NAME = "checkins";
        public static final String ID = "_id";
        public static final String TARGET = "target";
        public static final String CHECKIN_ID = "checkin_id";
        public static final String TRAIN_NUMBER = "train_number";
        public static final String DEPART_STATION = "depart_station";
        public static final String ARRIVE_STATION = "arrive_station";
        public static final String TRAIN_FROM = "train_from";
        public static final String TRAIN_TO = "train_to";
        public static final String DEPART_TIME = "depart_time";
        public static final String ARRIVE_TIME = "arrive_time";
        public static final String FRIENDS_COUNT = "friends_count";
        public static final String TOTAL_PEOPLE = "total_people";
    }

    /**
     * Copies only times, stations and train number. Dividing the getter's value by 1000 gives the
     * stored value again, for example 1500000000000 / 1000 = 1500000000. Counts, target and ids
     * are not copied.
     */
    public static org.brirelia.transport.api.entities.Checkin getCheckinTransport(Checkin checkin) {
        org.brirelia.transport.api.entities.Checkin checkinTransport = new org.brirelia.transport.api.entities.Checkin();
        checkinTransport.setArriveTime(checkin.getArriveTime() / 1000);
        checkinTransport.setDepartTime(checkin.getDepartTime() / 1000);
        checkinTransport.setArriveStationTrain(checkin.getArriveStation());
        checkinTransport.setDepartStationTrain(checkin.getDepartStation());
        checkinTransport.setFullNumber(checkin.getTrainNumber());
        return checkinTransport;
    }

}
