/*
 * Checks booking check-in and check-out timestamps against today in whole local calendar days. It
 * throws a separate checked exception for each failed rule and returns true otherwise. All
 * comparisons go through daysFromBegining, so two times on the same local day compare as equal.
 */
package org.brirelia.hotels.validation;

import java.util.TimeZone;

public class HotelsDatesValidator {
	
	private static final String TAG = HotelsDatesValidator.class.getName();
	
	public static final int MAX_IN_DATE_DAYS = 320; //days
	public static final int MAX_LENGTH_OF_STAY_DAYS = 29;
	public static final int MILIS_IN_DAY = 1000 * 60 * 60 * 24;
	
	
	public boolean validateInDate (long inDate) throws DateInPastException, DateInNotInRangeException {
		
		if (!isFutureOrToday(inDate)) {
			throw new DateInPastException();
		}
		
		long daysToday = daysFromBegining(System.currentTimeMillis());
		long daysInDate = daysFromBegining(inDate);
		
		// Check-in may fall 0 to 319 days after today; today plus 320 days is rejected.
		if ((daysInDate - daysToday) >= MAX_IN_DATE_DAYS) {
			throw new DateInNotInRangeException();
		}
		
		return true;
	}
	
	public boolean validateOutDate (long inDate, long outDate) 
			throws DateInPastException, OutDateLessInDateException, DateOutNotInRangeException {
		
		// Out date must be at least tomorrow in local days.
		if (!isFuture(outDate)) { // if out date is today or in past
			throw new DateInPastException();
		}
		
		long daysInDate = daysFromBegining(inDate);
		long daysOutDate = daysFromBegining(outDate);
		
		// Equal days are rejected too, so a stay lasts at least one night.
		if (daysInDate >= daysOutDate) {
			throw new OutDateLessInDateException();
		}
		
		// Stays of 1 to 28 nights pass; check-in on day 10 and check-out on day 39 gives 29 and
		// fails.
		if ((daysOutDate - daysInDate) >= MAX_LENGTH_OF_STAY_DAYS) {
			throw new DateOutNotInRangeException();
		}
		
		return true;
	}
	
	public boolean validateDates (long inDate, long outDate) {
		
		return true;
	}
	
	private boolean isFutureOrToday (long date) {
		long dateToCompare = daysFromBegining(System.currentTimeMillis());
		long date1 = daysFromBegining(date);
		return dateToCompare <= date1;
	}
	
	private boolean isFuture (long date) {
		long dateToCompare = daysFromBegining(System.currentTimeMillis());
		long date1 = daysFromBegining(date);
		return dateToCompare < date1;
	}
	
	/**
	 * Whole days since the epoch in the default local time zone, by integer division.
	 * Example: in UTC, 86399999 ms gives day 0.
	 */
	private long daysFromBegining (long date) {
		// Adding the zone offset for this instant before dividing moves day boundaries to local
		// midnight, daylight saving included.
		return (date + TimeZone.getDefault().getOffset(date)) / 1000 / 60 / 60 / 24;
	}
	
	public static HotelsDatesValidator getValidator () {
		return new HotelsDatesValidator();
	}
}
