/*
 * Shows the "near" subset of events in a list tab built on HomeEventListFragment. showEvents takes
 * an EventBuffer, keeps its near events and hands them to the shared adapter, and getCashedEvents
 * returns that kept list to the base class. When an item is tapped, its event is placed in the
 * EventProxy registered in Model, and then the details screen opens.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

public class NearEventList extends HomeEventListFragment {
    private List<Event> eventList;

    public static NearEventList newInstance() {
        return new NearEventList();
    }

    public static NearEventList newInstance(Bundle bndl) {
        NearEventList fragment = new NearEventList();
        fragment.setArguments(bndl);
        return fragment;
    }

    /**
     * Returns an empty list until showEvents has run, so callers always get a non-null list.
     */
    @Override
    protected List<Event> getCashedEvents() {
        return eventList == null ? new ArrayList<>() : eventList;
    }

    /**
     * The adapter may still be null if the list view isn't created yet; the list is kept anyway,
     * so getCashedEvents can hand it over later.
     */
    @Override
    public void showEvents(EventBuffer events) {
        eventList = events.getNearEvents();
        if (adapter != null) {
            adapter.updateAll(eventList);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            if (eventList.size() == 0) {
                emptyView.setText(getResources().getString(R.string.no_results));
            } else {
                emptyView.setText(getResources().getString(R.string.event_is_loading));
            }
        }
    }

    /**
     * Sends no request here; this override only logs.
     */
    @Override
    public void updateEvents() {
        Log.v("HomeEventListFragment", "NearEventList send REQUEST ");
    }

    /**
     * The chosen event travels through the shared proxy, since the Intent carries no extras; 101
     * is the request code that any result comes back with.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }
}
