/*
 * Gson reads each ticket from JSON, ORMLite saves it under its own id, and the ITickets interface
 * lists it as a TICKET entry with no action time. Every JSON field has Expose(serialize = false),
 * so where Expose is honoured a ticket is read from the server but never written back out as JSON.
 * eventId has no Gson annotations and is set only from the database or through setEventId.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A ticket the user bought for an event, from [{id, name, price, email, phone, qr, type}]. Stored
 * by the ticket's id; the event id is set by SaveTicketsThread, not read from the JSON.
 */
@DatabaseTable(tableName = EventTicketDbContract.TABLE_EVENT_TICKETS)
public class EventTicket implements Serializable, ITickets {

    /**
     * Fixed, so serialized tickets still deserialize after compatible changes to the fields.
     */
    private static final long serialVersionUID = -7421390851675264112L;

    @Expose(serialize = false)
    @SerializedName("id")
    @DatabaseField(columnName = EventTicketDbContract.ID, id = true)
    private long ticketId;

    /**
     * Links the ticket to its event in the table; it is set after parsing.
     */
    @DatabaseField(columnName = EventTicketDbContract.EVENT_ID)
    private long eventId;

    /**
     * Name of the ticket holder.
     */
    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.NAME)
    @DatabaseField(columnName = EventTicketDbContract.NAME)
    private String name;

    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.PRICE)
    @DatabaseField(columnName = EventTicketDbContract.PRICE)
    private int price;

    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.EMAIL)
    @DatabaseField(columnName = EventTicketDbContract.EMAIL)
    private String email;

    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.PHONE)
    @DatabaseField(columnName = EventTicketDbContract.PHONE)
    private String phone;

    /**
     * Text encoded in the ticket's QR code.
     */
    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.QR)
    @DatabaseField(columnName = EventTicketDbContract.QR)
    private String qr;

    /**
     * Ticket type as shown on the ticket, e.g. "VIP".
     */
    @Expose(serialize = false)
    @SerializedName(EventTicketDbContract.TYPE)
    @DatabaseField(columnName = EventTicketDbContract.TYPE)
    private String type;

    /**
     * ORMLite needs a no-argument constructor to create instances before filling their fields.
     */
    public EventTicket() {
    }

    @Override
    public long getTicketId() {
        return ticketId;
    }

    @Override
    public ETickets getActivityType() {
        // A fixed type that marks these entries as tickets among the other ITickets kinds.
        return ETickets.TICKET;
    }

    /**
     * The ticket JSON carries no date, so, as for coupons, there is no time to order by.
     */
    @Override
    public long getActionTime() {
        return 0;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Must be called before saving, or the row is stored with event id 0.
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getQr() {
        return qr;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves out email, phone and the QR text, so logging a ticket prints none of them.
     */
    @Override
    public String toString() {
        return "EventTicket [ticketId=" + ticketId + ", eventId=" + eventId + ", name=" + name
                + ", price=" + price + ", type=" + type + "]";
    }
}
