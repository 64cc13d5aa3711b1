/*
 * Test helper that finds the company-events tab inside the main screen, finds the row whose event
 * has a given name, forces the list to lay that row out and clicks it. It returns the activity the
 * click started. The tab is reached by walking fragments: the main content fragment, then its tab
 * container, then the container's pages.
 */
package org.brirelia.activities.event.search.map.tabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.brirelia.R;
import org.brirelia.base.activities.MainActivity;
import org.robolectric.RuntimeEnvironment;

/** What a user does on the main screen's list of the company's events, for the tests: tap an event. */
public final class EventRows {

    private EventRows() {
    }

    /** Taps the event with that name in the company's events tab; returns the Intent the tap starts. */
    public static Intent tap(MainActivity main, String name) {
        CompanyEventFragment tab = companyTab(main);
        // Stays -1 unless a name matches; when several events share the name, the loop keeps the
        // last index.
        int position = -1;
        for (int i = 0; i < tab.adapter.getItemCount(); i++) {
            if (name.equals(tab.adapter.getItem(i).getName())) {
                position = i;
            }
        }
        assertTrue(name + " listed", position >= 0);
        // Scroll, then measure and lay out at the window's size, so the RecyclerView binds a
        // holder for the position; without a layout pass findViewHolderForAdapterPosition would
        // find none.
        tab.listView.scrollToPosition(position);
        View decor = main.getWindow().getDecorView();
        tab.listView.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        tab.listView.layout(0, 0, tab.listView.getMeasuredWidth(), tab.listView.getMeasuredHeight());
        tab.listView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.event_item).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Throws AssertionError rather than returning null when no page of the tab container is a
     * CompanyEventFragment.
     */
    private static CompanyEventFragment companyTab(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragments_content);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseTabEventsFragment) {
                for (Fragment page : child.getChildFragmentManager().getFragments()) {
                    if (page instanceof CompanyEventFragment) {
                        return (CompanyEventFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no tab of the company's events");
    }
}
