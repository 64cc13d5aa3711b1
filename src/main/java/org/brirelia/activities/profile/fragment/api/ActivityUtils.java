/*
 * Builds a profile's activity feed by merging its events and check-ins into one IActivity list,
 * ordered newest first by action time through DESCENDING_COMPARATOR.
 */
package org.brirelia.activities.profile.fragment.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.L;

public class ActivityUtils {

    /**
     * A null profile gives an empty list. The sort is stable, so entries with equal action times
     * keep events ahead of check-ins.
     */
    public static List<IActivity> getUserActivity(Profile profile) {
        List<IActivity> result = new ArrayList<>();
        if (null != profile) {
            L.d(profile.toString());

            List<Event> profileEvent = profile.getEventsList();
            result.addAll(profileEvent);

            List<Checkin> checkins = profile.getTransportList();
            result.addAll(checkins);

            Collections.sort(result, DESCENDING_COMPARATOR);
        }

        return result;
    }

    public static final Comparator<IActivity> DESCENDING_COMPARATOR =
        new Comparator<IActivity>() {
            @Override
            public int compare(IActivity o1, IActivity o2) {
                // Arguments are swapped to sort descending, so times 100 and 200 put the 200 entry
                // first; Long.compare avoids the overflow of a subtraction cast to int.
                return Long.compare(o2.getActionTime(), o1.getActionTime());
            }
        };

}
