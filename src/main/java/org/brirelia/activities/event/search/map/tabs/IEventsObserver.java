/*
 * Lets a list tab ask its owner to reload the last visible region.
 */
package org.brirelia.activities.event.search.map.tabs;

public interface IEventsObserver {
    void updateLastVisibleRegion();
}
