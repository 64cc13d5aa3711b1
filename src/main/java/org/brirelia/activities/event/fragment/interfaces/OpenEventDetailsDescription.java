/*
 * No-argument callback that asks the implementer to open the event's detail description.
 */
package org.brirelia.activities.event.fragment.interfaces;

public interface OpenEventDetailsDescription {
	void openEventDetailsDescription();
}
