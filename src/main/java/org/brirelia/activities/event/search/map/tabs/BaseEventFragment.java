/*
 * Hosts the event list tabs and the events map as child fragments and feeds both from eventBuffer.
 * initView starts two loads in parallel: the stored events through CashedEventsLoader and a POST
 * to the server. ParseEventRunnable parses the server answer on a pool thread into the buffer and
 * calls onShowLoading and onEventFire, which posts dispatchEvents to the main thread. Camera
 * moves, pull-to-refresh and a new filter each start a new server request that replaces the
 * running one. hasServerEvents makes a late database result give way to server data.
 */
package org.brirelia.activities.event.search.map.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.FilterActivity;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.async.CashedEventsLoader;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.MapSearchFragment;
import org.brirelia.activities.event.search.map.ShowLoadingListener;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.ParseEventRunnable;
import org.brirelia.core.BaseFragment;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventFireListener;
import org.brirelia.web.params.RestUrls;

/**
 * The events home of the main screen. It holds the event list tabs (BaseTabEventsFragment) and the
 * events map (MapSearchFragment), one of them visible at a time, and feeds both from one
 * EventBuffer: first the events stored on the device, then the events the server returns for the
 * visible map region (or, before the map has shown a region, for the coming period), narrowed by
 * the event filter when the user set one.
 */
public class BaseEventFragment extends BaseFragment implements IEventsObserver, MapSearchFragment.OnCameraChangedListener,
        MapSearchFragment.OnMapInitializedListener, OneEventFireListener, ShowLoadingListener,
        LoaderManager.LoaderCallbacks<Object> {

    /**
     * These tags let initView find the children the fragment manager restored after a recreation.
     */
    private static final String TAG_LIST = "BaseEventFragment.list";
    private static final String TAG_MAP = "BaseEventFragment.map";
    /**
     * Every server request carries this tag, so loadEvents can cancel the one still running.
     */
    private static final String REQUEST_TAG = "BaseEventFragment.LoadEvents";
    private static final String KEY_MAP_SHOWN = "KEY_MAP_SHOWN";
    /**
     * Sixty seconds; with the zero retries set in loadEvents, a request is sent only once.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 60 * 1000;
    /**
     * Without a date filter, events from today up to this many days ahead are asked for.
     */
    private static final int DEFAULT_PERIOD_DAYS = 365;

    /**
     * Shared by both children: ParseEventRunnable fills it on a pool thread, and onLoadFinished
     * and onEventFire set it on the main thread.
     */
    private final EventBuffer eventBuffer = new EventBuffer();

    private BaseTabEventsFragment tabsFragment;
    private MapSearchFragment mapFragment;
    private View progressView;

    private boolean isMapShown;
    /**
     * Set once the server answered, so a late database read does not replace newer events.
     */
    private boolean hasServerEvents;
    /**
     * Null until the map first reports its camera; until then requests carry no geo part.
     */
    private VisibleRegion lastRegion;

    // Event filter chosen on the filter screen; empty values mean "no restriction".
    private String filterQuery;
    private long filterFrom;
    private long filterTo;
    /**
     * -1 means no city; only values of 0 or more are sent.
     */
    private long filterCityId = -1;
    private List<Category> filterCategories = new ArrayList<>();

    public static BaseEventFragment newInstance() {
        return new BaseEventFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_base_event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the map or list toggle and the filter entry. The callbacks below are registered
        // recursively (true), so pages nested inside the tab list's own children are reported too.
        setHasOptionsMenu(true);
        // New pages of the tab list get the events as soon as their views exist.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new PageLifecycleCallbacks(), true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        progressView = getView().findViewById(R.id.base_event_progress);
        // Restores which child was on screen when the state was saved.
        isMapShown = savedInstanceState != null && savedInstanceState.getBoolean(KEY_MAP_SHOWN);

        FragmentManager fm = getChildFragmentManager();
        tabsFragment = (BaseTabEventsFragment) fm.findFragmentByTag(TAG_LIST);
        mapFragment = (MapSearchFragment) fm.findFragmentByTag(TAG_MAP);
        // Both children must have been restored; if either is missing, both are created anew and
        // the list is shown first.
        if (tabsFragment == null || mapFragment == null) {
            tabsFragment = BaseTabEventsFragment.newInstance();
            mapFragment = MapSearchFragment.newInstance();
            isMapShown = false;
            fm.beginTransaction()
                    .add(R.id.base_event_list_container, tabsFragment, TAG_LIST)
                    .add(R.id.base_event_map_container, mapFragment, TAG_MAP)
                    .hide(mapFragment)
                    .commit();
        }
        // Must be set before the tab list builds its pages, which happens when its view is created.
        tabsFragment.setEventsObserver(this);
        // The map reports camera moves to onMapCameraUpdated and its readiness to
        // OnMapInitialized.
        mapFragment.setOnCameraChanged(this);
        mapFragment.setOnMapInitializedListener(this);

        // Restarting drops any earlier result of this loader, and forceLoad starts the read of the
        // stored events now, in parallel with the server request below.
        getLoaderManager().restartLoader(CashedEventsLoader.ID, null, this).forceLoad();
        loadEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the map stays in front after a recreation.
        outState.putBoolean(KEY_MAP_SHOWN, isMapShown);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.base_event_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem toggle = menu.findItem(R.id.action_events_map);
        if (toggle != null) {
            // The title names the view the user would switch to, not the one shown.
            toggle.setTitle(isMapShown ? R.string.events_home_show_list : R.string.events_home_show_map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_events_map:
                showMap(!isMapShown);
                return true;
            case R.id.action_events_filter:
                // The chosen filter comes back in onActivityResult.
                startActivityForResult(new Intent(getActivity(), FilterActivity.class), FilterActivity.REQUEST_CODE);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen, or one without data, leaves the current filter and events as
        // they are.
        if (requestCode == FilterActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            applyFilter(data);
            loadEvents();
        }
    }

    /**
     * Shows the map (creating it on first use) or the tab list in the same place.
     */
    private void showMap(boolean show) {
        if (tabsFragment == null || mapFragment == null || !isAdded()) {
            return;
        }
        if (!show) {
            // Asks the map to save its location before it is hidden.
            mapFragment.saveMapLocation();
        }
        // Both children stay added and only their visibility changes, so the hidden one keeps its
        // state and dispatchEvents still reaches it.
        getChildFragmentManager().beginTransaction()
                .hide(show ? tabsFragment : mapFragment)
                .show(show ? mapFragment : tabsFragment)
                .commit();
        if (show) {
            // Called on every switch to the map, after the show transaction has been committed.
            mapFragment.setupMap();
        }
        isMapShown = show;
        // Rebuilding the menu runs onPrepareOptionsMenu, which updates the toggle title.
        getActivity().invalidateOptionsMenu();
    }

    @SuppressWarnings("unchecked")
    private void applyFilter(Intent data) {
        // Missing extras fall back to the no-restriction values: null query, 0 dates, city -1 and
        // an empty category list.
        filterQuery = data.getStringExtra(FilterActivity.SEARCH_QUERY);
        filterFrom = data.getLongExtra(FilterActivity.SEARCH_FROM, 0);
        filterTo = data.getLongExtra(FilterActivity.SEARCH_TO, 0);
        filterCityId = data.getLongExtra(FilterActivity.SEARCH_CITY_INDEX, -1);
        Object categories = data.getSerializableExtra(FilterActivity.SEARCH_CATEGORY_LIST);
        // The categories are copied into a new list; an extra that is not a List clears the
        // category filter.
        filterCategories = categories instanceof List ? new ArrayList<>((List<Category>) categories) : new ArrayList<Category>();
    }

    // Loading from the server

    /**
     * Asks the server for the events of the last map region (or of the coming period when the map
     * has not reported one yet), within the filter. A newer call replaces a request still running.
     */
    private void loadEvents() {
        // Does nothing while detached or when no request queue is available.
        if (!isAdded() || requestQueue == null) {
            return;
        }
        // Cancelling by tag keeps the answer for an older region or filter from being parsed after
        // the new one is asked for.
        requestQueue.cancelAll(REQUEST_TAG);
        setProgressVisible(true);
        // POST to the all-events URL with the user's language as a query parameter; the JSON body
        // is sent as a string and the answer must be a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,
                RestUrls.EVENT_ALL + "?lang=" + UserPreferences.getLanguage(),
                buildRequestBody().toString(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An answer that arrives after the fragment is detached is dropped without
                        // parsing.
                        if (!isAdded()) {
                            return;
                        }
                        // Parsing runs on a pool thread; this fragment is passed both as the
                        // loading listener and as the fire listener.
                        ExecutorServiceUtil.getCachedThreadPoolService().submit(new ParseEventRunnable(getActivity(), response,
                                eventBuffer, BaseEventFragment.this, BaseEventFragment.this));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the progress is hidden, so the events already in the
                        // buffer stay on screen.
                        L.e("events not loaded: " + error);
                        setProgressVisible(false);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read every time the headers are built, so a request uses the token
                // current when it is sent.
                headers.put("USER-AUTH", UserPreferences.getToken());
                return headers;
            }
        };
        request.setTag(REQUEST_TAG);
        // Zero retries means a slow or failed POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * {date_from, date_to, geo?:{longitude, latitude, longitude2, latitude2}, title?, category?,
     * city?}: dates as yyyy-MM-dd, geo the south-west and north-east corners of the region,
     * category the chosen category ids joined by commas.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        // Dates go out as days without a time; Locale.US keeps the digits ASCII, and the device's
        // time zone decides the day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // Must come before the add below, because the calendar still holds today here;
            // formatting after the add would send the end date as the start.
            body.put("date_from", format.format(filterFrom > 0 ? new Date(filterFrom) : calendar.getTime()));
            if (filterTo > 0) {
                body.put("date_to", format.format(new Date(filterTo)));
            } else {
                // With no end date the period runs from today, even when a start date was set. A
                // start a month away with no end still gets an end 365 days from today.
                calendar.add(Calendar.DAY_OF_YEAR, DEFAULT_PERIOD_DAYS);
                body.put("date_to", format.format(calendar.getTime()));
            }
            // The south-west and north-east corners are sent only once the map has reported a
            // region.
            if (lastRegion != null && lastRegion.latLngBounds != null) {
                LatLngBounds bounds = lastRegion.latLngBounds;
                JSONObject geo = new JSONObject();
                geo.put("longitude", bounds.southwest.longitude);
                geo.put("latitude", bounds.southwest.latitude);
                geo.put("longitude2", bounds.northeast.longitude);
                geo.put("latitude2", bounds.northeast.latitude);
                body.put("geo", geo);
            }
            if (!TextUtils.isEmpty(filterQuery)) {
                body.put("title", filterQuery);
            }
            // The category ids are joined with commas; the ids 3 and 7 are sent as "3,7".
            if (!filterCategories.isEmpty()) {
                List<String> ids = new ArrayList<>();
                for (Category category : filterCategories) {
                    ids.add(String.valueOf(category.getId()));
                }
                body.put("category", TextUtils.join(",", ids));
            }
            // The city is sent as a number and only when one was chosen (0 or more).
            if (filterCityId >= 0) {
                body.put("city", filterCityId);
            }
        } catch (JSONException e) {
            // On a JSON error the body is still sent, with the fields put before the failure.
            L.e(e.toString());
        }
        return body;
    }

    /**
     * Called by ParseEventRunnable on its worker thread once the answer is parsed.
     */
    @Override
    public void onShowLoading() {
        // Called from a pool thread; setProgressVisible moves the change to the main thread.
        setProgressVisible(true);
    }

    /**
     * Called by ParseEventRunnable on its worker thread once the answer is in the buffer (as its
     * recommended list).
     */
    @Override
    public void onEventFire() {
        // The work is posted to the main thread, since the buffer and the children are changed
        // together there.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // From here on a late result from the stored events is ignored.
                hasServerEvents = true;
                // The server events are sorted ascending on a copy that then replaces the
                // recommended list of the buffer.
                List<Event> events = new ArrayList<>(eventBuffer.getRecommendedEvents());
                Collections.sort(events, Event.getComparatorAsc());
                eventBuffer.setRecommendedEvents(events);
                dispatchEvents();
                setProgressVisible(false);
            }
        });
    }

    // Stored events

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // A single loader type is used here, created for CashedEventsLoader.ID.
        return new CashedEventsLoader(getActivity());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Stored events are used only while no server answer has arrived, and only if the loader
        // delivered a List.
        if (hasServerEvents || !(data instanceof List)) {
            return;
        }
        List<Event> events = new ArrayList<>((List<Event>) data);
        Collections.sort(events, Event.getComparatorAsc());
        // Stored events go to the buffer's main list, while server events go to its recommended
        // list.
        eventBuffer.setEvents(events);
        dispatchEvents();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    // Handing the events to the list and the map

    private void dispatchEvents() {
        // Nothing is dispatched while detached, because the children may not be usable then.
        if (!isAdded()) {
            return;
        }
        if (mapFragment != null && mapFragment.isAdded()) {
            // The map is cleared and then given the whole buffer, and only if it is added.
            mapFragment.clear();
            mapFragment.showEvents(eventBuffer);
        }
        // The tab list keeps its pages only once its view exists; pages made later get the buffer
        // from PageLifecycleCallbacks.
        if (tabsFragment != null && tabsFragment.getView() != null) {
            tabsFragment.showEvents(eventBuffer);
        }
    }

    /**
     * Pull-to-refresh in a list page: reload the events of the last region.
     */
    @Override
    public void updateLastVisibleRegion() {
        loadEvents();
    }

    @Override
    public void onMapCameraUpdated(VisibleRegion region) {
        // The region is kept for every later request, including pull-to-refresh, and loaded at
        // once.
        lastRegion = region;
        loadEvents();
    }

    @Override
    public void OnMapInitialized() {
        // Markers can only be drawn once the map exists.
        if (mapFragment != null) {
            // Events that arrived before the map was ready are drawn now from the buffer.
            mapFragment.showEvents(eventBuffer);
        }
    }

    /**
     * May be called from a pool thread (onShowLoading) as well as the main thread, so the change
     * always goes through runOnUi.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        // Work posted while detached is dropped rather than queued.
        if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Hands the buffer to each list page when its view has been created.
     */
    private class PageLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            // Only HomeEventListFragment pages receive the buffer; other child fragments are
            // skipped.
            if (f instanceof HomeEventListFragment) {
                ((HomeEventListFragment) f).showEvents(eventBuffer);
            }
        }
    }
}
