/*
 * Shows the user's taxi ride history in a list that can be pulled to refresh. Rows whose is_save
 * column is 0 are read from the local ORMLite database on a single-thread executor, sorted, and
 * then posted to the adapter on the main thread. When the device is online, the server list is
 * fetched with Volley and handed to TaxiHistoryRunnable on the same executor. Deleting a ride sets
 * its is_save flag to 1 and removes it from the adapter; refreshing a ride resets its status and
 * time and opens OrderTaxiActivity with it. While started, the fragment listens on EventBus and
 * reloads from the database on each TaxiRideStatus event.
 */
package org.brirelia.taxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ComparisonChain;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.TaxiHistoryListAdapter;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.runnable.TaxiHistoryRunnable;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TimeUtil;

public class TaxiHistoryFragment extends Fragment implements TaxiHistoryListAdapter.OnRideDeleteListener,
        TaxiHistoryListAdapter.OnRideRefreshListener {

    public static final String FRAGMENT_TAG = TaxiHistoryFragment.class.getSimpleName();

    /**
     * One adapter instance is filled by the database load and by TaxiHistoryRunnable, and it is
     * shrunk by onDeleteClick.
     */
    private TaxiHistoryListAdapter mAdapter;

    private FragmentActivity activity;

    /**
     * Replaced on each database load. It is written on the executor thread and read on the main
     * thread by the runnable posted afterwards.
     */
    private ArrayList<TaxiRide> mRows;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Handler uiHandler;

    /**
     * A single worker runs database reads and server-response processing one at a time, in the
     * order they were submitted.
     */
    private ExecutorService es;

    private RequestQueue queue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setUpTitle();
        queue = RequestQueueUtil.getQueue(activity);
        mAdapter = new TaxiHistoryListAdapter(activity, this, this);
        // With notify-on-change on, each clear and addAll on the adapter refreshes the ListView at
        // once.
        mAdapter.setNotifyOnChange(true);
        uiHandler = new Handler(Looper.getMainLooper());
        es = Executors.newSingleThreadExecutor();
        // Local rows are shown first; the network reply, when online, later replaces them through
        // the same single-thread executor, so a slower database read cannot overwrite it.
        getHistoryFromDB();
        if (OnlineUtil.isOnline(activity)) {
            TaxiRequestHelper.doGetAllUserTaxiRequest(taxiGetAllGroupSuccessListener, taxiErrorListener, queue);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_taxi_history, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.history_refresh_layout);
        ListView historyListView = (ListView) view.findViewById(R.id.my_taxi_history_list);
        historyListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is a field initialiser, so it already exists here even though it is
        // declared further down.
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onEventMainThread only runs between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull only refetches from the server. The SwipeRefreshLayout is passed to
            // TaxiHistoryRunnable along with the response.
            TaxiRequestHelper.doGetAllUserTaxiRequest(taxiGetAllGroupSuccessListener, taxiErrorListener, queue);
        }
    };

    private Response.Listener<JSONObject> taxiGetAllGroupSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(TaxiHistoryFragment.class.getSimpleName(), "response : " + response);

            setGroupsToAdapter(response);
        }
    };

    private void setGroupsToAdapter(JSONObject response) {
        Log.e(TaxiHistoryFragment.class.getSimpleName(), "response : " + response.toString());

        // The response is queued behind any database load still pending on the executor.
        es.submit(new TaxiHistoryRunnable(activity, response, uiHandler, mAdapter, mSwipeRefreshLayout));
    }

    private Response.ErrorListener taxiErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // Only failures that carry a response body are handled; others end here without a
                // message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    // The body is decoded with the platform default charset.
                    String json = new String(error.networkResponse.data);
                    Log.e(TaxiHistoryFragment.class.getSimpleName(), "error : " + Arrays.toString(error.networkResponse.data));

                    JSONObject jo = new JSONObject(json);
                    // The "error" value is turned to text and parsed again, so it can be either a
                    // nested object or JSON stored as a string.
                    JSONObject errorJSON = new JSONObject(jo.getString("error"));

                    // Only these four status codes show the server's "comment". A missing key
                    // throws a JSONException, which is caught below.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            makeErrorMessageToast(errorJSON.getString("comment"));
                            break;
                        case 403:
                            makeErrorMessageToast(errorJSON.getString("comment"));
                            break;
                        case 404:
                            makeErrorMessageToast(errorJSON.getString("comment"));
                            break;
                        case 406:
                            makeErrorMessageToast(errorJSON.getString("comment"));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void makeErrorMessageToast(String massage) {
        Toast.makeText(activity, massage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRideDelete(TaxiRide taxiRide) {
        onDeleteClick(taxiRide);
    }

    @Override
    public void onRideRefresh(TaxiRide taxiRide) {
        // Status 1 is the value byState puts first. The time is stamped with the current moment
        // before the order screen opens.
        taxiRide.setStatus((short) 1);
        taxiRide.setTime(TimeUtil.setCurrentTime());
        refreshRide(taxiRide);
    }

    private void setUpTitle() {
        if (activity instanceof MainTaxiActivity) {
            ActionBar actionBar = ((MainTaxiActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.history_apper);
            }
        }
    }

    // Rides with status 1 come first
    Comparator byState = new Comparator<TaxiRide>() {

        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            int result = 0;
            // When both rides have status 1, or neither does, the result stays 0 and the order is
            // left to byTime.
            if (lhs.getStatus() == 1 && rhs.getStatus() != 1) {
                result = -1;
            } else if (lhs.getStatus() != 1 && rhs.getStatus() == 1) {
                result = 1;
            }
            return result;
        }
    };

    // Newest rides first
    Comparator byTime = new Comparator<TaxiRide>() {

        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            int result = 0;
            // A larger time sorts earlier: times 500 and 100 give -1, so the 500 ride comes first.
            if (lhs.getTime() > rhs.getTime()) {
                result = -1;
            } else if (lhs.getTime() < rhs.getTime()) {
                result = 1;
            }
            return result;
        }
    };

    private void getHistoryFromDB() {
        es.submit(new Runnable() {

            @Override
            public void run() {
                // The helper is taken for each load and released after the try, so it is released
                // even when the query throws.
                DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
                try {
                    Dao<TaxiRide, Long> rideDao = helper.getTaxiRideDao();
                    QueryBuilder<TaxiRide, Long> qb = rideDao.queryBuilder();
                    Where<TaxiRide, Long> where = qb.where();
                    where.eq("is_save", 0);
                    // The cast assumes the DAO returns an ArrayList.
                    mRows = (ArrayList<TaxiRide>) where.query();
                    try {
                        // A sort failure is only logged, and the rows are still posted below. On a
                        // SQLException, mRows keeps its previous value.
                        Collections.sort(mRows, getComparatorDesc());
                    } catch (IllegalArgumentException e) {
                        Log.e(TaxiHistoryFragment.class.getSimpleName(), e.toString());
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                OpenHelperManager.releaseHelper();
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Clearing first makes this a full replacement of the list contents
                            // rather than an append.
                            mAdapter.clear();
                            mAdapter.addAll(mRows);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    public void onDeleteClick(TaxiRide taxiRide) {
        // Runs synchronously on the caller's thread, unlike getHistoryFromDB, which uses the
        // executor.
        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> rideDao = helper.getTaxiRideDao();
            UpdateBuilder<TaxiRide, Long> ub = rideDao.updateBuilder();
            Where<TaxiRide, Long> where = ub.where();
            where.eq("id", taxiRide.getId());
            // This is a soft delete: the row stays in the table and is only flagged.
            ub.updateColumnValue("is_save", 1);
            ub.update();
            // The ride leaves the adapter only after the update succeeds; on a SQLException the
            // list is unchanged.
            mAdapter.deleteRide(taxiRide);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        OpenHelperManager.releaseHelper();
    }

    public void refreshRide(TaxiRide taxiRide) {
        Intent intent = new Intent(activity, OrderTaxiActivity.class);
        intent.putExtra("TAXI RIDE", taxiRide);
        startActivity(intent);
        // startActivity returns before the new activity is created, so the holder is set by the
        // time it runs. BoardTaxiFragment.recreateBehavior reads the ride from this holder.
        TaxiRideHolder.setTaxiRide(taxiRide);
    }

    public void onEventMainThread(TaxiRideStatus status) {
        // Skips the reload when the fragment is no longer attached to an activity.
        if (isAdded()) {
            getHistoryFromDB();
        }
    }

    public Comparator<TaxiRide> getComparatorDesc() {
        return new Comparator<TaxiRide>() {
            @Override
            public int compare(TaxiRide p1, TaxiRide p2) {
                // Status decides first, and time only breaks ties. For example, a status-1 ride at
                // time 100 comes before a status-2 ride at time 500, while two status-1 rides at
                // 100 and 500 sort as 500 then 100.
                return ComparisonChain.start().compare(p1, p2, byState).compare(p1, p2, byTime).result();
            }
        };
    }

}
