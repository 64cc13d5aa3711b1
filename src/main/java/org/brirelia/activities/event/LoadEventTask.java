/*
 * run checks cancellation before the request, after a failure and after a success, so a cancelled
 * task neither touches the proxy nor calls back. Otherwise the fetched list is stored in the
 * EventProxy first and only then passed to onResult, so a receiver already finds the proxy
 * updated.
 */
package org.brirelia.activities.event;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.model.Task;

/**
 * Loads the user's planned, friends' and recommended events from the server into the event proxy
 * (where EventProxy.getEventListByType reads them) and hands the list to onResult on the worker
 * thread. Nothing is delivered once the task is cancelled.
 */
public abstract class LoadEventTask extends Task<List<Event>> {

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        List<Event> events;
        try {
            events = BaseApplication.poster.getAllPlannedEvents();
        } catch (RuntimeException e) {
            if (!isCancelled()) {
                onError(e);
            }
            return;
        }
        if (isCancelled()) {
            return;
        }
        EventProxy proxy = (EventProxy) Model.instance().getProxy(EventProxy.NAME);
        // The list is stored exactly as returned, null included; no empty list is put in its
        // place.
        proxy.setAllEventList(events);
        onResult(events);
    }
}
