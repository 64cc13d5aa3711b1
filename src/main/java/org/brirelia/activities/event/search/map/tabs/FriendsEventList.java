/*
 * Holds the friends' events taken from each EventBuffer and shows them in the inherited list. The
 * empty-view text switches between "no results" and "loading" based on the number of events held.
 * A tapped item is stored in the shared event proxy, and then the details screen opens.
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

public class FriendsEventList extends HomeEventListFragment{
    /**
     * The last friends' list received; null until showEvents runs.
     */
    private List<Event> eventList;

    public static FriendsEventList newInstance() {
        return new FriendsEventList();
    }

    public static FriendsEventList newInstance(Bundle bndl) {
        FriendsEventList friendsEventList = new FriendsEventList();
        friendsEventList.setArguments(bndl);
        return friendsEventList;
    }

    @Override
    protected List<Event> getCashedEvents() {

        // Before the first buffer arrives an empty list is returned, so callers never receive null
        // from here.
        return eventList == null ? new ArrayList<Event>() : eventList;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
        // The list is kept even when the adapter does not exist yet, so getCashedEvents can supply
        // it later.
        eventList = eventBuffer.getFriendsEvents();

        if (adapter != null) {
            adapter.updateAll(eventList);
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // An empty list shows "no results"; any events at all switch the text to the loading
            // message.
            if (eventList.size() == 0) {
                emptyView.setText(getResources().getString(R.string.no_results));
            } else {
                emptyView.setText(getResources().getString(R.string.event_is_loading));
            }
        }
    }

    @Override
    public void updateEvents() {
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // The tapped event is stored under "event.proxy" for the details screen to read; 101 is
        // the request code.
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }
}
