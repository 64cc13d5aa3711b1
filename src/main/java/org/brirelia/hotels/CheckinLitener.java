/*
 * Single-method callback that hands over the chosen stay as an in date and an out date.
 */
package org.brirelia.hotels;

/**
 * Receives the stay the user picked in the hotel check-in dialog. Dates are epoch milliseconds.
 */
public interface CheckinLitener {

    void onCheckin(long inDate, long outDate);
}
