/*
 * Loads events with a GET MyEventRequest to EVENT_ALL while online, and otherwise from the
 * database through GetMyEventsFromDbRunnable on a pool thread. This happens on first view setup
 * and on every pull-to-refresh. Parsing of a server reply and the database load each get this
 * fragment as listener, and its showResult and showMyEventResult callbacks stop the spinner,
 * update the adapter, and scroll to the first current-date position on the UI thread. Any error
 * response that carries an HTTP response falls straight back to the stored events.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.api.MyEventRequest;
import org.brirelia.event.thread_utils.GetMyEventsFromDbRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

public class MyEventList extends HomeEventListFragment
        implements ParseEventResultRunnable.OnMainEventShowResultListener, GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener {

    /**
     * Has to be set through setTabChanger before a non-empty server result, because showResult
     * dereferences it without checking.
     */
    TabChanger tabChanger;


    public static MyEventList newInstance() {
        return new MyEventList();
    }

    public static MyEventList newInstance(Bundle bundle) {
        MyEventList myEventList = new MyEventList();
        myEventList.setArguments(bundle);
        return myEventList;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The base setup runs first so downloadEvents finds the adapter, swipe container and empty
        // view ready.
        super.initView(savedInstanceState);
        downloadEvents();
    }

    @Override
    protected List<Event> getCashedEvents() {
        // Returns null; the loaded events arrive through showMyEventResult.
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetMyEventsFromDbRunnable(this, getHelper()));
        return null;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
    }

    @Override
    public void onRefresh() {
        // Overrides the base refresh, so no observer call is made and the spinner keeps going
        // until removeRefresh.
        downloadEvents();
    }

    @Override
    public void updateEvents() {
        Log.v(HomeEventListFragment.class.getSimpleName(), "MyEventList send REQUEST ");
    }


    @Override
    public void showResult(List<Event> cursor) {
        // The spinner stops before the null check, so a null result still ends the refresh.
        removeRefresh();
        if (cursor != null) {
            if (!isAdded())
                return;
            // Only a non-empty result moves to tab 0. An empty list is still handed to updateAll.
            if(cursor.size()>0){
                tabChanger.setTab(0);
            }
            adapter.updateAll(cursor);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Queued after the removeRefresh runnable, so the spinner is off here and the
                    // empty view gets hidden.
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // The selected event is handed over in the event.proxy object instead of the Intent; the
        // activity is started with request code 101.
        eventProxy.setOpenEvent(adapter.getItem(position));
        Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
        startActivityForResult(intent, 101);
    }

    private void updateEmptyView() {
        if (this.emptyView == null || !isAdded()) {
            return;
        }
        if (swipeContainer.isRefreshing()) {
            emptyView.setText(getResources().getString(R.string.event_is_loading));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void downloadEvents() {
        // Right after initView the spinner is off, so the empty view is hidden. On a
        // pull-to-refresh the layout is refreshing, so the loading text is shown.
        updateEmptyView();
        try {
            // Offline, the stored events are read on a pool thread and no request is sent.
            if (OnlineUtil.isOnline(getActivity())) {
                JsonArrayRequest jsonArrayRequest = getJSONArrayRequest();
                RequestQueueUtil.addRequest(getActivity(), jsonArrayRequest);
            } else {
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetMyEventsFromDbRunnable(this, getHelper()));
            }
        } catch (InternalError e) {
            // A failure to build the request is logged, and no load follows.
            Log.e(BaseEventFragment.class.getSimpleName(), e.toString());
        }
    }


    private void removeRefresh() {
        // Skipped after detachment, when getActivity() returns null.
        if (!isAdded())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });

    }

    /**
     * @return MyEventRequest
     * @throws InternalError
     */
    private JsonArrayRequest getJSONArrayRequest() throws InternalError {
        // GET to EVENT_ALL with the same tag as MyEventInCompanyFragment, so queue operations by
        // tag affect both fragments' requests.
        return new MyEventRequest(RestUrls.EVENT_ALL, getResponseListener(), getErrorListener()) {
            @Override
            public int getMethod() {
                return Method.GET;
            }

            @Override
            public Object getTag() {
                return "EventsFragment.LoadEvents";
            }
        };

    }

    /**
     * @return get Listener for JsonArrayRequest
     */
    private Response.Listener<JSONArray> getResponseListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // The spinner is stopped as soon as parsing is submitted, not when it completes.
                ExecutorServiceUtil.getCachedThreadPoolService()
                        .submit(new ParseEventResultRunnable(MyEventList.this, getActivity(), jsonArray, true));
                removeRefresh();
            }
        };
    }

    /**
     * @return error Listener for JsonArrayRequest
     */
    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // An error that has an HTTP response falls back to the cached events.
                if (response != null) {
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventList.this, getHelper()));
                    return;
                }
                // Only errors without an HTTP response reach these checks. Network and server
                // failures load stored events, parse failures do not, and any other type does
                // nothing.
                if (error instanceof NetworkError) {
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventList.this, getHelper()));
                } else if (error instanceof ServerError) {
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventList.this, getHelper()));
                } else if (error instanceof ParseError) {
                    // No stored events are shown after a parse failure. The empty view is
                    // refreshed before the spinner is turned off.
                    clearMyEvents();
                    updateEmptyView();
                    removeRefresh();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventList.this, getHelper()));
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventList.this, getHelper()));
                }
            }
        };
    }

    private void clearMyEvents() {
        try {
            // An SQLException is printed and not passed on.
            QueryBuilder<Event, ?> builder = getHelper().getDao(Event.class).queryBuilder();
            builder.where().eq("is_my", true).query();
            builder.reset();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMyEventResult(Cursor cursor) {
    }

    @Override
    public void showMyEventResult(List<Event> cursor) {
        removeRefresh();
        // A null or empty list keeps what the adapter already shows and leaves the tab unchanged;
        // only the spinner is stopped.
        if (cursor != null && cursor.size() != 0) {
            if (!isAdded())
                return;
            adapter.updateAll(cursor);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        }
    }

    public void setTabChanger(TabChanger tabChanger) {
        this.tabChanger = tabChanger;
    }
}
