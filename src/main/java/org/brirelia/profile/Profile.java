/*
 * Holds one user profile: identity, contact and social-network strings, a user type and two lists,
 * keyed by a String id through AbstractEntity. The fields leave the object by two routes.
 * getContentValues maps them onto the column names in DB for a database write. writeToParcel and
 * CREATOR carry the sixteen string fields across an Android Parcel in a fixed order. Setters and
 * getters only assign and return references, so no value is checked or copied on the way in or
 * out.
 */
package org.brirelia.profile;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.quaderex.db.AbstractEntity;
import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;

public class Profile extends AbstractEntity<String> implements Parcelable, Serializable {

	/**
	 * Fixed serialization version; changing it makes streams written with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Groups the profile table's column names. getContentValues writes under these keys and
	 * initialize looks them up in a Cursor, so renaming a constant changes both sides at once.
	 * Several names match keys in ProfileContract, but the two sets are declared separately.
	 */
	abstract class DB {

		// Columns of the profile table
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_AVATAR_URL = "avatar_url";
		public static final String COLUMN_FIRST_NAME = "first_name";
		public static final String COLUMN_LAST_NAME = "last_name";
		public static final String COLUMN_COMPANY = "company";
		public static final String COLUMN_POSITION = "position";
		public static final String COLUMN_ACTIVITY = "activity";
		public static final String COLUMN_PHONE = "phone";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_FACEBOOK = "facebook";
		public static final String COLUMN_TWITTER = "twitter";
		public static final String COLUMN_VK = "vk";
		public static final String COLUMN_SITE = "site";
		public static final String COLUMN_EMAIL = "email";
		public static final String COLUMN_HELP = "help";
		public static final String COLUMN_SKYPE = "skype";
		/**
		 * Holds the UserType constant's name, such as "FRIEND", not its ordinal.
		 */
		public static final String COLUMN_USER_TYPE = "user_type";
	}

	/**
	 * User type of the profile.
	 */
	public enum UserType {
		/**
		 * Only name() of these constants is written by getContentValues, so reordering them
		 * changes nothing stored, while renaming one changes the text it writes.
		 */
		OTHER,
		FRIEND,
		ME
	}

	/**
	 * Primary key value: returned by getId, written to the _id column and written as the first
	 * string of the parcel.
	 */
	private String mId;
	private String mAvatarUrl;
	private String mFirstName;
	private String mLastName;
	private String mCompany;
	private String mPosition;
	private String mActivity;
	private String mPhone;
	private String mStatus;
	private String mFacebook;
	private String mVk;
	private String mTwitter;
	private String mSite;
	private String mEmail;
	private String mSkype;
	private String mHelp;


	/**
	 * Null until setUserType is called; while null, getContentValues leaves the user_type key out.
	 */
	private Profile.UserType mUserType;

	/**
	 * Both lists start as null and are held by reference: the setter stores the caller's list and
	 * the getter hands back that same list, so changes made through either show in this profile.
	 */
	private ArrayList<Checkin> mTransportList;
	private ArrayList<Event> mEventsList;

	/**
	 * Rebuilds a Profile from a Parcel for the Android framework; createFromParcel goes through
	 * the private constructor, so fields are read in the order writeToParcel wrote them.
	 */
	public static final Creator<Profile> CREATOR = new Creator<Profile>() {

		public Profile[] newArray(int size) {
			return new Profile[size];
		}

		public Profile createFromParcel(Parcel source) {
			return new Profile(source);
		}
	};

	/**
	 * Leaves every field null, to be filled through setters or, via the private constructor, from
	 * a Parcel.
	 */
	public Profile() {
		super();
	}

	private Profile(Parcel in) {
		// Runs the public constructor first so the AbstractEntity part is set up before
		// readFromParcel assigns the fields.
		this();
		readFromParcel(in);
	}

	/**
	 * Set id of table
	 *
	 * @param id
	 */
	@Override
	public void setId(String id) {
		// Backs AbstractEntity's id with mId; there is no check, so a null or repeated id is
		// accepted here.
		mId = id;
	}

	/**
	 * Get id
	 *
	 * @return
	 */
	@Override
	public String getId() {
		return mId;
	}

	/**
	 * Set avatar link
	 *
	 * @param avatarUrl
	 */
	public void setAvatarUrl(String avatarUrl) {
		mAvatarUrl = avatarUrl;
	}

	/**
	 * Get avatar link
	 *
	 * @return
	 */
	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	/**
	 * Set first name
	 *
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	/**
	 * Get first name
	 *
	 * @return
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Set last name
	 *
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	/**
	 * Get last name
	 *
	 * @return
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * Set company
	 *
	 * @param company
	 */
	public void setCompany(String company) {
		mCompany = company;
	}

	/**
	 * Get company
	 *
	 * @return
	 */
	public String getCompany() {
		return mCompany;
	}

	/**
	 * Set position
	 *
	 * @param position
	 */
	public void setPosition(String position) {
		mPosition = position;
	}

	/**
	 * Get position
	 *
	 * @return
	 */
	public String getPosition() {
		return mPosition;
	}

	/**
	 * Set activity
	 *
	 * @param activity
	 */
	public void setActivity(String activity) {
		mActivity = activity;
	}

	/**
	 * Get activity
	 *
	 * @return
	 */
	public String getActivity() {
		return mActivity;
	}

	/**
	 * Set phone
	 *
	 * @param phone
	 */
	public void setPhone(String phone) {
		mPhone = phone;
	}

	/**
	 * Get phone
	 *
	 * @return
	 */
	public String getPhone() {
		return mPhone;
	}

	/**
	 * Set status
	 *
	 * @param status
	 */
	public void setStatus(String status) {
		mStatus = status;
	}

	/**
	 * Get status
	 *
	 * @return
	 */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * Set facebook link
	 *
	 * @param facebook
	 */
	public void setFacebook(String facebook) {
		mFacebook = facebook;
	}

	/**
	 * Get facebook link
	 *
	 * @return
	 */
	public String getFacebook() {
		return mFacebook;
	}

	/**
	 * The parameter shadows the field, hence the this. qualifier; without it the assignment would
	 * only change the parameter. setTwitter follows the same pattern.
	 */
	public void setVk(String mVk) {
		this.mVk = mVk;
	}

	public String getVk() {
		return mVk;
	}

	public void setTwitter(String mTwitter) {
		this.mTwitter = mTwitter;
	}

	public String getTwitter() {
		return mTwitter;
	}

	/**
	 * Set site link
	 *
	 * @param site
	 */
	public void setSite(String site) {
		mSite = site;
	}

	/**
	 * Get site link
	 *
	 * @return
	 */
	public String getSite() {
		return mSite;
	}

	/**
	 * Set user email
	 *
	 * @param email
	 */
	public void setEmail(String email) {
		mEmail = email;
	}

	/**
	 * Get user email
	 *
	 * @return
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * Set user skype
	 *
	 * @param skype
	 */
	public void setSkype(String skype) {
		mSkype = skype;
	}

	/**
	 * Get user skype
	 *
	 * @return
	 */
	public String getSkype() {
		return mSkype;
	}

	/**
	 * Set user help
	 *
	 * @param help
	 */
	public void setHelp(String help) {
		mHelp = help;
	}

	/**
	 * Get user help
	 *
	 * @return
	 */
	public String getHelp() {
		return mHelp;
	}


	/**
	 * Sets user type.
	 *
	 * @param userType  {@link org.brirelia.profile.Profile.UserType}
	 */
	public void setUserType(Profile.UserType userType) {
		mUserType = userType;
	}

	/**
	 * Returns user type.
	 *
	 * @return
	 */
	public Profile.UserType getUserType() {
		return mUserType;
	}

	public void setTransportList(ArrayList<Checkin> transportList) {
		mTransportList = transportList;
	}

	public ArrayList<Checkin> getTransportList() {
		return mTransportList;
	}

	public void setEventsList(ArrayList<Event> eventsList) {
		mEventsList = eventsList;
	}

	public ArrayList<Event> getEventsList() {
		return mEventsList;
	}

	/**
	 * Builds one row for the profile table, pairing each field with its DB column. Null strings
	 * are put as explicit nulls, so writing the row sets those columns to NULL rather than keeping
	 * old values.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(DB.COLUMN_ID, this.mId);
		values.put(DB.COLUMN_AVATAR_URL, this.mAvatarUrl);
		values.put(DB.COLUMN_FIRST_NAME, this.mFirstName);
		values.put(DB.COLUMN_LAST_NAME, this.mLastName);
		values.put(DB.COLUMN_COMPANY, this.mCompany);
		values.put(DB.COLUMN_POSITION, this.mPosition);
		values.put(DB.COLUMN_ACTIVITY, this.mActivity);
		values.put(DB.COLUMN_PHONE, this.mPhone);
		values.put(DB.COLUMN_STATUS, this.mStatus);
		values.put(DB.COLUMN_FACEBOOK, this.mFacebook);
		values.put(DB.COLUMN_VK, this.mVk);
		values.put(DB.COLUMN_TWITTER, this.mTwitter);
		values.put(DB.COLUMN_SITE, this.mSite);
		values.put(DB.COLUMN_EMAIL, this.mEmail);
		values.put(DB.COLUMN_SKYPE, this.mSkype);
		values.put(DB.COLUMN_HELP, this.mHelp);
		// The enum is stored by name, e.g. ME becomes "ME". With no user type the key is left out
		// instead of being put as null, so an update leaves that column's current value in place.
		if (mUserType != null) {
			values.put(DB.COLUMN_USER_TYPE, this.mUserType.name());
		}

		return values;
	}

	/**
	 * Writes the sixteen strings in a fixed order that readFromParcel must mirror exactly. A
	 * Parcel carries no field names, so adding, removing or swapping a line on only one side
	 * shifts every later value into the wrong field. flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mAvatarUrl);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mCompany);
		dest.writeString(mPosition);
		dest.writeString(mActivity);
		dest.writeString(mPhone);
		dest.writeString(mStatus);
		dest.writeString(mFacebook);
		dest.writeString(mVk);
		dest.writeString(mTwitter);
		dest.writeString(mSite);
		dest.writeString(mEmail);
		dest.writeString(mSkype);
		dest.writeString(mHelp);
	}

	/**
	 * Reads back in writeToParcel's order; for example, the eleventh string is the VK value and
	 * the twelfth the Twitter value, matching the write side.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readString();
		mAvatarUrl = in.readString();
		mFirstName = in.readString();
		mLastName = in.readString();
		mCompany = in.readString();
		mPosition = in.readString();
		mActivity = in.readString();
		mPhone = in.readString();
		mStatus = in.readString();
		mFacebook = in.readString();
		mVk = in.readString();
		mTwitter = in.readString();
		mSite = in.readString();
		mEmail = in.readString();
		mSkype = in.readString();
		mHelp = in.readString();
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void initialize(Cursor cursor) {
		int cId = cursor.getColumnIndex(DB.COLUMN_ID);
		int cAvatarUrl = cursor.getColumnIndex(DB.COLUMN_AVATAR_URL);

		int cFName = cursor.getColumnIndex(DB.COLUMN_FIRST_NAME);
		int cLName = cursor.getColumnIndex(DB.COLUMN_LAST_NAME);
		int cCompany = cursor.getColumnIndex(DB.COLUMN_COMPANY);
		int cPosition = cursor.getColumnIndex(DB.COLUMN_POSITION);
		int cActivity = cursor.getColumnIndex(DB.COLUMN_ACTIVITY);

		int cPhone = cursor.getColumnIndex(DB.COLUMN_PHONE);
		int cStatus = cursor.getColumnIndex(DB.COLUMN_STATUS);
		int cFacebook = cursor.getColumnIndex(DB.COLUMN_FACEBOOK);
		int cVk = cursor.getColumnIndex(DB.COLUMN_VK);
		int cTwitter = cursor.getColumnIndex(DB.COLUMN_TWITTER);
		int cSite = cursor.getColumnIndex(DB.COLUMN_SITE);

		int cEmail = cursor.getColumnIndex(DB.COLUMN_EMAIL);
		int cSkype = cursor.getColumnIndex(DB.COLUMN_SKYPE);

		int cHelp = cursor.getColumnIndex(DB.COLUMN_HELP);
		int cUserType = cursor.getColumnIndex(DB.COLUMN_USER_TYPE);

	}

	/**
	 * Prints every field under its field name, including user type and both lists; the lists print
	 * through ArrayList's own toString, and nulls print as null.
	 */
	@Override
	public String toString() {
		return "Profile" + " [mId=" + mId + ", mAvatarUrl=" + mAvatarUrl
			+ ", mFirstName=" + mFirstName + ", mLastName=" + mLastName
			+ ", mCompany=" + mCompany + ", mPosition=" + mPosition
			+ ", mActivity=" + mActivity + ", mPhone=" + mPhone
			+ ", mStatus=" + mStatus + ", mFacebook=" + mFacebook
			+ ", mVk=" + mVk + ", mTwitter=" + mTwitter + ", mSite=" + mSite
			+ ", mEmail=" + mEmail + ", mSkype=" + mSkype + ", mHelp=" + mHelp
			+ ", mUserType=" + mUserType + ", mTransportList=" + mTransportList
			+ ", mEventsList=" + mEventsList + "]";
	}

}
