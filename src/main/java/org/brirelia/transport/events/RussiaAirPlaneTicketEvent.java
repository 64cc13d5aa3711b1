package org.brirelia.transport.events;

/**
 * EventBus event posted when the user asks to buy a flight ticket for Russia; it carries nothing,
 * the listening screen decides what to open.
 */
public class RussiaAirPlaneTicketEvent {
}
