/*
 * Callback that passes a ticket id to the implementing listener.
 */
package org.brirelia.activities.event.fragment.interfaces;

public interface EventBuyTicketListener {
	void ticketId(int id);
}
