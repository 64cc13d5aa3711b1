/*
 * Callback contract for views that take a count and a tab label.
 */
package org.brirelia.activities.event.fragment.action_event_view_observer;

public interface ActionViewObserver {
	void update(int count, String tabLabel);
}
