/*
 * Lists the events of the company configured for the app flavor. If the device is online it
 * fetches them with a Volley request and parses the reply on a background pool. If it is offline,
 * or the request fails, it loads the events from the local database helper. Results come back
 * through the listener callbacks showResult and showMyEventResult. Each of these stops the
 * swipe-refresh spinner, replaces the adapter contents, and on the UI thread scrolls to the first
 * entry for the current date. The two entry points for a load are the first view setup and
 * pull-to-refresh.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.api.CompanyRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetAllEventsRunnable;
import org.brirelia.event.thread_utils.GetCompanyEventRunnable;
import org.brirelia.event.thread_utils.GetMyEventsFromDbRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.AppContract;
import org.brirelia.web.params.RestUrls;

public class CompanyEventFragment extends HomeEventListFragment implements ParseEventResultRunnable.OnMainEventShowResultListener,
        GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener {

    public static CompanyEventFragment newInstance() {
        return new CompanyEventFragment();
    }

    public static CompanyEventFragment newInstance(Bundle bundle) {
        CompanyEventFragment myCompanyEvent = new CompanyEventFragment();
        myCompanyEvent.setArguments(bundle);
        return myCompanyEvent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Starts the first load as soon as the base view is ready.
        downloadEvents();
    }


    @Override
    protected List<Event> getCashedEvents() {
        // Returns null right away. The events are read on a pool thread and delivered later to
        // this fragment's listener callbacks.
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetAllEventsRunnable(this, getHelper()));
        return null;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same online-or-offline load as the first display.
        downloadEvents();
    }

    @Override
    public void updateEvents() {
        Log.v("HomeEventListFragment", "MyEventList send REQUEST ");

    }

    @Override
    public void showResult(List<Event> events) {
        // Stops the spinner before the null check, so an empty result still ends the refresh.
        removeRefresh();
        if (events == null) {
            return;
        }

        if (isAdded()) {
            // Replaces the adapter data on the calling thread; only the scroll and the empty-view
            // update are posted to the UI thread.
            adapter.updateAll(events);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped event is stored in the shared proxy under "event.proxy" so the details screen
        // can read it; 101 is the request code.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    private void updateEmptyView() {
        if (emptyView != null && isAdded()) {
            // While a refresh runs the empty view shows the loading text. Otherwise it is hidden,
            // even when the list is empty.
            if (swipeContainer.isRefreshing()) {
                emptyView.setText(getResources().getString(R.string.event_is_loading));
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void downloadEvents() {
        try {
            boolean isOnline = OnlineUtil.isOnline(getActivity());

            if (isOnline) {
                JsonArrayRequest request = getJSONArrayRequest();
                RequestQueueUtil.addRequest(getActivity(), request);
            } else {
                // Offline path: reads the events of the flavor's company id through the database
                // helper on a pool thread.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetCompanyEventRunnable(this,
                        AppContract.getOneAppFlavorCompanyId(getActivity()),
                        getHelper()));
            }
        } catch (InternalError mException) {
            Log.e(BaseEventFragment.class.getSimpleName(), mException.toString());
        }
    }

    private void removeRefresh() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    private JsonArrayRequest getJSONArrayRequest() throws InternalError {

        // Requests the events of the flavor's company id; the false argument is passed through
        // unchanged.
        return new CompanyRequest(RestUrls.EVENT_ALL,
                AppContract.getOneAppFlavorCompanyId(getActivity()),
                false,
                getResponseListener(),
                getErrorListener()) {

            @Override
            public Object getTag() {
                // A fixed tag marks every load from this screen the same way in the request queue.
                return "CompanyEventFragment.LoadEvents";
            }
        };
    }

    private Response.Listener<JSONArray> getResponseListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Parsing runs off the main thread, and the parsed list reaches showResult because
                // this fragment is passed as the listener.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(
                        new ParseEventResultRunnable(CompanyEventFragment.this,
                                CompanyEventFragment.this.getActivity(),
                                response,
                                false));

                // The spinner stops as soon as the reply arrives, while parsing may still be
                // running.
                removeRefresh();
            }
        };
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network error it falls back to the same database load that
                // getCashedEvents uses.
                ExecutorServiceUtil.getCachedThreadPoolService().submit(
                        new GetAllEventsRunnable(CompanyEventFragment.this, getHelper())
                );

                updateEmptyView();
                removeRefresh();
            }
        };
    }

    @Override
    public void showMyEventResult(Cursor cursor) {
        //stub
    }

    @Override
    public void showMyEventResult(final List<Event> eventList) {
        removeRefresh();
        // A null or empty list returns early, so the adapter keeps what it showed before; the
        // isAdded check below is already covered by this guard.
        if (eventList == null || eventList.size() == 0 || isAdded() == false) {
            return;
        }

        if (isAdded()) {
            adapter.updateAll(eventList);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        }
    }
}
