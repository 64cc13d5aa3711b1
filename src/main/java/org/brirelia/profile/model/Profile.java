/*
 * Holds one user's profile and converts it between three forms: JSON keys through the Gson
 * annotations, a row of the profile table through getContentValues and initialize using the column
 * names in DB, and an Android Parcel through writeToParcel and the private Parcel constructor.
 * Each form carries a different subset of fields. The pokemon fields travel in JSON and the parcel
 * but not the table, while the user type, lists and hotel check-in are never parceled. The
 * remaining methods derive display text, a completeness percentage and a search match from the
 * same string fields.
 */
package org.brirelia.profile.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.AbstractEntity;
import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.hotels.CheckinHotel;
import org.brirelia.hotels.ISearchable;

/**
 * The entity id type is String; getId and setId read and write mId, which is also the _id table
 * column and the user_id JSON key.
 */
public class Profile extends AbstractEntity<String> implements Parcelable, ISearchable {
    public static final String PROFILE_TAG = "PROFILE_TAG";

    /**
     * Codes meant for mSex; setSex, initialize and the parcel all accept any int without checking
     * it against these.
     */
    public static int SEX_GIRL = 0;
    public static int SEX_BOY = 1;

    /**
     * Filled only from the JSON "location" object and written to neither the table nor the parcel,
     * so ProfileProxy.setProfile copies its city into city and mCityId before dropping it.
     */
    @Expose
    @SerializedName("location")
    private Location location;

    /**
     * Has no JSON key or table column; it is set through setCityId, the parcel, or by ProfileProxy
     * from location.
     */
    private long mCityId;

    /**
     * Android rebuilds parceled profiles through this; createFromParcel goes through the private
     * constructor, which reads fields in the order writeToParcel wrote them.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }

        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }
    };

    /**
     * Neither parceled nor stored in the table; setEventsList replaces it with a copy, while
     * getEventsList hands out this live list.
     */
    @Expose(serialize = true)
    @SerializedName("events")
    private ArrayList<Event> mEventsList = new ArrayList<>();
    @Expose(serialize = true)
    @SerializedName(value = "avatar_url")
    private String mAvatarUrl;
    @Expose(serialize = true)
    @SerializedName("first_name")
    private String mFirstName;
    @Expose(serialize = true)
    @SerializedName("last_name")
    private String mLastName;
    @Expose(serialize = true)
    @SerializedName("company")
    private String mCompany;
    /**
     * The JSON key "name" maps to the city here, not to the person's name, which comes from
     * first_name and last_name.
     */
    @Expose(serialize = true)
    @SerializedName("name")
    private String city;
    @Expose(serialize = true)
    @SerializedName("position")
    private String mPosition;
    @Expose(serialize = true)
    @SerializedName("activity")
    private String mActivity;
    @Expose(serialize = true)
    @SerializedName("phone")
    private String mPhone;
    @Expose(serialize = true)
    @SerializedName("status")
    private String mStatus;
    @Expose(serialize = true)
    @SerializedName("facebook")
    private String mFacebook;
    @Expose(serialize = true)
    @SerializedName("vk")
    private String mVk;
    @Expose(serialize = true)
    @SerializedName("twitter")
    private String mTwitter;
    @Expose(serialize = true)
    @SerializedName("gplus")
    private String mGPlus;
    @Expose(serialize = true)
    @SerializedName("site")
    private String mSite;
    @Expose(serialize = true)
    @SerializedName("email")
    private String mEmail;
    @Expose(serialize = true)
    @SerializedName("help")
    private String mHelp;
    /**
     * Stored in the table as a long and read back with getLong; this class does no date conversion
     * on it.
     */
    @Expose(serialize = true)
    @SerializedName("birthday")
    private long mBirthday;
    /**
     * Tags, countries and hobby are each kept as one string exactly as given; nothing in this
     * class splits or parses them.
     */
    @Expose(serialize = true)
    @SerializedName("tags")
    private String mTags;
    @Expose(serialize = true)
    @SerializedName("countries")
    private String mCountries;
    @Expose(serialize = true)
    @SerializedName("hobby")
    private String mHobby;

    /**
     * The pokemon fields and year of birth are parceled but have no table column, so a profile
     * filled by initialize keeps whatever values these already held.
     */
    @Expose(serialize = true)
    @SerializedName("pokemon_nickname")
    private String pokemonNickname;

    @Expose(serialize = true)
    @SerializedName("year_of_birth")
    private int yearOfBirth;

    @Expose(serialize = true)
    @SerializedName("pokemon_level")
    private int pokemonLevel;

    @Expose(serialize = true)
    @SerializedName("pokemon_team")
    private String pokemonFractionName;


    @Expose(serialize = true)
    @SerializedName("skype")
    private String mSkype;
    @Expose(serialize = true)
    @SerializedName("sex")
    private int mSex;

    /**
     * Neither parceled nor stored in the table; setTransportList keeps the caller's list object
     * itself rather than a copy.
     */
    @Expose(serialize = true)
    @SerializedName("trains")
    private ArrayList<Checkin> mTransportList = new ArrayList<>();

    /**
     * Stored in the table by enum constant name and read back with valueOf; it is not parceled, so
     * an unparceled profile has it null.
     */
    @Expose(serialize = true)
    @SerializedName("user_type")
    private UserType mUserType;

    @Expose(serialize = true)
    @SerializedName("ticketsua_user")
    private boolean ticketsua_user;

    @Expose(serialize = true)
    @SerializedName(value = "user_id")
    private String mId;

    /**
     * mContryCode, mCountryId and mCountryName have no JSON key or table column; they move only
     * through their setters and the parcel.
     */
    private String mContryCode;

    private int mCountryId;
    private String mCountryName;

    /**
     * Comes only from JSON; neither the table row nor the parcel carries it.
     */
    @Expose(serialize = true)
    @SerializedName("checkin")
    private CheckinHotel hotelCheckin;

    /**
     * Also used by ProfileDao.newInstance to obtain a blank entity.
     */
    public Profile() {}

    /**
     * Field initializers run before readFromParcel, so the events and transport lists of an
     * unparceled profile start empty rather than null.
     */
    private Profile(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * The space is added only before a present last name: "Anna" and null give "Anna", null and
     * "Lee" give " Lee", and both null give an empty string.
     */
    public String getName() {
        return (mFirstName != null ? mFirstName : "") + (mLastName != null ? " " + mLastName : "");
    }

    public Location getLocation() {
        return location;
    }

    /**
     * ProfileProxy.setProfile passes null here after copying the city name and id out of the
     * location.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public long getCityId() {
        return mCityId;
    }

    public void setCityId(long cityId) {
        this.mCityId = cityId;
    }

    /**
     * The ", " separator appears only when both parts are non-empty: "Dev" and "Acme" give "Dev,
     * Acme", "Dev" and null give "Dev", and both null give an empty string.
     */
    public String getJob() {
        String position = (mPosition != null) ? mPosition : "";
        String company = (mCompany != null) ? mCompany : "";

        return position.length() > 0 && company.length() > 0 ? position +  ", " + company : position + company;
    }


    public int getCountryId() {
        return mCountryId;
    }

    public void setCountryId(int mCountryId) {
        this.mCountryId = mCountryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public String getmContryCode() {
        return mContryCode;
    }

    public void setmContryCode(String mContryCode) {
        this.mContryCode = mContryCode;
    }

    @Override
    public void setId(String theId) {
        mId = theId;
    }

    public String getCountries() {
        return mCountries;
    }

    public void setCountries(String theCountries) {
        this.mCountries = theCountries;
    }

    @Override
    public String getId() {
        return mId;
    }

    public long getBirthday() {
        return mBirthday;
    }

    public void setBirthday(long date) {
        mBirthday = date;
    }

    public void setAvatarUrl(String url) {
        mAvatarUrl = url;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setFirstName(String name) {
        mFirstName = name;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setLastName(String name) {
        mLastName = name;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public String getActivity() {
        return mActivity;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setFacebook(String facebook) {
        mFacebook = facebook;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public void setVk(String vk) {
        mVk = vk;
    }

    public String getVk() {
        return mVk;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        this.mSex = sex;
    }

    public String getHobby() {
        return mHobby;
    }

    public void setHobby(String hobby) {
        mHobby = hobby;
    }

    public void setTwitter(String twitter) {
        mTwitter = twitter;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public String getSite() {
        return mSite;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setSkype(String skype) {
        mSkype = skype;
    }

    public String getSkype() {
        return mSkype;
    }

    public void setHelp(String help) {
        mHelp = help;
    }

    public String getHelp() {
        return mHelp;
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String theTags) {
        this.mTags = theTags;
    }

    public void setUserType(UserType userType) {
        this.mUserType = userType;
    }

    public UserType getUserType() {
        return mUserType;
    }

    public String getPokemonNickname() {
        return pokemonNickname;
    }

    public void setPokemonNickname(String nickname) {
        this.pokemonNickname = nickname;
    }

    public int getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public int getPokemonLevel() {
        return pokemonLevel;
    }

    public void setPokemonLevel(int level) {
        this.pokemonLevel = level;
    }

    public String getPokemonFractionName() {
        return pokemonFractionName;
    }

    public void setPokemonFractionName(String pokemonFractionName) {
        this.pokemonFractionName = pokemonFractionName;
    }

    public void setTransportList(ArrayList<Checkin> transportList) {
        this.mTransportList = transportList;
    }

    public ArrayList<Checkin> getTransportList() {
        return mTransportList;
    }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the profile; a null
     * argument throws NullPointerException from the ArrayList constructor.
     */
    public void setEventsList(List<Event> eventList) {
        mEventsList = new ArrayList<>(eventList);
    }

    /**
     * Returns the internal list itself, so callers can change the profile's events in place.
     */
    public List<Event> getEventsList() {
        return mEventsList;
    }

    /**
     * Builds one table row from the DB columns; location, city id, the country id, name and code,
     * the pokemon fields, the lists and the hotel check-in are left out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DB.COLUMN_ID, mId);
        contentValues.put(DB.COLUMN_AVATAR_URL, mAvatarUrl);
        contentValues.put(DB.COLUMN_FIRST_NAME, mFirstName);
        contentValues.put(DB.COLUMN_LAST_NAME, mLastName);
        contentValues.put(DB.COLUMN_COMPANY, mCompany);
        contentValues.put(DB.COLUMN_BIRTHDAY, mBirthday);
        contentValues.put(DB.COLUMN_CITY, city);
        contentValues.put(DB.COLUMN_POSITION, mPosition);
        contentValues.put(DB.COLUMN_ACTIVITY, mActivity);
        contentValues.put(DB.COLUMN_PHONE, mPhone);
        contentValues.put(DB.COLUMN_STATUS, mStatus);
        contentValues.put(DB.COLUMN_FACEBOOK, mFacebook);
        contentValues.put(DB.COLUMN_VK, mVk);
        contentValues.put(DB.COLUMN_SEX, mSex);
        contentValues.put(DB.COLUMN_TWITTER, mTwitter);
        contentValues.put(DB.COLUMN_GPLUS, mGPlus);
        contentValues.put(DB.COLUMN_SITE, mSite);
        contentValues.put(DB.COLUMN_EMAIL, mEmail);
        contentValues.put(DB.COLUMN_SKYPE, mSkype);
        contentValues.put(DB.COLUMN_HELP, mHelp);
        contentValues.put(DB.COLUMN_TAGS, mTags);
        contentValues.put(DB.COLUMN_COUNTRIES, mCountries);
        contentValues.put(DB.COLUMN_HOBBY, mHobby);

        // When the user type is null, the user_type key is omitted entirely rather than put with a
        // null value.
        if (mUserType != null) {
            contentValues.put(DB.COLUMN_USER_TYPE, mUserType.name());
        }
        return contentValues;
    }

    /**
     * Each column is looked up by name, so the column order of the query does not matter; fields
     * that have no column keep their current values.
     */
    @Override
    public void initialize(Cursor theCursor) {
        int idColumn = theCursor.getColumnIndex(DB.COLUMN_ID);
        int avatarColumn = theCursor.getColumnIndex(DB.COLUMN_AVATAR_URL);
        int firstNameColumn = theCursor.getColumnIndex(DB.COLUMN_FIRST_NAME);
        int lastNameColumn = theCursor.getColumnIndex(DB.COLUMN_LAST_NAME);
        int companyColumn = theCursor.getColumnIndex(DB.COLUMN_COMPANY);
        int cityColumn = theCursor.getColumnIndex(DB.COLUMN_CITY);
        int positionColumn = theCursor.getColumnIndex(DB.COLUMN_POSITION);
        int activityColumn = theCursor.getColumnIndex(DB.COLUMN_ACTIVITY);
        int phoneColumn = theCursor.getColumnIndex(DB.COLUMN_PHONE);
        int statusColumn = theCursor.getColumnIndex(DB.COLUMN_STATUS);
        int facebookColumn = theCursor.getColumnIndex(DB.COLUMN_FACEBOOK);
        int vkColumn = theCursor.getColumnIndex(DB.COLUMN_VK);
        int twitterColumn = theCursor.getColumnIndex(DB.COLUMN_TWITTER);
        int gplusColumn = theCursor.getColumnIndex(DB.COLUMN_GPLUS);
        int siteColumn = theCursor.getColumnIndex(DB.COLUMN_SITE);
        int emailColumn = theCursor.getColumnIndex(DB.COLUMN_EMAIL);
        int skypeColumn = theCursor.getColumnIndex(DB.COLUMN_SKYPE);
        int helpColumn = theCursor.getColumnIndex(DB.COLUMN_HELP);
        int userTypeColumn = theCursor.getColumnIndex(DB.COLUMN_USER_TYPE);
        int birthdayColumn = theCursor.getColumnIndex(DB.COLUMN_BIRTHDAY);
        int sexColumn = theCursor.getColumnIndex(DB.COLUMN_SEX);
        int tags = theCursor.getColumnIndex(DB.COLUMN_TAGS);
        int countries = theCursor.getColumnIndex(DB.COLUMN_COUNTRIES);
        int hobby = theCursor.getColumnIndex(DB.COLUMN_HOBBY);

        mId = theCursor.getString(idColumn);
        mAvatarUrl = theCursor.getString(avatarColumn);
        mFirstName = theCursor.getString(firstNameColumn);
        mLastName = theCursor.getString(lastNameColumn);
        mCompany = theCursor.getString(companyColumn);
        city = theCursor.getString(cityColumn);
        mPosition = theCursor.getString(positionColumn);
        mActivity = theCursor.getString(activityColumn);
        mPhone = theCursor.getString(phoneColumn);
        mStatus = theCursor.getString(statusColumn);
        mFacebook = theCursor.getString(facebookColumn);
        mVk = theCursor.getString(vkColumn);
        mTwitter = theCursor.getString(twitterColumn);
        mGPlus = theCursor.getString(gplusColumn);
        mSite = theCursor.getString(siteColumn);
        mEmail = theCursor.getString(emailColumn);
        mSkype = theCursor.getString(skypeColumn);
        mHelp = theCursor.getString(helpColumn);
        mBirthday = theCursor.getLong(birthdayColumn);
        mSex = theCursor.getInt(sexColumn);
        mTags = theCursor.getString(tags);
        mCountries = theCursor.getString(countries);
        mHobby = theCursor.getString(hobby);
        String userType = theCursor.getString(userTypeColumn);
        // valueOf needs the exact constant name that getContentValues wrote with name(); any other
        // text throws IllegalArgumentException.
        mUserType = userType != null ? UserType.valueOf(userType) : null;
    }

    /**
     * Concatenates directly, so a missing part prints as "null", e.g. "Anna null"; getName is the
     * variant that skips missing parts.
     */
    @Override
    public String toString() {
        return mFirstName + " " + mLastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in readFromParcel: adding, removing or moving
     * a field in only one of them shifts every later value, e.g. swapping mSex and mBirthday would
     * read a long's bytes as an int. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mId);
        dest.writeString(mAvatarUrl);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mCompany);
        dest.writeString(city);
        // mCityId is written as a long and mCountryId as an int, so readFromParcel must use
        // readLong and readInt at these same positions.
        dest.writeLong(mCityId);
        dest.writeInt(mCountryId);
        dest.writeString(mCountryName);
        dest.writeString(mContryCode);
        dest.writeString(mPosition);
        dest.writeString(mActivity);
        dest.writeString(mPhone);
        dest.writeString(mStatus);
        dest.writeString(mFacebook);
        dest.writeString(mVk);
        dest.writeString(mTwitter);
        dest.writeString(mGPlus);
        dest.writeString(mSite);
        dest.writeString(mEmail);
        dest.writeString(mSkype);
        dest.writeString(mHelp);
        dest.writeInt(mSex);
        dest.writeLong(mBirthday);

        dest.writeString(mTags);
        dest.writeString(mHobby);
        dest.writeString(mCountries);

        // The pokemon fields and year of birth come last and exist only in JSON and the parcel.
        dest.writeString(pokemonNickname);
        dest.writeString(pokemonFractionName);
        dest.writeInt(yearOfBirth);
        dest.writeInt(pokemonLevel);
    }

    /**
     * Mirrors writeToParcel field by field and is called only from the private Parcel constructor.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mAvatarUrl = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mCompany = in.readString();
        city = in.readString();
        mCityId = in.readLong();
        mCountryId = in.readInt();
        mCountryName = in.readString();
        mContryCode = in.readString();
        mPosition = in.readString();
        mActivity = in.readString();
        mPhone = in.readString();
        mStatus = in.readString();
        mFacebook = in.readString();
        mVk = in.readString();
        mTwitter = in.readString();
        mGPlus = in.readString();
        mSite = in.readString();
        mEmail = in.readString();
        mSkype = in.readString();
        mHelp = in.readString();
        mSex = in.readInt();
        mBirthday = in.readLong();
        mTags = in.readString();
        mHobby = in.readString();
        mCountries = in.readString();

        pokemonNickname = in.readString();
        pokemonFractionName = in.readString();
        yearOfBirth = in.readInt();
        pokemonLevel = in.readInt();
    }

    public String getGPlus() {
        return mGPlus;
    }

    public void setGPlus(String mGPlus) {
        this.mGPlus = mGPlus;
    }

    /**
     * Counts filled profile fields and scales the count to a percentage of 12; facebook, vk,
     * birthday and sex are not counted. Example: name, company and email set gives 3 * 100 / 12 =
     * 25.
     */
    public int calEmptyProfile() {
        int fieldLaber = 0;
        // The name counts as one field only when a name part is set, and the maximum count is 13
        // rather than 12.
        String userName =  getName().trim();
        // Trimming stops the lone space that getName returns for a null first name and an empty
        // last name from counting as a name.
        if (userName.length() > 0) {
            fieldLaber++;
        }

        // From here each field counts when it is non-null and non-empty, without trimming, so a
        // value of only spaces still counts.
        if ( this.mCompany != null && this.mCompany.length() > 0 ) {
            fieldLaber++;
        }

        if ( this.city  != null && this.city.length() > 0 ) {
            fieldLaber++;
        }

        if ( this.mPosition != null && this.mPosition.length() > 0) {
            fieldLaber++;
        }

        if ( this.mActivity != null && this.mActivity.length() > 0) {
            fieldLaber++;
        }

        if ( this.mPhone != null && this.mPhone.length() > 0) {
            fieldLaber++;
        }

        if ( this.mStatus != null && this.mStatus.length() > 0) {
            fieldLaber++;
        }

        if ( this.mTwitter != null && this.mTwitter.length() > 0) {
            fieldLaber++;
        }

        if ( this.mGPlus != null && this.mGPlus.length() > 0) {
            fieldLaber++;
        }

        if ( this.mSite != null && this.mSite.length() > 0) {
            fieldLaber++;
        }

        if ( this.mEmail != null && this.mEmail.length() > 0) {
            fieldLaber++;
        }

        if ( this.mSkype != null && this.mSkype.length() > 0) {
            fieldLaber++;
        }

        if ( this.mHelp != null && this.mHelp.length() > 0) {
            fieldLaber++;
        }

        // The division is integer division after the cast, so the fraction is truncated. 13 fields
        // give 1300 / 12 = 108, which is capped at 100.
        return Math.min(100, (int)(fieldLaber * 100.0f)/12);
    }

    /**
     * Returns true as soon as any listed social, work, site, contact or status field has text
     * after trimming, and false when all are null or blank; phone, name and activity are not
     * checked. Example: only mEmail = " " gives false, while mSkype = "anna" gives true.
     */
    public boolean checkIfUserSetInformationEmpty() {
        boolean isEmpty = false;

        if (this.mFacebook != null && mFacebook.trim().length() > 0 ) {
            isEmpty = true;
        } else if (this.mVk != null && mVk.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mGPlus !=null && mGPlus.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mHelp != null && mHelp.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mTwitter != null && mTwitter.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mCompany != null && mCompany.trim().length() > 0) {
            isEmpty = true;
        } else if (this.city != null && this.city.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mPosition != null && mPosition.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mSite != null && mSite.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mSkype != null && mSkype.trim().length() > 0) {
            isEmpty = true;
        } else if (mStatus != null && mStatus.trim().length() > 0) {
            isEmpty = true;
        } else if (this.mEmail != null && this.mEmail.trim().length() > 0) {
            isEmpty = true;
        }

        return isEmpty;
    }

    public CheckinHotel getHotelCheckin() {
        return hotelCheckin;
    }

    public void setHotelCheckin(final CheckinHotel hotelCheckin) {
        this.hotelCheckin = hotelCheckin;
    }

    @Override
    public boolean isSeasrchable(final String query) {
        // The name is lower-cased but the query is compared as given, so "ann" matches "Anna"
        // while "Ann" does not.
        return getName().toLowerCase().contains(query);
    }

    /**
     * Configuration for local database
     */
    abstract class DB {

        /**
         * Column names shared by getContentValues, initialize and ProfileDao; renaming one changes
         * the table layout that all three expect.
         */
        public static final String TABLE_NAME = "profile";
        /**
         * The key column; ProfileDao finds and keys rows by it, and it holds mId.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_FIRST_NAME = "first_name";
        public static final String COLUMN_LAST_NAME = "last_name";
        public static final String COLUMN_COMPANY = "company";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_ACTIVITY = "activity";
        public static final String COLUMN_PHONE = "phone";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_FACEBOOK = "facebook";
        public static final String COLUMN_VK = "vk";
        public static final String COLUMN_TWITTER = "twitter";
        public static final String COLUMN_GPLUS = "gplus";
        public static final String COLUMN_SITE = "site";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_SKYPE = "skype";
        public static final String COLUMN_HELP = "help";
        public static final String COLUMN_USER_TYPE = "user_type";
        public static final String COLUMN_BIRTHDAY = "birthday";
        public static final String COLUMN_SEX = "sex";
        public static final String COLUMN_TAGS = "tags";
        public static final String COLUMN_COUNTRIES = "countries";
        public static final String COLUMN_HOBBY = "hobby";
    }

    /**
     * The nested JSON object under "location"; its city id is an int, while Profile keeps the city
     * id as a long.
     */
    public class Location {
        @Expose(serialize = true)
        @SerializedName("city_id")
        private int cityId;

        @Expose(serialize = true)
        @SerializedName("city_name")
        private String cityName;

        @Expose(serialize = true)
        @SerializedName("country_name")
        private String countryName;


        public int getCityId() {
            return cityId;
        }

        public void setCityId(int cityId) {
            this.cityId = cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getCountryName() {
            return countryName;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }
    }

    /**
     * Stored in the table by constant name, so renaming a constant makes valueOf fail on rows that
     * still hold the old name.
     */
    public enum UserType {
        OTHER, FRIEND, ME
    }
}
