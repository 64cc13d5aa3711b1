/*
 * Unit tests for HotelsDatesValidator's limits, each measured from the current clock. Check-in may
 * be from now up to 319 days ahead; check-out must come after check-in, be at most 28 days after
 * it, and not be today. Valid dates return true, and each invalid case throws the specific
 * exception named in its @Test annotation.
 */
package org.brirelia.hotels.validation;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hotel search's date rules: check-in from today to 319 days on, stays of 1 to 28 nights. */
public class HotelsDatesValidatorTest {

    /**
     * Offsets use the validator's own milliseconds-per-day constant, so they match its arithmetic
     * exactly.
     */
    private static final long DAY = HotelsDatesValidator.MILIS_IN_DAY;
    private final HotelsDatesValidator validator = HotelsDatesValidator.getValidator();
    /**
     * Read once per test instance; the validator reads the clock again later, so this "today" is
     * slightly earlier than its own now.
     */
    private final long today = System.currentTimeMillis();

    @Test
    public void checkInFromTodayUntilTheLimit() throws Exception {
        assertTrue(validator.validateInDate(today));
        // 319 days ahead is the last accepted check-in; 320 is refused below.
        assertTrue(validator.validateInDate(today + 319 * DAY));
    }

    @Test(expected = DateInPastException.class)
    public void checkInYesterdayIsRefused() throws Exception {
        validator.validateInDate(today - DAY);
    }

    @Test(expected = DateInNotInRangeException.class)
    public void checkInTooFarAheadIsRefused() throws Exception {
        validator.validateInDate(today + 320 * DAY);
    }

    @Test
    public void stayOfOneToTwentyEightNights() throws Exception {
        assertTrue(validator.validateOutDate(today, today + DAY));
        assertTrue(validator.validateOutDate(today, today + 28 * DAY));
    }

    @Test(expected = OutDateLessInDateException.class)
    public void checkOutOnTheCheckInDayIsRefused() throws Exception {
        // Equal dates two days ahead are not in the past, so they can only fail on the check-out
        // coming after check-in.
        validator.validateOutDate(today + 2 * DAY, today + 2 * DAY);
    }

    @Test(expected = DateOutNotInRangeException.class)
    public void stayOfTwentyNineNightsIsRefused() throws Exception {
        validator.validateOutDate(today, today + 29 * DAY);
    }

    @Test(expected = DateInPastException.class)
    public void checkOutTodayIsRefused() throws Exception {
        // Check-in and check-out both equal today; the test expects the past-date exception here,
        // not the ordering one.
        validator.validateOutDate(today, today);
    }
}
