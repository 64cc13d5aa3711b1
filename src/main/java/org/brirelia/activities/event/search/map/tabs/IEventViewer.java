/*
 * Callbacks for list tabs: show a buffer of events, or reload them.
 */
package org.brirelia.activities.event.search.map.tabs;

import org.brirelia.activities.event.async.query.EventBuffer;

public interface IEventViewer {
    void showEvents(EventBuffer eventBuffer);
    void updateEvents();
}
