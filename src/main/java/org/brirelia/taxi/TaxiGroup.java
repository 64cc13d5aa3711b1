/*
 * Plain data holder filled through setters; the rider list is created once and only grows through
 * addPeopleToList.
 */
package org.brirelia.taxi;

import java.util.ArrayList;
import java.util.List;

/**
 * A legacy shared taxi order from a station: where it starts, the district it goes to, its
 * riders and the places left.
 */
public class TaxiGroup {

    private String from;
    private String to;
    private String comment;
    /**
     * Read by the list adapter, which enables the join button only above zero.
     */
    private int freePlaces;
    /**
     * Long here, but narrowed to int when an order is joined or opened.
     */
    private long orderNumber;
    /**
     * Never null; getPeople hands out this same list, so changes made through it show here.
     */
    private final List<TaxiPeople> people = new ArrayList<TaxiPeople>();

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getFreePlaces() {
        return freePlaces;
    }

    public void setFreePlaces(int freePlaces) {
        this.freePlaces = freePlaces;
    }

    public long getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(long orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<TaxiPeople> getPeople() {
        return people;
    }

    public void addPeopleToList(TaxiPeople taxiPeople) {
        people.add(taxiPeople);
    }
}
