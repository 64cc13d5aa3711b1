/*
 * Gson model of one ticket type, carrying the user's chosen amount with it. Serializable so it can
 * travel in an Intent or Bundle between the payment steps.
 */
package org.brirelia.payment.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ticket type on sale for an event, one entry of the Platon "tickets" list, plus the number of
 * tickets of this type the user has chosen to buy.
 */
public class Ticket implements Serializable {

    /**
     * Changing this makes tickets serialized with the old value unreadable when deserialized.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id") @Expose(serialize = false)
    private int id;

    /**
     * Name of the ticket type, for example "Standard".
     */
    @SerializedName("type") @Expose(serialize = false)
    private String type;

    @SerializedName("price") @Expose(serialize = false)
    private int price;

    /**
     * Tickets of this type put on sale.
     */
    @SerializedName("count") @Expose(serialize = false)
    private int count;

    /**
     * Tickets of this type sold so far.
     */
    @SerializedName("sold") @Expose(serialize = false)
    private int sold;

    /**
     * Chosen on the device, never read from the server.
     */
    private int boughtTickets;

    /**
     * Gson uses this no-argument constructor to create each ticket before it fills in the fields.
     */
    public Ticket() {
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public int getSold() {
        return sold;
    }

    public int getBoughtTickets() {
        return boughtTickets;
    }

    public void setBoughtTickets(int boughtTickets) {
        this.boughtTickets = boughtTickets;
    }
}
