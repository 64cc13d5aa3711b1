/*
 * Common view of a ticket item: its id, its ETickets kind, and its action time as a long.
 */
package org.brirelia.activities.event.api;

public interface ITickets {
    long getTicketId();
    ETickets getActivityType();
    long getActionTime();

}
