/*
 * Loads and saves the hotel search's stay dates and filter in one private preferences file.
 * getConfig repairs stale or inverted dates, and it passes stored numbers through the clamping
 * setters. Screens change a config with the setters and call save so the next getConfig sees the
 * change. accepts applies the star and price limits to one found hotel.
 */
package org.brirelia.hotels.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.brirelia.hotels.api.entities.Hotel;

/**
 * The dates and filter of the hotel search, kept in the "hotels_filter_config" preferences. Dates
 * are epoch milliseconds. Without saved dates, or when the saved check-in day has passed, the stay
 * is today to tomorrow. The filter: guests per room (1 by default), the fewest stars a hotel may
 * have and the highest nightly rate (0 for both: any).
 */
public class HotelsFilterConfig {

	/**
	 * These key names are what earlier saves wrote; renaming one makes getConfig fall back to its
	 * default for that value.
	 */
	static final String PREFS_NAME = "hotels_filter_config";
	static final String KEY_DATE_FROM = "date_from";
	static final String KEY_DATE_TO = "date_to";
	static final String KEY_ADULTS = "adults";
	static final String KEY_MIN_STARS = "min_stars";
	static final String KEY_MAX_PRICE = "max_price";

	public static final int DEFAULT_ADULTS = 1;
	public static final int MAX_ADULTS = 8;

	private long dateFrom;
	private long dateTo;
	private int adults = DEFAULT_ADULTS;
	private float minStars;
	private float maxPrice;

	/**
	 * Private, so instances come only from getConfig and always start from stored or default
	 * values.
	 */
	private HotelsFilterConfig(long dateFrom, long dateTo) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}

	public static HotelsFilterConfig getConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long dateFrom = prefs.getLong(KEY_DATE_FROM, 0L);
		long dateTo = prefs.getLong(KEY_DATE_TO, 0L);
		long today = startOfToday();
		// Resets when check-in is before midnight today or check-out is not after check-in. For
		// example, check-in yesterday gives today to tomorrow, and from 5 to 5 (zero nights) is
		// reset too.
		if (dateFrom < today || dateTo <= dateFrom) {
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.setTimeInMillis(today);
			// Calendar rolls over month and year ends, so 31 January gives 1 February.
			tomorrow.add(Calendar.DATE, 1);
			dateFrom = today;
			dateTo = tomorrow.getTimeInMillis();
		}
		HotelsFilterConfig config = new HotelsFilterConfig(dateFrom, dateTo);
		// Going through the setters clamps the stored values as well, so an out-of-range number in
		// the file never reaches callers.
		config.setAdults(prefs.getInt(KEY_ADULTS, DEFAULT_ADULTS));
		config.setMinStars(prefs.getFloat(KEY_MIN_STARS, 0f));
		config.setMaxPrice(prefs.getFloat(KEY_MAX_PRICE, 0f));
		return config;
	}

	/**
	 * Stores the dates and the filter, so every hotel screen reads the same stay.
	 */
	public void save(Context context) {
		// commit writes synchronously and returns only when the file is written, so a getConfig
		// right after save reads the new values.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong(KEY_DATE_FROM, dateFrom)
				.putLong(KEY_DATE_TO, dateTo)
				.putInt(KEY_ADULTS, adults)
				.putFloat(KEY_MIN_STARS, minStars)
				.putFloat(KEY_MAX_PRICE, maxPrice)
				.commit();
	}

	/**
	 * Local midnight in the device's default time zone.
	 */
	private static long startOfToday() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	public long getDateFrom() {
		return dateFrom;
	}

	public long getDateTo() {
		return dateTo;
	}

	/**
	 * No check here; a check-out not after check-in is saved as given and replaced by today to
	 * tomorrow on the next getConfig.
	 */
	public void setDateFrom(long dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(long dateTo) {
		this.dateTo = dateTo;
	}

	public int getAdults() {
		return adults;
	}

	/**
	 * Kept within 1 to MAX_ADULTS.
	 */
	public void setAdults(int adults) {
		// For example, 0 becomes 1 and 12 becomes 8.
		this.adults = Math.max(1, Math.min(MAX_ADULTS, adults));
	}

	/**
	 * 0 when any hotel may be shown.
	 */
	public float getMinStars() {
		return minStars;
	}

	public void setMinStars(float minStars) {
		// A negative value becomes 0, which means any.
		this.minStars = Math.max(0f, minStars);
	}

	/**
	 * Highest nightly rate in the hotel's currency, 0 when there is no limit.
	 */
	public float getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(float maxPrice) {
		this.maxPrice = Math.max(0f, maxPrice);
	}

	/**
	 * Whether a found hotel passes the filter.
	 */
	public boolean accepts(Hotel hotel) {
		// With minStars 4, a hotel rated 3.5 is rejected; with the default 0, every non-negative
		// rating passes.
		if (hotel.getHotelRating() < minStars) {
			return false;
		}
		// A maxPrice of 0 accepts every rate; with 150, a rate of 150 passes and 150.5 does not.
		return maxPrice <= 0f || hotel.getAverageRate() <= maxPrice;
	}
}
