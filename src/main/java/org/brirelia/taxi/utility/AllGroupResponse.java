/*
 * Result holder for one listing page: count, limit and offset can only be written here, and only
 * the rides collection can be read back.
 */
package org.brirelia.taxi.utility;

import java.util.Collection;

import org.brirelia.taxi.entity.TaxiRide;

/**
 * One page of a ride listing ({count, limit, offset, riders}), built by AllTaxiGroupDeserializer.
 */
public class AllGroupResponse {

    private int count;
    private int limit;
    private int offset;
    /**
     * The rides of this page as the caller set them; the setter stores the given collection
     * reference, not a copy.
     */
    private Collection<TaxiRide> taxiRides;

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Collection<TaxiRide> getTaxiRides() {
        return taxiRides;
    }

    public void setTaxiRides(Collection<TaxiRide> taxiRides) {
        this.taxiRides = taxiRides;
    }
}
