/*
 * Pairs a seat number with the PeopleTickets passenger it is booked for; both are fixed at
 * construction and have no setters.
 */
package org.brirelia.transport.api.entities;

import org.brirelia.transport.db.PeopleTickets;

/**
 * A chosen seat with the passenger it is booked for.
 */
public class SeatToTicket {

	private int seatNumber;
	private PeopleTickets people;

	public SeatToTicket(int seatNumber, PeopleTickets people) {
		this.seatNumber = seatNumber;
		this.people = people;
	}

	public int getSeatNumber() {
		return seatNumber;
	}

	public PeopleTickets getPeople() {
		return people;
	}

}
