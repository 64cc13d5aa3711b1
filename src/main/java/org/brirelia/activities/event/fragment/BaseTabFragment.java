/*
 * Extends the shared tab fragment with one helper that paints the tab strip a solid colour.
 */
package org.brirelia.activities.event.fragment;

/**
 * Base of the tab screens of the event area: the shared core tab fragment, whose tab strip can
 * also be given a plain background colour.
 */
public abstract class BaseTabFragment extends org.brirelia.core.BaseTabFragment {

    /**
     * Replaces the tab strip's drawable background with the given colour. Call it after
     * super.onViewCreated, which creates the tab host.
     */
    protected void setBackgroundColor(int color) {
        // Before the tab host exists the call does nothing, and the colour is not kept for later.
        if (mTabHost != null) {
            mTabHost.setBackgroundColor(color);
        }
    }
}
