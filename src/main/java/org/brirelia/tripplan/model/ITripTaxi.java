/*
 * Gives a trip plan item a taxi to it, a taxi from it, and a visibility flag.
 */
package org.brirelia.tripplan.model;

public interface ITripTaxi {
    TripPlanTaxi getTaxiTo();
    TripPlanTaxi getTaxiFrom();
    void setTaxiFrom(TripPlanTaxi taxiFrom);
    void setTaxiTo(TripPlanTaxi taxiTo);
    boolean isTaxiVisible();
    void setTripTaxiVisibility(boolean isVisible);
}
