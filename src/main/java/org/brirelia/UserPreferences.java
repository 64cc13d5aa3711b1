/*
 * Keeps the user's profile, account ids and tokens, saved addresses, app settings, flags and
 * counters in one private SharedPreferences file, exposed through static getters and setters. init
 * must run once with a Context before any other method, because every accessor uses the shared
 * static prefs field directly. Each setter opens an editor, puts one value and calls commit, so
 * every write is a separate synchronous disk write. Each getter reads one key and returns a fixed
 * fallback when that key is absent. clearPreferences wipes every key at once, after which every
 * getter returns its fallback.
 */
package org.brirelia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.brirelia.hotels.model.SortType;
import org.brirelia.utils.L;

/**
 * Every member is static, so callers share one prefs handle and there is no instance state.
 */
public class UserPreferences {
    /**
     * Null until init runs; no accessor checks for null, so calling any of them before init throws
     * NullPointerException.
     */
    private static SharedPreferences prefs = null;
    /**
     * Name of the preferences file opened by init; changing it points the class at a new, empty
     * file and leaves earlier data unread.
     */
    private final static String KEY = "users_settings";

    /**
     * The string values below are the on-disk key names. Renaming a constant is harmless, but
     * changing its string makes values saved earlier unreachable, and two constants sharing one
     * string would overwrite each other's data.
     */
    private final static String KEY_IS_REPORTER = "key_is_reporter";
    private final static String KEY_IS_REPOPTER_INFO_SHOW = "key_is_reporter_info_show";
    private final static String KEY_EVENT = "key_event";
    private final static String KEY_USER_ID = "key_user_id";
    private final static String KEY_TOKEN = "key_token";
    private final static String KEY_UBER_TOKEN = "key_uber_token";
    private final static String KEY_UBER_REFRESH_TOKEN = "key_uber_refresh_token";
    private final static String KEY_HOME_ADDRESS = "key_home_address";
    private final static String KEY_HOME_ADDRESS_LNG = "key_home_address_lng";
    private final static String KEY_HOME_ADDRESS_LAT = "key_home_address_lat";
    private final static String KEY_WORK_ADDRESS = "key_work_address";
    private final static String KEY_WORK_ADDRESS_LNG = "key_work_address_lng";
    private final static String KEY_WORK_ADDRESS_LAT = "key_work_address_lat";
    private final static String KEY_FACEBOOK_ID = "key_facebook_id";
    private final static String KEY_GPLUS_ID = "key_gplus_id";
    private final static String KEY_VKONTAKTE_ID = "key_vkontakte_id";
    private final static String KEY_TWITTER_ID = "key_twitter_id";
    private final static String KEY_FACEBOOK_ACCESS_TOKEN = "key_facebook_access_token";
    private final static String KEY_FACEBOOK_ACCESS_EXPIRES = "key_facebook_access_expires";
    private final static String KEY_FACEBOOK_LAST_ACCESS_UPDATE = "key_facebook_last_access_update";
    private final static String KEY_TWITTER_TOKEN = "key_twitter_token";
    private final static String KEY_GPUS_TOKEN = "key_gpus_token";
    private final static String KEY_DB_VERSION = "key_db_version";
    private final static String KEY_TAXI_ORDER_NUMBER = "key_taxi_order_number";
    private final static String KEY_TAXI_ORDER_DISTRICT_NAME = "key_taxi_order_district_name";
    private final static String KEY_FIRST_NAME = "key_first_name";
    private final static String KEY_LAST_NAME = "key_last_name";
    private final static String KEY_AVATAR_URL = "key_avatar_url";
    private final static String KEY_ABOUT = "key_about";
    private final static String KEY_BIRTHDAY = "key_birthday";
    private final static String KEY_YEAR_OF_BIRTH = "key_year_of_birth";
    private final static String KEY_EMAIL = "key_email";
    private final static String KEY_TICKET_REGISTRATION = "key_tickets_registration";
    private final static String KEY_LANGUAGE = "key_language";
    private final static String KEY_PHONE_NUMBER = "key_phone_number";
    private final static String KEY_SHOW_LANG_DIALOG = "key_show_lang_dialog";
    private final static String KEY_TRAIN_FILTER_YEAR = "key_filter_year";
    private final static String KEY_TRAIN_FILTER_MONTH = "key_filter_month";
    private final static String KEY_TRAIN_FILTER_DAY = "key_filter_day";
    private final static String KEY_GCM_ID = "key_gcm_id";
    private final static String KEY_CURRENT_CITY = "key_current_city";
    private final static String KEY_CURRENT_CITY_ID = "key_current_city_id";
    private final static String KEY_LAST_HOTELS_SEARCH = "key.last.hotels.search";
    private final static String KEY_HOTELS_SORT_SEARCH = "key.last.hotels.sort.search";
    private final static String KEY_IS_REGISTERED_TICKETSUA = "key_is_registered_ticketus";
    private final static String KEY_CURRENT_CITY_LATITUDE = "key_current_city_latitude";
    private final static String KEY_CURRENT_CITY_LONGITUDE = "key_current_city_longitude";
    private final static String KEY_POKEMON_LEVEL = "key_pokemon_level";
    private final static String KEY_POKEMON_FRACTION_NAME = "key_pokemon_fraction_name";
    private final static String KEY_POKEMON_NICK_NAME = "key_pokemon_nick_name";
    private final static String KEY_COMPANY_CODE = "key_company_code";
    private final static String KEY_IS_SHOWED_TUTORIAL = "key_is_showed_tutorial";
    private final static String KEY_OPEN_EDIT_PROFILE = "key.open.edit.profile";
    private final static String KEY_ALLOWED_LOCATION_EVENT = "key_allowed_location_event";
    private final static String KEY_EVENT_ID = "key_open_event";
    private final static String KEY_IS_LOADING_BUSINESS = "key_is_loading_business";
    private final static String KEY_IS_LOADING_HOBBY = "key_is_loading_hobby";
    private final static String KEY_IS_LOADING_COUNTRIES = "key_is_loading_countries";


    /**
     * Only the first call opens the file; later calls do nothing, whatever Context they pass, so
     * it can be called from several entry points.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        }
    }

    /**
     * Key for the launch counter; it lives in the same file as the KEY_ constants, so
     * clearPreferences resets it too.
     */
    private final static String APP_COUNTER = "app.counter";

    /**
     * Reads the stored count (0 if absent), adds one and writes it back. Example: with nothing
     * stored, 0 becomes 1 and 1 is saved; a stored 41 becomes 42.
     */
    public static void incrementAppCounter() {
        int appCounter = prefs.getInt(APP_COUNTER, 0);
        // Resetting before the increment keeps the int from overflowing. A stored 2147483645
        // becomes 2147483646; the next call sees 2147483646, which is at least Integer.MAX_VALUE -
        // 1, resets to 0 and saves 1. So while only this method writes the counter, it stays
        // between 1 and Integer.MAX_VALUE - 1.
        if (appCounter >= Integer.MAX_VALUE - 1) {
            appCounter = 0;
        }
        appCounter++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_COUNTER, appCounter);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here and in every setter below.
        editor.commit();
    }

    /**
     * Despite the name, nothing is added: the counter is overwritten with the given value and the
     * wrap-around check is skipped, so any int, including a negative one, can be stored.
     */
    public static void incrementAppCounter(int appCounter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(APP_COUNTER, appCounter);
        editor.commit();
    }

    /**
     * Returns 0 before the first increment or after clearPreferences.
     */
    public static int getAppCounter() {
        int appCounter = prefs.getInt(APP_COUNTER, 0);
        return appCounter;
    }

    /**
     * putBoolean takes a primitive, so the Boolean argument is unboxed and null throws
     * NullPointerException; the same holds for the other setters that take a Boolean.
     */
    public static void setReporter(Boolean isReporter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_REPORTER, isReporter);
        editor.commit();
    }

    public static boolean isReporter() {
        Boolean isReporter = prefs.getBoolean(KEY_IS_REPORTER, false);
        return isReporter;
    }

    /**
     * When nothing is stored, a new empty HashSet is returned on each call. When a set is stored,
     * the platform may return its own cached instance, so callers edit a copy and pass that copy
     * to setAllowedLocationEvent instead of changing the returned set in place.
     */
    public static Set<String> getAllowedLocationEvent() {
        Set<String> ids = prefs.getStringSet(KEY_ALLOWED_LOCATION_EVENT, new HashSet<String>());
        return ids;
    }

    /**
     * Replaces the whole stored set; passing null removes the key, after which the getter again
     * returns an empty set.
     */
    public static void setAllowedLocationEvent(Set<String> ids) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(KEY_ALLOWED_LOCATION_EVENT, ids);
        editor.commit();
    }

    /**
     * The flag is stored under KEY_OPEN_EDIT_PROFILE; isShowedEditProfile reads it back and
     * returns false until it has been written.
     */
    public static void setShowedEditProfile(Boolean isReporter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_OPEN_EDIT_PROFILE, isReporter);
        editor.commit();
    }

    public static boolean isShowedEditProfile() {
        Boolean isReporter = prefs.getBoolean(KEY_OPEN_EDIT_PROFILE, false);
        return isReporter;
    }

    /**
     * Reads the flag written by setTutorialShowed and returns false on a fresh install or after
     * clearPreferences.
     */
    public static boolean isShowTutorial() {
        Boolean isReporter = prefs.getBoolean(KEY_IS_SHOWED_TUTORIAL, false);
        return isReporter;
    }

    public static void setTutorialShowed(Boolean isReporter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_SHOWED_TUTORIAL, isReporter);
        editor.commit();
    }

    /**
     * Stored under KEY_IS_REPOPTER_INFO_SHOW, a key separate from KEY_IS_REPORTER, so the two
     * flags change independently.
     */
    public static void setReporterInfoShow(Boolean isReporter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_REPOPTER_INFO_SHOW, isReporter);
        editor.commit();
    }

    public static boolean isReporterInfoShowed() {
        Boolean isReporter = prefs.getBoolean(KEY_IS_REPOPTER_INFO_SHOW, false);
        return isReporter;
    }

    public static void setEvent(boolean isattend) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_EVENT, isattend);
        editor.commit();
    }

    /**
     * Returns the value last passed to setEvent, or false if none was passed.
     */
    public static boolean getEvent() {
        return prefs.getBoolean(KEY_EVENT, false);
    }

    public static void setUserId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_ID, id);
        editor.commit();
    }

    /**
     * Like most String getters here, this returns null rather than an empty string when the key
     * was never written.
     */
    public static String getUserId() {
        String id = prefs.getString(KEY_USER_ID, null);
        return id;
    }

    /**
     * Stores whatever String is given; passing null removes the key, so getToken returns null
     * afterwards.
     */
    public static void setToken(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOKEN, id);
        editor.commit();
    }

    public static String getToken() {
        String id = prefs.getString(KEY_TOKEN, null);
        return id;
    }

    public static void setUberToken(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_UBER_TOKEN, id);
        editor.commit();
    }

    public static String getUberToken() {
        String id = prefs.getString(KEY_UBER_TOKEN, null);
        return id;
    }

    public static void setUberRefreshToken(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_UBER_REFRESH_TOKEN, id);
        editor.commit();
    }

    public static String getUberRefreshToken() {
        String id = prefs.getString(KEY_UBER_REFRESH_TOKEN, null);
        return id;
    }

    public static void setHomeAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOME_ADDRESS, address);
        editor.commit();
    }

    public static String getHomeAddress() {
        String result = prefs.getString(KEY_HOME_ADDRESS, null);
        return result;
    }

    /**
     * The home address and its longitude and latitude are kept as Strings under three separate
     * keys, not as numbers. Each is written by its own call, so any one can be present without the
     * others.
     */
    public static void setHomeAddressLng(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOME_ADDRESS_LNG, address);
        editor.commit();
    }

    public static String getHomeAddressLng() {
        String result = prefs.getString(KEY_HOME_ADDRESS_LNG, null);
        return result;
    }

    public static void setHomeAddressLat(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOME_ADDRESS_LAT, address);
        editor.commit();
    }

    public static String getHomeAddressLat() {
        String result = prefs.getString(KEY_HOME_ADDRESS_LAT, null);
        return result;
    }

    /**
     * The work address and its longitude and latitude follow the same three-key String pattern as
     * the home address.
     */
    public static void setWorkAddress(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WORK_ADDRESS, address);
        editor.commit();
    }

    public static void setWorkAddressLng(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WORK_ADDRESS_LNG, address);
        editor.commit();
    }

    public static String getWorkAddressLng() {
        String result = prefs.getString(KEY_WORK_ADDRESS_LNG, null);
        return result;
    }

    public static void setWorkAddressLat(String address) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_WORK_ADDRESS_LAT, address);
        editor.commit();
    }

    public static String getWorkAddressLat() {
        String result = prefs.getString(KEY_WORK_ADDRESS_LAT, null);
        return result;
    }

    public static String getWorkAddress() {
        String result = prefs.getString(KEY_WORK_ADDRESS, null);
        return result;
    }

    public static void setTwitter(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TWITTER_ID, id);
        editor.commit();
    }

    public static String getTwitter() {
        String id = prefs.getString(KEY_TWITTER_ID, null);
        return id;
    }

    public static void setTwitterToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TWITTER_TOKEN, token);
        editor.commit();
    }

    /**
     * getGpus reads the key written by setGpusToken and returns null if it was never set.
     */
    public static String getGpus() {
        String token = prefs.getString(KEY_GPUS_TOKEN, null);
        return token;
    }

    public static void setGpusToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GPUS_TOKEN, token);
        editor.commit();
    }

    public static String getTwitterToken() {
        String token = prefs.getString(KEY_TWITTER_TOKEN, null);
        return token;
    }

    /**
     * Stored as an int under KEY_DB_VERSION; getDbVersion returns 0 until a version is written,
     * and again after clearPreferences.
     */
    public static void setDbVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_DB_VERSION, version);
        editor.commit();
    }

    public static int getDbVersion() {
        int version = prefs.getInt(KEY_DB_VERSION, 0);
        return version;
    }

    public static void setTaxiOrderNumber(int number) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TAXI_ORDER_NUMBER, number);
        editor.commit();
    }

    /**
     * Returns 0 when no order number has been saved.
     */
    public static int getTaxiOrderNumber() {
        int version = prefs.getInt(KEY_TAXI_ORDER_NUMBER, 0);
        return version;
    }

    public static void setTaxiDistrictName(String districtName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TAXI_ORDER_DISTRICT_NAME, districtName);
        editor.commit();
    }

    public static String getTaxiDistrictName() {
        String version = prefs.getString(KEY_TAXI_ORDER_DISTRICT_NAME, null);
        return version;
    }


    public static void setPhoneNumber(String number) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PHONE_NUMBER, number);
        editor.commit();
    }

    public static String getPhoneNumber() {
        String version = prefs.getString(KEY_PHONE_NUMBER, null);
        return version;
    }

    /**
     * The expiry and last-update values are plain longs in whatever unit the caller passes; both
     * getters return 0 when unset.
     */
    public static void setFacebookAccessExpires(long expires) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_FACEBOOK_ACCESS_EXPIRES, expires);
        editor.commit();
    }

    public static void setFacebookAccessToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FACEBOOK_ACCESS_TOKEN, token);
        editor.commit();
    }

    public static void setFacebookLastAccessUpdate(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_FACEBOOK_LAST_ACCESS_UPDATE, time);
        editor.commit();
    }

    public static long getFacebookAccessExpires() {
        long expires = prefs.getLong(KEY_FACEBOOK_ACCESS_EXPIRES, 0);
        return expires;
    }

    public static long getFacebookLastAccessUpdate() {
        long lastUpdate = prefs.getLong(KEY_FACEBOOK_LAST_ACCESS_UPDATE, 0);
        return lastUpdate;
    }

    public static String getFacebookAccessToken() {
        final String token = prefs.getString(KEY_FACEBOOK_ACCESS_TOKEN, null);
        return token;
    }

    /**
     * The setter and getter names differ, but both use KEY_FACEBOOK_ID.
     */
    public static void setFacebookUserId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FACEBOOK_ID, id);
        editor.commit();
    }

    public static String getFacebookId() {
        String id = prefs.getString(KEY_FACEBOOK_ID, null);
        return id;
    }

    public static void setGPlusUserId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GPLUS_ID, id);
        editor.commit();
    }

    public static String getGPlusId() {
        String id = prefs.getString(KEY_GPLUS_ID, null);
        return id;
    }

    public static void setVkontakteUserId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_VKONTAKTE_ID, id);
        editor.commit();
    }

    public static String getVkontakteId() {
        String id = prefs.getString(KEY_VKONTAKTE_ID, null);
        return id;
    }

    /**
     * Each profile field from here on is a separate String key; each getter returns null until its
     * setter has run.
     */
    public static void setUserFirstName(String first) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_FIRST_NAME, first);
        editor.commit();
    }

    public static String getUserFirstName() {
        String first = prefs.getString(KEY_FIRST_NAME, null);
        return first;
    }

    public static void setEmail(String first) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_EMAIL, first);
        editor.commit();
    }

    public static String getEmail() {
        String first = prefs.getString(KEY_EMAIL, null);
        return first;
    }

    public static void setUserLastName(String last) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_NAME, last);
        editor.commit();
    }

    public static String getUserLastName() {
        String last = prefs.getString(KEY_LAST_NAME, null);
        return last;
    }

    public static void setUserAvatarUrl(String last) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_AVATAR_URL, last);
        editor.commit();
    }

    public static String getUserAvatarUrl() {
        String last = prefs.getString(KEY_AVATAR_URL, null);
        return last;
    }

    public static void setUserAbout(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ABOUT, value);
        editor.commit();
    }

    public static String getUserAbout() {
        String last = prefs.getString(KEY_ABOUT, null);
        return last;
    }

    /**
     * The birthday is kept as a String with no format check; the year of birth is stored
     * separately as an int by setYearOfBirth.
     */
    public static void setUserBirthday(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BIRTHDAY, value);
        editor.commit();
    }

    public static String getUserBirthday() {
        String last = prefs.getString(KEY_BIRTHDAY, null);
        return last;
    }


    public static void setTicketRegistrationState(boolean registration) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_TICKET_REGISTRATION, registration);
        editor.commit();
    }

    /**
     * Autoboxes the primitive read, so the Boolean returned is never null; it is false when unset.
     */
    public static Boolean isRegisteredForTickets() {
        return prefs.getBoolean(KEY_TICKET_REGISTRATION, false);
    }

    public static void setLanguage(String lang) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LANGUAGE, lang);
        editor.commit();
    }

    /**
     * Falls back to "en" when no language has been saved, so on a fresh install getLocale builds
     * an English locale.
     */
    public static String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, "en");
    }

    /**
     * Maps the stored language code to a Locale. Each branch passes the upper-cased code as the
     * country. "UA", "UK" and any unrecognised code, including an empty string, get "uk" as the
     * language. getLanguage falls back to "en" when nothing is stored, so lang is never null here.
     */
    public static Locale getLocale() {
        // Upper-casing makes the match case-insensitive. A stored "pl" becomes "PL" and yields
        // Locale("PL", "PL"), which Locale normalises to language pl and country PL.
        String lang = getLanguage().toUpperCase();
        Locale l;
        switch (lang) {
            case "PL":
                l = new Locale("PL", lang);
                break;
            case "EN":
                l = new Locale("EN", lang);
                break;
            case "RU":
                l = new Locale("RU", lang);
                break;
            // Both codes map to language "uk", and the country keeps the matched code, so "ua"
            // gives uk_UA and "uk" gives uk_UK.
            case "UA":
                l = new Locale("uk", lang);
                break;
            case "UK":
                l = new Locale("uk", lang);
                break;
            // Example: a stored "de" becomes "DE" and gives Locale("uk", "DE").
            default: {
                l = new Locale("uk", lang);
            }
        }
        return l;
    }

    public static void setShowLangDialog(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SHOW_LANG_DIALOG, value);
        editor.commit();
    }

    /**
     * Defaults to true, unlike every other boolean flag here, so it reads as on until
     * setShowLangDialog(false) is saved.
     */
    public static boolean getShowLangDialog() {
        return prefs.getBoolean(KEY_SHOW_LANG_DIALOG, true);
    }

    public static void setTrainFilterDay(int day) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TRAIN_FILTER_DAY, day);
        editor.commit();
    }

    /**
     * Falls back to today's day of the month, 1 to 31, from a Time set to now in the device's
     * default time zone. A stored value is returned even if that date has passed.
     */
    public static int getTrainFilterDay() {
        final Time c = new Time();
        c.setToNow();
        return prefs.getInt(KEY_TRAIN_FILTER_DAY, c.monthDay);
    }

    public static void setTrainFilterMonth(int month) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TRAIN_FILTER_MONTH, month);
        editor.commit();
    }

    public static int getTrainFilterMonth() {
        final Time c = new Time();
        c.setToNow();
        // Time.month counts from 0, so one is added to make the fallback 1-based: in March it is 3
        // rather than 2.
        return prefs.getInt(KEY_TRAIN_FILTER_MONTH, c.month + 1);
    }

    public static void setTrainFilterYear(int year) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TRAIN_FILTER_YEAR, year);
        editor.commit();
    }

    /**
     * Falls back to the current four-digit year. Day, month and year are read independently, so a
     * saved day can be paired with today's month when no month was saved.
     */
    public static int getTrainFilterYear() {
        final Time c = new Time();
        c.setToNow();
        return prefs.getInt(KEY_TRAIN_FILTER_YEAR, c.year);
    }

    /**
     * The value is passed to L.d before it is stored.
     */
    public static void setGcmId(String gcmId) {
        L.d("save gcm value: " + gcmId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_GCM_ID, gcmId);
        editor.commit();
    }

    public static String getGcmId() {
        return prefs.getString(KEY_GCM_ID, null);
    }


    public static String getCurrentCity() {
        return prefs.getString(KEY_CURRENT_CITY, null);
    }

    public static void setCurrentCity(String city) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_CURRENT_CITY, city);
        editor.commit();
    }

    /**
     * putLong takes a primitive, so the Long argument is unboxed, and a null cityId throws
     * NullPointerException before anything is written.
     */
    public static void setCurrentCityId(Long cityId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_CURRENT_CITY_ID, cityId);
        editor.commit();
    }

    public static long getCurrentCityId() {
        // Returns 0 when no city id has been saved.
        return prefs.getLong(KEY_CURRENT_CITY_ID, 0);
    }

    public static String getLastHotelsSearch() {
        return prefs.getString(KEY_LAST_HOTELS_SEARCH, null);
    }

    public static void setLastHotelsSearch(String hotelQuery) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LAST_HOTELS_SEARCH, hotelQuery);
        editor.commit();
    }

    public static SortType getHotelsSortSearch() {
        // The enum is stored by name and rebuilt with valueOf, with DISTANCE as the fallback when
        // unset. A stored name that matches no SortType constant makes valueOf throw
        // IllegalArgumentException.
        return SortType.valueOf(prefs.getString(KEY_HOTELS_SORT_SEARCH, SortType.DISTANCE.name()));
    }

    /**
     * sortType must not be null, because name() is called on it.
     */
    public static void setHotelsSortSearch(SortType sortType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_HOTELS_SORT_SEARCH, sortType.name());
        editor.commit();
    }

    public static boolean isRegisteredTicketsUA() {
        return prefs.getBoolean(KEY_IS_REGISTERED_TICKETSUA, false);
    }

    public static void setRegisteredTicketsUA(boolean isRegistered) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_REGISTERED_TICKETSUA, isRegistered);
        editor.commit();
    }

    public static void setCurrentLatitude(double lat) {
        L.d("setCurrentLatitude : " + ((Double) lat).floatValue());
        SharedPreferences.Editor editor = prefs.edit();
        // The double is narrowed to float, which keeps only about seven significant digits; near
        // 50 degrees that leaves an error of a few millionths of a degree.
        editor.putFloat(KEY_CURRENT_CITY_LATITUDE, ((Double) lat).floatValue());
        editor.commit();
    }

    public static double getLatitude() {
        // Returns NaN when no latitude was saved. NaN never equals itself, so callers must test it
        // with Double.isNaN, not ==. Widening the float back to double does not restore the lost
        // digits.
        return prefs.getFloat(KEY_CURRENT_CITY_LATITUDE, Float.NaN);
    }

    public static void setCurrentLongitude(double longitude) {
        L.d("setCurrentLongitude : " + ((Double) longitude).floatValue());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(KEY_CURRENT_CITY_LONGITUDE, ((Double) longitude).floatValue());
        editor.commit();
    }

    /**
     * Uses the same NaN fallback and has the same float precision as getLatitude.
     */
    public static double getLongitude() {
        return prefs.getFloat(KEY_CURRENT_CITY_LONGITUDE, Float.NaN);
    }

    public static void setPokemonLevel(int level) {
        L.d("setPokemonLevel : " + level);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_POKEMON_LEVEL, level);
        editor.commit();
    }


    /**
     * Returns 0 when no level has been saved.
     */
    public static int getPokemonLevel() {
        return prefs.getInt(KEY_POKEMON_LEVEL, 0);
    }

    public static void setPokemonFraction(String fractionName) {
        L.d("setPokemonFraction : " + fractionName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_POKEMON_FRACTION_NAME, fractionName);
        editor.commit();
    }


    /**
     * Falls back to an empty string, not null, as getPokemonNickname does; getPokemonNickname
     * reads the key written by setNickname.
     */
    public static String getPokemonFraction() {
        return prefs.getString(KEY_POKEMON_FRACTION_NAME, "");
    }

    public static void setNickname(String nickname) {
        L.d("setNickname : " + nickname);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_POKEMON_NICK_NAME, nickname);
        editor.commit();
    }


    public static String getPokemonNickname() {
        return prefs.getString(KEY_POKEMON_NICK_NAME, "");
    }

    public static void setYearOfBirth(int year) {
        L.d("setYearOfBirth : " + year);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_YEAR_OF_BIRTH, year);
        editor.commit();
    }

    /**
     * Returns 0 when no year has been saved.
     */
    public static int getYearOfBirth() {
        return prefs.getInt(KEY_YEAR_OF_BIRTH, 0);
    }


    /**
     * Removes every key in the file, including the counter, the db version, tokens and flags.
     * Afterwards each getter returns its fallback, so getLanguage gives "en" and getShowLangDialog
     * gives true again.
     */
    public static void clearPreferences() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.commit();
    }

    public static void setCompanyCode(String companyCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_COMPANY_CODE, companyCode);
        editor.commit();
    }

    public static String getCompanyCode() {
        return prefs.getString(KEY_COMPANY_CODE, null);
    }


    public static void setOpenEvent(long eventId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_EVENT_ID, eventId);
        editor.commit();
    }

    /**
     * The primitive read is autoboxed to Long, so the result is never null; 0 means no event id
     * has been saved.
     */
    public static Long getOpenEventId() {
        return prefs.getLong(KEY_EVENT_ID, 0);
    }

    /**
     * Each of the three loading flags has its own key and defaults to false; only an explicit
     * false or clearPreferences resets one once it is true.
     */
    public static void setIsLoadingBusiness(boolean IsLoadingBusiness) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_LOADING_BUSINESS, IsLoadingBusiness);
        editor.commit();
    }

    public static boolean getIsLoadingBusiness() {
        return prefs.getBoolean(KEY_IS_LOADING_BUSINESS, false);
    }


    public static void setIsLoadingHobby(boolean IsLoadingBusiness) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_LOADING_HOBBY, IsLoadingBusiness);
        editor.commit();
    }

    public static boolean getIsLoadingHobby() {
        return prefs.getBoolean(KEY_IS_LOADING_HOBBY, false);
    }

    public static void setIsLoadingCountries(boolean isLoadingCountries) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_LOADING_COUNTRIES, isLoadingCountries);
        editor.commit();
    }

    public static boolean getIsLoadingCountries() {
        return prefs.getBoolean(KEY_IS_LOADING_COUNTRIES, false);
    }

    /**
     * This key is declared among the methods but lives in the same file as the others, so
     * clearPreferences erases it too.
     */
    private final static String KEY_SAVE_PASS_EVENT_IDS = "key_save_pass_event_ids";


    /**
     * Follows the same rules as getAllowedLocationEvent: a new empty set is returned when nothing
     * is stored, and the returned set is copied rather than edited in place before it is saved.
     */
    public static Set<String> getEventsSavePassword() {
        Set<String> ids = prefs.getStringSet(KEY_SAVE_PASS_EVENT_IDS, new HashSet<String>());
        return ids;
    }

    /**
     * Replaces the whole stored set; passing null removes the key.
     */
    public static void setSavePasswordEventIds(Set<String> ids) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(KEY_SAVE_PASS_EVENT_IDS, ids);
        editor.commit();
    }


}
