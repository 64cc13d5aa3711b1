/*
 * Provides the shared base for swipe-to-refresh event list tabs. It inflates the list layout,
 * sends a screen-open analytics hit, and builds a RecyclerView with an empty adapter that
 * subclasses later fill. initView finds the refresh layout and empty-state text, creates the list,
 * then fetches categories from the server only when the local Category table is empty, keeping
 * each stored checked flag when saving. A database helper is acquired lazily through getHelper and
 * released in onDestroy.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CategoriesResponse;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.EventsAdapter;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public abstract class HomeEventListFragment extends BaseFragment implements AdapterView.OnItemClickListener, IEventViewer,
        SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView listView;
    protected EventsAdapter adapter;
    protected SwipeRefreshLayout swipeContainer;
    protected TextView emptyView;
    /**
     * Set through setEventsObserver. The base onRefresh calls it without a null check, so it has
     * to be set before a pull-to-refresh reaches that method.
     */
    private IEventsObserver eventsObserver;

    /**
     * Stays null until getHelper first asks OpenHelperManager for a helper. A non-null value marks
     * one acquired reference that onDestroy gives back.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    protected int getContentView() {
        return R.layout.map_search_list_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String propertyId = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(propertyId);
        tracker.setScreenName("MapSearchListFragment");
        tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("open_screen").setLabel("Map Search List Fragment").build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //SwipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);

        emptyView = (TextView) getView().findViewById(R.id.emptyView);

        initList();
        emptyView.setText(getResources().getText(R.string.loading));
        loadCategories();
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when this fragment acquired a helper, so acquire and release stay paired.
        // Nulling it lets a later getHelper call acquire again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    protected void initList() {
        ArrayList<Event> eventList = new ArrayList<>();
        listView = (RecyclerView) getView().findViewById(R.id.listViewEvent);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(lm);
        adapter = new EventsAdapter(getActivity(), eventList);
        listView.setAdapter(adapter);
    }

    /**
     * Both subclasses here start a background database load and return null. Callers get results
     * through listener callbacks, not through the return value.
     */
    protected abstract List<Event> getCashedEvents();

    @Override
    public void onRefresh() {
        // Stops the spinner at once, asks the observer to reload the last visible region, and
        // shows the loading text in the meantime. Both subclasses replace this with their own
        // download.
        swipeContainer.setRefreshing(false);
        eventsObserver.updateLastVisibleRegion();
        emptyView.setText(getResources().getString(R.string.event_is_loading));
    }

    public void setEventsObserver(IEventsObserver eventsObserver) {
        this.eventsObserver = eventsObserver;
    }


    private void loadCategories() {
        try {
            // Categories are fetched only when the local table is empty. With 0 rows a GET is
            // queued; with 12 rows nothing is requested.
            if (this.getHelper().getDao(Category.class).queryForAll().size() == 0) {
                String url = RestUrls.EVENT_CATEGORIES + "?lang=" + UserPreferences.getLanguage();
                L.d("URL:" + url);
                JSONObjectRequest jsonArrayRequest = new JSONObjectRequest(url, new VolleySuccessListener<CategoriesResponse, JSONObject>() {
                    @Override
                    public void onResult(CategoriesResponse response) {
                        try {
                            L.d(response.toString());
                            // Uses the single-argument overload, which keeps stored checked flags.
                            // An SQLException while saving is only logged.
                            saveList(response.getCategories());
                        } catch (SQLException e) {
                            L.e(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged. The table stays empty, so the next
                        // loadCategories call requests the categories again.
                        L.e("error : " + error.getMessage());
                    }
                }) {
                    @Override
                    public int getMethod() {
                        return Method.GET;
                    }
                };
                RequestQueueUtil.addRequest(getActivity(), jsonArrayRequest);
                Volley.newRequestQueue(getActivity()).add(jsonArrayRequest);
            }
        } catch (SQLException e) {
            // An SQLException from the count query skips the fetch and is only logged.
            Log.e("Load categories error: ", e.toString());
        }
    }


    /**
     * Writes every element with createOrUpdate in list order, inserting new rows and updating
     * existing ones. An empty list writes nothing.
     */
    protected <T> void saveList(List<T> listValues, Class<T> classToSave) throws SQLException {
        Dao<T, ?> dao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(classToSave);
        if (dao instanceof Category) {
        }
        int count = listValues.size();
        for (int i = 0; i < count; i++) {
            dao.createOrUpdate(listValues.get(i));
        }
    }

    /**
     * Merges server categories with stored ones. For example, if id 5 arrives unchecked but stored
     * row 5 is checked, row 5 is saved checked. An id with no stored row keeps the value it
     * arrived with.
     */
    private void saveList(List<Category> listValues) throws SQLException {
        Dao<Category, Intent> dao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(Category.class);

        int count = listValues.size();
        for (int i = 0; i < count; i++) {
            Category refreshCategory = listValues.get(i);
            Category category = dao.queryBuilder().where().eq("id", refreshCategory.getId()).queryForFirst();
            if (category != null) {
                //we update checked categories
                refreshCategory.setChecked(category.isChecked());
            }
            dao.createOrUpdate(refreshCategory);
        }
    }
}
