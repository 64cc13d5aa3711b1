/*
 * Lists the QR-scanned users held in the local database and refreshes them from the server.
 * onCreate makes the adapter and queues a scan request. On success, the JSON array goes with the
 * open event's id to SaveDataToDbRunnable on a cached thread pool, which calls onRefresh.
 * onRefresh re-reads every QrUser row on the UI thread and hands it to the adapter. onCreateView
 * shows the rows already stored at once. A click on a user publishes that user's id and the value
 * 1007 through the application's observable.
 */
package org.brirelia.activities.meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.event.api.EventScanQrArrayRequest;
import org.brirelia.activities.event.entity.QrUser;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.utils.SaveDataToDbRunnable;
import org.brirelia.activities.meeting.adapter.FromQrMeetingAdapter;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class FromQrMeetingFragment extends Fragment implements OnRefreshFragment, FromQrMeetingAdapter.OnItemClick {
    private FromQrMeetingAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists, so initList in onCreateView and later refreshes always
        // have an adapter to fill.
        mAdapter = new FromQrMeetingAdapter(getActivity());
        mAdapter.setOnItemClick(this);
        EventScanQrArrayRequest request = new EventScanQrArrayRequest(getSuccessQrScanListener(),
                getErrorListener());
        // Queued once per fragment creation; recreating the view alone does not fetch again.
        RequestQueueUtil.addRequest(getActivity(), request);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_from_qr_meeting, container, false);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        initList();
        return recyclerView;
    }

    private Response.Listener<JSONArray> getSuccessQrScanListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                EventProxy eventProxy = EventProxyUtil.getEventProxy();
                Event event = eventProxy.getOpenEvent();
                // With no open event the response is dropped: nothing is saved and the list is not
                // refreshed.
                if(event != null) {
                    SaveDataToDbRunnable runnable = new SaveDataToDbRunnable(response, getActivity(), event.getEventId());
                    runnable.setOnRefreshFragment(FromQrMeetingFragment.this);
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the fragment is detached getActivity is unusable, so the error is then
                // ignored entirely.
                if(isAdded()) {
                    if (error != null && error.getMessage() != null) {
                        L.d(error.getMessage());
                        // Only host-name resolution failures become a no-internet toast; every
                        // other error is just logged.
                        if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // SaveDataToDbRunnable calls this on its pool thread; the list changes on the UI thread.
        if (getActivity() != null) {
            // A detached fragment has no activity to post to, so the refresh is skipped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initList();
                }
            });
        }
    }

    private void initList() {
        try {
            // A query builder with no conditions returns every stored QrUser, not just those of
            // the open event.
            List<QrUser> userList = OpenHelperManager.getHelper(getActivity(),
                    DatabaseHelper.class).getDao(QrUser.class).queryBuilder().query();
            if(mAdapter != null) {
                mAdapter.setUserList(userList);
            }
        } catch (SQLException e) {
            // On a database error the adapter keeps whatever list it had.
            L.e(e.toString());
        }
    }

    @Override
    public void itemClick(QrUser user) {
        // The id is stored before setValue so it is already in place when the value changes.
        getApp().getObservable().setUserId(String.valueOf(user.getUserId()));
        getApp().getObservable().setValue(1007);
    }

    private BaseApplication getApp() {
        // Relies on the application object being a BaseApplication.
        return (BaseApplication)getActivity().getApplicationContext();
    }
}
