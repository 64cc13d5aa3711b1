/*
 * Gives event screens two shared services on top of the database-backed core fragment. getEvent
 * reloads an event through the inherited helper and chooses the column by which id the event has.
 * setCurrent finds the tab screen that owns this page, trying parent fragments, then the activity,
 * then the activity's other fragments, and switches its tab.
 */
package org.brirelia.activities.event.fragment;

import android.support.v4.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventChangeTabListener;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.utils.L;

/**
 * Base of the event screens: the shared core fragment with its database helper (getHelper), a
 * lookup of the stored copy of an event and a way to switch the tab of the tab screen showing
 * this page.
 */
public abstract class BaseFragment extends BaseDBFragment {

    /**
     * Returns the newest stored row of the given event, looked up by its backend id (or by its row
     * id when the backend id is 0), so a screen that is rebuilt shows what was saved since. Falls
     * back to the given event when nothing is stored.
     */
    protected Event getEvent(Event event) {
        // A null event is passed straight back without touching the database.
        if (event == null) {
            return null;
        }
        // Example: an event with backend id 42 is looked up by EVENT_ID 42, and one with backend
        // id 0 and row id 7 by Event.ID 7. One with neither id still runs a query for EVENT_ID 0.
        long eventId = event.getEventId();
        String column = EventDbContract.EVENT_ID;
        if (eventId == 0 && event.getId() != null) {
            eventId = event.getId();
            column = Event.ID;
        }
        try {
            Dao<Event, Long> dao = getHelper().getDao(Event.class);
            QueryBuilder<Event, Long> builder = dao.queryBuilder();
            // Sorting by row id in descending order makes queryForFirst return the highest row id
            // when several rows match.
            builder.orderBy(Event.ID, false).where().eq(column, eventId);
            Event stored = builder.queryForFirst();
            if (stored != null) {
                return stored;
            }
        } catch (SQLException e) {
            // A failed query is only logged, and the caller then gets back the event it passed in.
            L.e(e.toString());
        }
        return event;
    }

    /**
     * Asks the tab screen this page belongs to to show the tab with the given index. The tab
     * screen is the nearest parent fragment, the activity, or a fragment of the activity that
     * implements EventChangeTabListener; without one nothing happens.
     */
    protected void setCurrent(int index) {
        EventChangeTabListener tabListener = findTabListener();
        if (tabListener != null) {
            tabListener.setCurrentVisibleTab(index);
        }
    }

    private EventChangeTabListener findTabListener() {
        // Walks from the nearest ancestor outward, so in nested tab screens the innermost one that
        // implements the listener is used.
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof EventChangeTabListener) {
                return (EventChangeTabListener) parent;
            }
        }
        if (getActivity() == null) {
            return null;
        }
        if (getActivity() instanceof EventChangeTabListener) {
            return (EventChangeTabListener) getActivity();
        }
        // Tab screens that page with the activity's fragment manager are siblings of their pages.
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // The page itself is skipped even if it implements the listener, null entries fail
                // instanceof, and fragments that are no longer added are passed over. The first
                // match in the manager's list wins.
                if (fragment != this && fragment instanceof EventChangeTabListener && fragment.isAdded()) {
                    return (EventChangeTabListener) fragment;
                }
            }
        }
        return null;
    }
}
