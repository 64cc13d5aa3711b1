/*
 * Gson wrapper for the ticket answer, read but never written.
 */
package org.brirelia.payment.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Platon ticket answer for an event; only its ticket types are kept.
 */
public class Tickets {

    /**
     * An absent "tickets" key leaves this empty list.
     */
    @SerializedName("tickets") @Expose(serialize = false)
    private List<Ticket> ticket = new ArrayList<Ticket>();

    public List<Ticket> getTicket() {
        return ticket;
    }
}
