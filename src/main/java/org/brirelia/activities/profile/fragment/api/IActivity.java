/*
 * Common view of profile activities, which lets ActivityUtils merge events and check-ins and sort
 * them by time.
 */
package org.brirelia.activities.profile.fragment.api;

public interface IActivity {

    long getActionTime();

    long getActivityId();

    EActivity getActivityType();
}
