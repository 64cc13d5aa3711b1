/*
 * Maps the exceptions of HotelsDatesValidator to one string resource, checking check-in before
 * check-out, so callers show a single message and treat 0 as no error.
 */
package org.brirelia.hotels.fragments;

import org.brirelia.R;
import org.brirelia.hotels.validation.DateInNotInRangeException;
import org.brirelia.hotels.validation.DateInPastException;
import org.brirelia.hotels.validation.DateOutNotInRangeException;
import org.brirelia.hotels.validation.HotelsDatesValidator;
import org.brirelia.hotels.validation.OutDateLessInDateException;

/**
 * Turns the rules of HotelsDatesValidator into the message the hotel screens show.
 */
final class HotelDatesCheck {

    /**
     * Holds only a static helper, so it is never instantiated.
     */
    private HotelDatesCheck() {
    }

    /**
     * The string resource of the first rule the stay breaks, 0 when the dates are fine. Dates
     * are epoch milliseconds.
     */
    static int firstError(long inDate, long outDate) {
        HotelsDatesValidator validator = HotelsDatesValidator.getValidator();
        try {
            validator.validateInDate(inDate);
        } catch (DateInPastException e) {
            return R.string.hotel_error_in_date_past;
        } catch (DateInNotInRangeException e) {
            return R.string.hotel_error_in_date_range;
        }
        // Check-out rules run only once check-in passes, so a bad check-in hides any check-out
        // problem.
        try {
            validator.validateOutDate(inDate, outDate);
        } catch (DateInPastException e) {
            return R.string.hotel_error_out_date_past;
        } catch (OutDateLessInDateException e) {
            return R.string.hotel_error_out_before_in;
        } catch (DateOutNotInRangeException e) {
            return R.string.hotel_error_stay_too_long;
        }
        return 0;
    }
}
