/*
 * Reuses the page and tab handling of NotificationsFragment and adds only the four tabs and a
 * reload of the first list. The tabs are created after the superclass call, so the tab host that
 * call prepares is in place first. Each tab's tag is the index of its page.
 */
package org.brirelia.useractivity;

import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.usernotifications.NotificationsFragment;

/**
 * The drawer's "My activity" screen: the activity lists of NotificationsFragment (all, transport,
 * events, hotels) with a tab for each. The "all" list is read again whenever its tab is shown,
 * since the other tabs store what they download.
 */
public class MyActivitiesFragment extends NotificationsFragment {

    public static MyActivitiesFragment newInstance() {
        return new MyActivitiesFragment();
    }

    @Override
    protected void initialiseTabHost() {
        super.initialiseTabHost();
        // The tags are the page indexes, in the page order of NotificationsFragment.
        setupTab(new TextView(getActivity()), "0", getString(R.string.all));
        setupTab(new TextView(getActivity()), "1", getString(R.string.transport));
        setupTab(new TextView(getActivity()), "2", getString(R.string.events));
        setupTab(new TextView(getActivity()), "3", getString(R.string.hotels));
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Only page 0 is reloaded. Every other page is left to the handling in
        // NotificationsFragment.
        if (position == 0) {
            refreshAllList();
        }
    }
}
