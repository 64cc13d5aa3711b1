/*
 * Runs one blocking people fetch for an event on the thread that runs the Task, and checks for
 * cancellation before and after the call. The event id must be set before execute().
 */
package org.brirelia.activities.event.search.map.api;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.domain.Passenger;
import org.brirelia.model.Task;

/**
 * Loads the people of one event (GET events/{id}/people/) on the task pool and reports them through
 * onResult, on the pool thread. Set the event id before execute().
 */
public abstract class LoadPeopleEventTask extends Task<List<Passenger>> {

    private String eventId;

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        // A task cancelled during this call drops its result instead of reporting it.
        List<Passenger> people = BaseApplication.poster.getEventPassenger(eventId);
        if (!isCancelled()) {
            // A null answer becomes an empty list, so subclasses never receive null.
            onResult(people != null ? people : new ArrayList<Passenger>());
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
