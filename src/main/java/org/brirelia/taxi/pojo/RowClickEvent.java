/*
 * Immutable event: both values are fixed in the constructor and only read afterwards, so one
 * instance can be handed to several receivers unchanged.
 */
package org.brirelia.taxi.pojo;

/**
 * Posted when a row of the ride history is tapped: the ride's id and its status.
 */
public class RowClickEvent {

    private final long rideId;
    private final short status;

    public RowClickEvent(long rideId, short status) {
        this.rideId = rideId;
        this.status = status;
    }

    public long getRideId() {
        return rideId;
    }

    public short getStatus() {
        return status;
    }
}
