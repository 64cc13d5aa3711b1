/*
 * Callback that hands an Event to the implementer so it can open it.
 */
package org.brirelia.activities.event.fragment.interfaces;

import org.brirelia.activities.event.fragment.entity.Event;

public interface OpenEventListener {
	void openEvent(Event event);
}
