/*
 * Shows recommended events in a list tab and falls back to all events. showEvents(EventBuffer)
 * takes the buffer's recommended events. When there are none, it submits a GetAllEventsRunnable on
 * a cached thread pool, and this fragment, as its listener, receives the result through
 * showAllEventResult. Both paths end in the private showEvents(List), which updates the adapter
 * and then posts the scroll and empty-view update to the UI thread. Both entry points check
 * isAdded, so the activity is not touched once the fragment is detached.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetAllEventsRunnable;
import org.brirelia.model.Model;

public class RecommendEventList extends HomeEventListFragment implements GetAllEventsRunnable.OnMainThreadShowAllEventResultListener {

    private List<Event> eventList;

    public static RecommendEventList newInstance() {
        return new RecommendEventList();
    }

    public static RecommendEventList newInstance(Bundle bndl) {
        RecommendEventList fragment = new RecommendEventList();
        fragment.setArguments(bndl);
        return fragment;
    }

    @Override
    protected List<Event> getCashedEvents() {
        return eventList == null ? new ArrayList<>() : eventList;
    }

    /**
     * A null or empty recommended list starts the background fetch but is still shown at once.
     * With an empty list, the empty view reads the loading text while the swipe container is
     * refreshing, and no_results otherwise; with null, it reads no_results. showAllEventResult
     * later replaces this with the full list.
     */
    @Override
    public void showEvents(EventBuffer events) {
        if (isAdded()) {
            eventList = events.getRecommendedEvents();
            if (eventList == null || eventList.size() == 0) {
                ExecutorService service = ExecutorServiceUtil.getCachedThreadPoolService();
                service.submit(new GetAllEventsRunnable(this, getHelper()));
            }
            showEvents(eventList);
        }
    }

    /**
     * Has three states: an empty list while the swipe container is refreshing shows the loading
     * text, an empty list otherwise shows no_results, and a non-empty list hides the empty view.
     * It is called only from the posted runnable, where eventList has just been set non-null.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (eventList.size() == 0 && swipeContainer.isRefreshing()) {
                emptyView.setText(getResources().getString(R.string.event_is_loading));
            } else if (eventList.size() == 0) {
                emptyView.setText(getResources().getString(R.string.no_results));
            } else {
                emptyView.setVisibility(View.GONE);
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
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Callback from GetAllEventsRunnable; the full event list goes through the same display path
     * as the recommended events.
     */
    @Override
    public void showAllEventResult(List<Event> eventList) {
        showEvents(eventList);
    }

    /**
     * With both an adapter and a list, the list is kept and shown, then the view scrolls to the
     * adapter's first current-date position; without either, only the no_results text is set. The
     * view work is wrapped in runOnUiThread so it runs on the UI thread whichever thread calls
     * this.
     */
    private void showEvents(List<Event> eventList) {
        if (adapter != null && eventList != null && isAdded()) {
            this.eventList = eventList;
            adapter.updateAll(eventList);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        } else if (isAdded() && emptyView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(getResources().getString(R.string.no_results));
                }
            });
        }
    }
}
