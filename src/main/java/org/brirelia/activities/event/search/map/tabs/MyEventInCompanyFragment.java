/*
 * Shows events from a POSTed CompanyRequest that carries the R.array.company_id strings. The
 * request is sent on first setup and on every pull-to-refresh while online; when offline, events
 * are loaded from the database through GetMyEventsFromDbRunnable on a pool thread instead. The
 * parse runnable and the database runnable are both handed this fragment as listener, and its
 * showResult and showMyEventResult callbacks stop the spinner, fill the shared adapter, and on the
 * UI thread scroll to the adapter's first current-date position. Request failures are sorted by
 * Volley error type, and most of them fall back to the database load.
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
import org.brirelia.activities.event.search.map.api.CompanyRequest;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.GetMyEventsFromDbRunnable;
import org.brirelia.event.thread_utils.ParseEventResultRunnable;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

public class MyEventInCompanyFragment extends HomeEventListFragment
        implements ParseEventResultRunnable.OnMainEventShowResultListener, GetMyEventsFromDbRunnable.OnMainThreadShowMyEventResultListener {

    /**
     * Must be set through setTabChanger before a non-empty server result arrives, because
     * showResult calls it without a null check.
     */
    TabChanger tabChanger;


    public static MyEventInCompanyFragment newInstance() {
        return new MyEventInCompanyFragment();
    }

    public static MyEventInCompanyFragment newInstance(Bundle bundle) {
        MyEventInCompanyFragment myEventList = new MyEventInCompanyFragment();
        myEventList.setArguments(bundle);
        return myEventList;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // super runs first so the adapter, swipe container and empty view exist before
        // downloadEvents touches them.
        super.initView(savedInstanceState);
        downloadEvents();
    }

    @Override
    protected List<Event> getCashedEvents() {
        // Returns null; the events come back later through showMyEventResult.
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetMyEventsFromDbRunnable(this, getHelper()));
        return null;
    }

    @Override
    public void showEvents(EventBuffer eventBuffer) {
    }

    @Override
    public void onRefresh() {
        // Replaces the base refresh, so the events observer is not asked and the spinner keeps
        // turning until removeRefresh runs.
        downloadEvents();
    }

    @Override
    public void updateEvents() {
        Log.v(HomeEventListFragment.class.getSimpleName(), "MyEventList send REQUEST ");
    }


    @Override
    public void showResult(List<Event> cursor) {
        // The spinner is stopped first, even when the list is null.
        removeRefresh();
        if (cursor != null) {
            if (!isAdded())
                return;
            // A non-empty result switches to tab 0. An empty one is still passed to updateAll.
            if(cursor.size()>0) {
                tabChanger.setTab(0);
            }
            adapter.updateAll(cursor);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs after the removeRefresh runnable posted just before it, so the spinner
                    // is already off and updateEmptyView hides the empty view.
                    listView.scrollToPosition(adapter.getFirstCurrentDatePosition());
                    updateEmptyView();
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        // The clicked event reaches EventDetailsActivity through the shared event.proxy object
        // rather than the Intent; 101 is the request code for the result.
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
        // On first load the base initView has just stopped the spinner, so this hides the empty
        // view. During a pull-to-refresh the layout is still refreshing, so it shows the loading
        // text instead.
        updateEmptyView();
        try {
            // When offline, no request is built and stored events are loaded on a pool thread.
            if (OnlineUtil.isOnline(getActivity())) {
                JsonArrayRequest jsonArrayRequest = getJSONArrayRequest();
                RequestQueueUtil.addRequest(getActivity(), jsonArrayRequest);
            } else {
                ExecutorServiceUtil.getCachedThreadPoolService().submit(new GetMyEventsFromDbRunnable(this, getHelper()));
            }
        } catch (InternalError e) {
            // An InternalError while building the request is logged, and nothing is loaded.
            Log.e(BaseEventFragment.class.getSimpleName(), e.toString());
        }
    }


    private void removeRefresh() {
        // getActivity() is null once the fragment is detached, so the UI-thread post is skipped
        // then.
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
     * @return CompanyRequest
     * @throws InternalError
     */
    private JsonArrayRequest getJSONArrayRequest() throws InternalError {
        // The tag is the same one MyEventList uses, so tag-based operations on the request queue
        // match requests from both fragments.
        return new CompanyRequest(RestUrls.EVENT_ALL, getResources().getStringArray(R.array.company_id), true, getResponseListener(), getErrorListener()) {
            @Override
            public int getMethod() {
                return Method.POST;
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
                // Parsing runs on a pool thread, and the spinner is stopped right after
                // submitting, before parsing finishes.
                ExecutorServiceUtil.getCachedThreadPoolService()
                        .submit(new ParseEventResultRunnable(MyEventInCompanyFragment.this, getActivity(), jsonArray, true));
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
                // Errors other than ServerError that carry an HTTP response are ignored entirely:
                // no fallback is used and the spinner keeps running.
                if (response != null && !(error instanceof ServerError)) {
                    return;
                }
                // Errors that reach here have no HTTP response or are a ServerError. Network and
                // server failures load stored events, and error types that match no branch do
                // nothing.
                if (error instanceof NetworkError) {
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventInCompanyFragment.this, getHelper()));
                } else if (error instanceof ServerError) {
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventInCompanyFragment.this, getHelper()));
                } else if (error instanceof ParseError) {
                    // A parse failure loads no stored events. The empty view is updated while the
                    // spinner may still be on, and then the spinner is stopped.
                    clearMyEvents();
                    updateEmptyView();
                    removeRefresh();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventInCompanyFragment.this, getHelper()));
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getContext(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                    ExecutorServiceUtil.getCachedThreadPoolService()
                            .submit(new GetMyEventsFromDbRunnable(MyEventInCompanyFragment.this, getHelper()));
                }
            }
        };
    }

    private void clearMyEvents() {
        try {
            // Any SQLException is printed and swallowed, so the error handler carries on.
            QueryBuilder<Event, ?> builder = getHelper().getDao(Event.class).queryBuilder();
            builder.where().eq("is_my", true).query();
            builder.where().eq("company_id", "3456").query();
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
        // Unlike showResult, a null or empty list leaves the current contents and the tab alone,
        // and only the spinner is stopped.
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
