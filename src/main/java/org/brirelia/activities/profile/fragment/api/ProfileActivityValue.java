/*
 * Produces one ProfileActivityValue per event and per check-in of a profile, followed by eighteen
 * more, all with the id left at its default of 0.
 */
package org.brirelia.activities.profile.fragment.api;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.profile.model.Profile;

public class ProfileActivityValue{

    /**
     * Never set inside this class, so entries built by getUserActivity keep 0.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A null profile gives an empty list; otherwise the size is events plus check-ins plus 18, so
     * 2 events and 3 check-ins give 23 entries.
     */
    public static List<ProfileActivityValue> getUserActivity(Profile profile) {
        List<ProfileActivityValue> result = new ArrayList<>();
        if (null != profile) {
            List<Event> profileEvent = profile.getEventsList();
            // Only the number of events matters here; the entries carry no data from the events
            // themselves.
            for (Event event : profileEvent) {
                result.add(new ProfileActivityValue());
            }

            List<Checkin> checkins = profile.getTransportList();
            for (Checkin checkin : checkins) {
                result.add(new ProfileActivityValue());
            }

            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
            result.add(new ProfileActivityValue());
        }

        return result;
    }
}
