/*
 * Callback that lets an implementer switch to the tab given by an int.
 */
package org.brirelia.activities.event.fragment.interfaces;

public interface EventChangeTabListener {
	void setCurrentVisibleTab(int visibleTab);
}
