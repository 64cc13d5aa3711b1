/*
 * Holds the body of a seat reservation: the passengers, the seat numbers and the session id, each
 * mapped by Gson to a short or snake-case JSON key. The accessors are plain and do no validation.
 */
package org.brirelia.transport.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.brirelia.transport.db.PeopleTickets;

public class BookTicketsRequest {
    @Expose(serialize = true)
    @SerializedName("people")
    private List<PeopleTickets> listPeopleTickets;
    @Expose(serialize = true)
    @SerializedName("seats")
    private List<Integer> listSeats;
    /**
     * The exclusion in BookTicketsJSONRequest tests the Java name sessionId, not "session_id". It
     * has no lowercase "id", so this field is sent.
     */
    @Expose(serialize = true)
    @SerializedName("session_id")
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<Integer> getListSeats() {
        return listSeats;
    }

    public void setListSeats(List<Integer> listSeats) {
        this.listSeats = listSeats;
    }

    public List<PeopleTickets> getListPeopleTickets() {
        return listPeopleTickets;
    }

    public void setListPeopleTickets(List<PeopleTickets> listPeopleTickets) {
        this.listPeopleTickets = listPeopleTickets;
    }
}
