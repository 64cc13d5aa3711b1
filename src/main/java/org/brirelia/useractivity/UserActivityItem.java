/*
 * Wraps one activity entry: its type plus a check-in and/or a ticket, which the adapter reads by
 * type. Items compare by start date, newest first, so sorting a list puts later activities at the
 * top.
 */
package org.brirelia.useractivity;

import org.brirelia.Checkin;
import org.brirelia.tickets.db.TicketVO;

public class UserActivityItem implements Comparable<UserActivityItem> {
	public enum ACTIVITY_TYPE {
		TRAIN,
		HOTEL,
		EVENT,
		TICKET,
		TRIP
	}
	
	private ACTIVITY_TYPE activityType;
	private TicketVO ticket;
	private Checkin checkin;
	
	public ACTIVITY_TYPE getActivityType() {
		return activityType;
	}
	public void setActivityType(ACTIVITY_TYPE activityType) {
		this.activityType = activityType;
	}
	public TicketVO getTicket() {
		return ticket;
	}
	public void setTicket(TicketVO ticket) {
		this.ticket = ticket;
	}
	public Checkin getCheckin() {
		return checkin;
	}
	public void setCheckin(Checkin checkin) {
		this.checkin = checkin;
	}
	
	/**
	 * Uses the check-in depart time, falling back to its timestamp when the depart time is below
	 * 1000 ms. If there is no check-in, the ticket depart time is used. With neither, the result
	 * is 0, so such items sort last.
	 */
	private long getStartDate(UserActivityItem u) {
		long result = 0;
		if (u.getCheckin() != null) {
			result = u.getCheckin().getDepartTime();
			if (result < 1000) {
				result = u.getCheckin().getTimestamp();
			}
		} else if (u.getTicket() != null) {
			result = u.getTicket().getDepartTime();
		}
		return result;
	}
	
	/**
	 * Sorts newest start first; equal dates return 0.
	 */
	@Override
	public int compareTo(UserActivityItem u) {
		// Comparing the longs directly avoids the overflow a subtraction could cause.
		if (getStartDate(this) > getStartDate(u)) {
			return -1;
		} else if (getStartDate(this) == getStartDate(u)) {
			return 0;
		} else {
			return 1;
		}
	}
}
