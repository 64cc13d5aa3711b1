/*
 * Holds one ride status code as a short, zero until set.
 */
package org.brirelia.taxi.pojo;

public class TaxiRideStatus {

    private short status;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }
}
