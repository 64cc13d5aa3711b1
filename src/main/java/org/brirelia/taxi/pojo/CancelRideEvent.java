/*
 * Mutable holder for the id of the ride to cancel; rideId stays null until setRideId is called.
 */
package org.brirelia.taxi.pojo;

/**
 * Posted when the owner cancels a ride; the receiver sends the cancel request for rideId.
 */
public class CancelRideEvent {

    private String rideId;

    public String getRideId() {
        return rideId;
    }

    public void setRideId(String rideId) {
        this.rideId = rideId;
    }
}
