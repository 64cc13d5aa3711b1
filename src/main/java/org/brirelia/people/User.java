/*
 * Mutable holder for one person shown in the people list: identity, name and avatar, friendship
 * and membership flags, the trip's stations and train, and an attached event. UserListAdapter
 * reads these values when binding rows.
 */
package org.brirelia.people;

import org.brirelia.profile.model.Profile;

public class User {
    /**
     * UserListAdapter compares this as decimal text with the stored UserPreferences user id.
     */
    private long mId;
    private int mEventId;
    private Profile.UserType mType;
    private String mFirstName;
    private String mLastName;
    private String mAvatarUrl;
    private boolean mIsFriend;
    private String mArriveStation;
    /**
     * The adapter's route line uses only the train stations and the train number; this field and
     * mArriveStation are not read there.
     */
    private String mDepartStation;
    private String mTrainNumber;
    private String mTrainArriveStation;
    private String mTrainDepartStation;
    /**
     * The adapter passes the times to android.text.format.Time.set(long), so they are milliseconds
     * since the epoch. mArriveTime is not shown by the adapter.
     */
    private long mDepartTime;
    private long mArriveTime;
    private long mEventTime;
    /**
     * A null or empty name hides the whole event block in the list, including its date.
     */
    private String mEventName;
    /**
     * When true, and the user is not the stored user, the adapter shows the imgPm icon.
     */
    private boolean is_member;



	public void setId(long id){
        mId = id;
    }

    public long getId(){
        return mId;
    }

    public void setEventId(int id){
        mEventId = id;
    }

    public int getEventId(){
        return mEventId;
    }

    public void setType(Profile.UserType type){
        mType = type;
    }

    public Profile.UserType getType(){
        return mType;
    }

    public void setFirstName(String name){
        mFirstName = name;
    }

    public String getFirstName(){
        return mFirstName;
    }

    public void setLastName(String name){
        mLastName = name;
    }

    public String getLastName(){
        return mLastName;
    }

    public void setAvatarUrl(String url){
        mAvatarUrl = url;
    }

    public String getAvatarUrl(){
        return mAvatarUrl;
    }

    public void setFriendState(boolean state){
        mIsFriend = state;
    }

    public boolean isFriend(){
        return mIsFriend;
    }

    public void setTrainNumber(String num){
        mTrainNumber = num;
    }

    public String getTrainNumber(){
        return mTrainNumber;
    }

    public void setDepartStation(String station){
        mDepartStation = station;
    }

    public String getDepartStation(){
        return mDepartStation;
    }

    public void setArriveStation(String station){
        mArriveStation = station;
    }

    public String getArriveStation(){
        return mArriveStation;
    }

    public void setTrainDepartStation(String station){
        mTrainDepartStation = station;
    }

    public String getTrainDepartStation(){
        return mTrainDepartStation;
    }

    public void setTrainArriveStation(String station){
        mTrainArriveStation = station;
    }

    public String getTrainArriveStation(){
        return mTrainArriveStation;
    }

    public void setDepartTime(long time){
        mDepartTime = time;
    }

    public long getDepartTime(){
        return mDepartTime;
    }

    public void setArriveTime(long time){
        mArriveTime = time;
    }

    public long getArriveTime(){
        return mArriveTime;
    }

    public void setEventTime(long time){
        mEventTime = time;
    }

    public long getEventTime(){
        return mEventTime;
    }

    public void setEventName(String name){
        mEventName = name;
    }

    public String getEventName(){
        return mEventName;
    }

    public boolean isIs_member() {
        return is_member;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }
}
