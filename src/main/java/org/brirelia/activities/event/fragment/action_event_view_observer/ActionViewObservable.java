/*
 * Collects action views and pushes each new badge count to all of them, replaying stored counts to
 * views that join late.
 */
package org.brirelia.activities.event.fragment.action_event_view_observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands badge counts of the event screen's actions to the action views. Each count is kept under
 * its action label, so a view that registers after the count arrived still gets it.
 */
public class ActionViewObservable {

    private final List<ActionViewObserver> mObservers = new ArrayList<>();
    /**
     * Insertion-ordered, so the replay follows the order in which labels first arrived; a newer
     * count for a label replaces the old value in place.
     */
    private final Map<String, Integer> mLastCounts = new LinkedHashMap<>();

    /**
     * A view already registered is not added twice; the counts known so far are passed to it.
     */
    public synchronized void addObserver(ActionViewObserver observer) {
        if (observer == null) {
            return;
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        // The replay runs even for a view already registered, so adding it again refreshes it.
        for (Map.Entry<String, Integer> entry : mLastCounts.entrySet()) {
            observer.update(entry.getValue(), entry.getKey());
        }
    }

    /**
     * @param count    number shown on the action's badge; -2 shows the badge without a number,
     *                 0 and other negative values hide it
     * @param tabLabel title of the action the count belongs to
     */
    public synchronized void notifyObservers(int count, String tabLabel) {
        mLastCounts.put(tabLabel, count);
        // Iterates over a copy, so an observer that registers another one from update does not
        // break the loop.
        for (ActionViewObserver observer : new ArrayList<>(mObservers)) {
            observer.update(count, tabLabel);
        }
    }
}
