/*
 * Merges event tickets and coupons into one new ITickets list, tickets first.
 */
package org.brirelia.activities.event.api;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.payment.models.Coupon;
import org.brirelia.utils.L;

public class TicketsUtils {
	public static List<ITickets> getUserTickets(ArrayList<EventTicket> eventTicketList,
			ArrayList<Coupon> couponList) {
		List<ITickets> result = new ArrayList<ITickets>();
		// If either list is null the result is empty, even when the other has items.
		if (!(eventTicketList == null || couponList == null)) {
			L.d(eventTicketList.toString());
			L.d(couponList.toString());
			result.addAll(eventTicketList);
			result.addAll(couponList);
		}
		return result;
	}
}
