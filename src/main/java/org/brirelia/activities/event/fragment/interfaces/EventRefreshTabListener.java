/*
 * No-argument callback that asks the implementer to refresh a tab.
 */
package org.brirelia.activities.event.fragment.interfaces;

public interface EventRefreshTabListener {
	void refreshTab();
}
