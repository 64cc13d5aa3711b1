/*
 * No-argument callback that an implementer uses to handle a refresh request.
 */
package org.brirelia.activities.event.fragment.interfaces;

public interface OnRefreshFragment {
	void onRefresh();
}
