/*
 * Common view of trip plan items: type code, checkin id, availability.
 */
package org.brirelia.tripplan.model;

public interface TripPlanSortType {
    int getTripPlanType();
    int getCheckin_id();
    boolean isAvailable();
}
