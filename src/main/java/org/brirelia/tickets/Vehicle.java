/*
 * Carriage model holding an id, a number, seat and people counts, a session id for its tickets, a
 * price string and the tickets added to it. The counts are stored as set and are not derived from
 * the ticket list.
 */
package org.brirelia.tickets;

import java.util.ArrayList;

public class Vehicle {

    private int mId;
    private int mNumber;
    private int mSeats;
    private int mFriendsCount;
    private int mTotalPeopleCount;
    private String mTicketsSessionId;
    private String mCost;
    private ArrayList<Ticket> mTicketsList;

    public Vehicle() {
        // The list exists from construction, so addTicket works at once and getAllTickets returns
        // an empty list rather than null.
        mTicketsList = new ArrayList<Ticket>();
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setSeatsCount(int seats) {
        mSeats = seats;
    }

    public int getSeatsCount() {
        return mSeats;
    }

    public void setFriendsCount(int friends) {
        mFriendsCount = friends;
    }

    public int getFriendsCount() {
        return mFriendsCount;
    }

    public void setTotalPeopleCount(int total) {
        mTotalPeopleCount = total;
    }

    public int getTotalPeople() {
        return mTotalPeopleCount;
    }

    public void addTicket(Ticket ticket) {
        mTicketsList.add(ticket);
    }

    /**
     * Returns the live list, so the caller's changes affect this vehicle.
     */
    public ArrayList<Ticket> getAllTickets() {
        return mTicketsList;
    }

    public void setCost(String cost) {
        mCost = cost;
    }

    public String getCost() {
        return mCost;
    }

    public void setTicketsSessionId(String id){
        mTicketsSessionId = id;
    }

    public String getTicketsSessionId(){
        return mTicketsSessionId;
    }


}
