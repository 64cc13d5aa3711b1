/*
 * Lists the locations of the currently open event from the local database in a vertical
 * RecyclerView. The adapter is made once in onCreate and bound to each new list view. The rows are
 * queried synchronously each time the view is created.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.adapter.EventLocationAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class EventLocationListFragment extends Fragment {
    public static final String FRAGMENT_TAG = EventLocationListFragment.class.getSimpleName();
    public RecyclerView mRecyclerView;
    public EventLocationAdapter mLocationAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationAdapter = new EventLocationAdapter(getActivity());

        // Row clicks go to the host activity only if it implements the adapter's item-click
        // interface; otherwise no click handler is set.
        if (getActivity() instanceof EventLocationAdapter.OnItemClick) {
            mLocationAdapter.setOnItemClick((EventLocationAdapter.OnItemClick)getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLocationAdapter);

        downloadFromDb();
        return  view;
    }

    /**
     * Selects the EventLocation rows whose event_id column equals the open event's eventId. With
     * no open event, or on a SQLException, which is only logged, the adapter keeps the list it
     * already had.
     */
    private void downloadFromDb() {
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();

        if (event != null) {
            try {
                Dao dao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                        .getDao(EventLocation.class);
                List eventLocationList = dao
                        .queryBuilder().where()
                        .eq("event_id", event.getEventId()).query();

                mLocationAdapter.setEventLocationList(eventLocationList);
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }
    }
}
