/*
 * Shows a map of one event's people. onCreate restores or reads the event id and sets up the map,
 * request queue and a single-thread executor. Each refresh passes these to UsersLocationRunnable.
 * While resumed, mRefreshRunnable repeats the refresh every 15 seconds. While started, the
 * activity is bound to SendUserLocationGeoService and registered on EventBus, which moves the
 * camera, draws the user's pin, hides the spinner and asks for permission. The share toggle
 * reflects the event ids saved in UserPreferences; an event id of 0 means no event is chosen.
 */
package org.brirelia.event.user_location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.EventDbContract;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.event.user_location.dialog.EventListDialogFragment;
import org.brirelia.event.user_location.entity.User;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;
import org.brirelia.event.user_location.event_bus_pojo.ProgressDismissEvent;
import org.brirelia.event.user_location.fragment.SearchFragment;
import org.brirelia.event.user_location.holder.LocationHolder;
import org.brirelia.event.user_location.holder.UserMarkerHolder;
import org.brirelia.event.user_location.runnable.ShowMyLocationRunnable;
import org.brirelia.event.user_location.runnable.UsersLocationRunnable;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

/**
 * A map of where the people of one event are (extra "EVENT_ID"; without it the user picks one of
 * his current events first), refreshed while the screen is shown, with the user's own pin. From
 * here the user picks another event, searches a person of the event and shares his own location
 * with the event through SendUserLocationGeoService.
 */
public class EventUserLocationActivity extends AppCompatActivity implements
        EventListDialogFragment.OnEventPickListener, SearchFragment.OnSearchItemClickListener {

    /**
     * Also the delay before the first refresh after onResume, because onResume posts with this
     * value.
     */
    private static final long REFRESH_INTERVAL_MS = 15000;
    private static final float MAP_ZOOM = 15;
    /**
     * Matched in onRequestPermissionsResult; results with any other request code are ignored
     * there.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 15;
    /**
     * filter_from value asking only for people from the user's own region.
     */
    private static final int FILTER_FROM_MY_REGION = 1;

    /**
     * The menu is built in code; these ids are matched in onPrepareOptionsMenu and
     * onOptionsItemSelected.
     */
    private static final int MENU_PICK_EVENT = Menu.FIRST;
    private static final int MENU_SEARCH = Menu.FIRST + 1;
    private static final int MENU_FRIENDS_ONLY = Menu.FIRST + 2;
    private static final int MENU_FROM_MY_REGION = Menu.FIRST + 3;

    /**
     * Bundle keys for the user's choices, which survive a rotation or a restore.
     */
    private static final String STATE_EVENT_ID = "event_id";
    private static final String STATE_EVENT_NAME = "event_name";
    private static final String STATE_FRIENDS_ONLY = "friends_only";
    private static final String STATE_FILTER_FROM = "filter_from";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final EventBusListener mEventBusListener = new EventBusListener();

    private MapView mMapView;
    private GoogleMap mMap;
    private ToggleButton mShareButton;
    private View mProgressView;

    /**
     * 0 means no event is chosen; search and sharing stay disabled until the user picks one.
     */
    private long mEventId;
    private String mEventName;
    private boolean mIsFriendsOnly;
    /**
     * Only NO_FILTER_FROM and FILTER_FROM_MY_REGION are ever assigned; the menu toggles between
     * them.
     */
    private int mFilterFrom = UsersLocationJSONRequest.NO_FILTER_FROM;
    /**
     * Once the camera has been put somewhere useful (the event's place or the user), location
     * fixes no longer move it.
     */
    private volatile boolean mIsCameraSet;
    /**
     * Set in onResume and cleared in onPause; permission requests are made only while it is true.
     */
    private boolean mIsResumed;

    private RequestQueue mRequestQueue;
    private ExecutorService mSingleThreadService;

    private SendUserLocationGeoService mService;
    /**
     * Tells onStop whether a binding needs undoing; it becomes true only in onServiceConnected.
     */
    private boolean mBound;

    /**
     * Reposts itself after each refresh, so the single post in onResume keeps refreshing until
     * onPause removes it. Periodic refreshes never show the spinner.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUsersLocation(false);
            mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    private final CompoundButton.OnCheckedChangeListener mOnShareChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            shareMyLocation(isChecked);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((SendUserLocationGeoService.SendPassengersLocationBinder) service).getService();
            mBound = true;
            // Keeps sending for the events the user already shares with.
            mService.startLocationUpdates(SendUserLocationGeoService.DONT_ADD_TO_LOCATION_STACK);
            // Redraws the toggle from the saved allowed events without triggering shareMyLocation.
            updateShareButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; onStop then has nothing to unbind.
            mService = null;
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_user_location);

        // Saved state takes precedence over the intent, so an event picked on this screen survives
        // a rotation.
        if (savedInstanceState != null) {
            mEventId = savedInstanceState.getLong(STATE_EVENT_ID, 0);
            mEventName = savedInstanceState.getString(STATE_EVENT_NAME);
            mIsFriendsOnly = savedInstanceState.getBoolean(STATE_FRIENDS_ONLY, false);
            mFilterFrom = savedInstanceState.getInt(STATE_FILTER_FROM, UsersLocationJSONRequest.NO_FILTER_FROM);
        } else {
            // Gives 0 when the extra is missing, which opens the picker below.
            mEventId = getIntent().getLongExtra(EventLocationUtils.EVENT_ID, 0);
        }

        mRequestQueue = RequestQueueUtil.getQueue(this);
        mSingleThreadService = Executors.newSingleThreadExecutor();

        mProgressView = findViewById(R.id.progressBar);
        mShareButton = (ToggleButton) findViewById(R.id.locationBtn);
        updateShareButton();

        mMapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded; the remaining ones follow in
        // onResume, onPause, onDestroy and onLowMemory.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The event is looked up in the local database for its name and place. An id that
                // is not stored leaves no subtitle and leaves the camera where it is.
                Event event = findEvent(mEventId);
                if (event != null) {
                    mEventName = event.getName();
                    moveCameraToEvent(event);
                }
                updateTitle();
                // The first load shows the spinner, because the map has no people yet.
                refreshUsersLocation(true);
            }
        });
        // Sets the title right away; the subtitle comes from the saved name or from onMapReady.
        updateTitle();

        // The picker opens only on a fresh start with no event; a restored screen keeps its own
        // state.
        if (savedInstanceState == null && mEventId == 0) {
            openEventPicker();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // mConnection.
        bindService(new Intent(this, SendUserLocationGeoService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Registered from onStart to onStop, so location and progress events reach only a started
        // screen.
        EventBus.getDefault().register(mEventBusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        mIsResumed = true;
        // The first periodic refresh comes 15 s later; onMapReady or a reload does the immediate
        // one.
        mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        // Dropping the pending post ends the refresh loop until the next onResume.
        mHandler.removeCallbacks(mRefreshRunnable);
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unbinds only while bound, because unbindService on a connection that is not bound
        // throws.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
        EventBus.getDefault().unregister(mEventBusListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        // shutdownNow drops queued tasks; refreshUsersLocation checks isShutdown, so a late call
        // starts nothing.
        mSingleThreadService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_EVENT_ID, mEventId);
        outState.putString(STATE_EVENT_NAME, mEventName);
        outState.putBoolean(STATE_FRIENDS_ONLY, mIsFriendsOnly);
        outState.putInt(STATE_FILTER_FROM, mFilterFrom);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PICK_EVENT, Menu.NONE, R.string.select_event);
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.user_location_search_people);
        // Checkable items whose check marks are set from the fields in onPrepareOptionsMenu.
        menu.add(Menu.NONE, MENU_FRIENDS_ONLY, Menu.NONE, R.string.user_location_friends_only).setCheckable(true);
        menu.add(Menu.NONE, MENU_FROM_MY_REGION, Menu.NONE, R.string.user_location_from_my_region).setCheckable(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search needs an event; supportInvalidateOptionsMenu after a pick runs this again.
        menu.findItem(MENU_SEARCH).setEnabled(mEventId != 0);
        menu.findItem(MENU_FRIENDS_ONLY).setChecked(mIsFriendsOnly);
        menu.findItem(MENU_FROM_MY_REGION).setChecked(mFilterFrom == FILTER_FROM_MY_REGION);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_PICK_EVENT:
                openEventPicker();
                return true;
            case MENU_SEARCH:
                openSearch();
                return true;
            case MENU_FRIENDS_ONLY:
                // The filter is toggled and then reloaded, so the map is cleared and refilled with
                // the new filter at once.
                mIsFriendsOnly = !mIsFriendsOnly;
                reloadUsersLocation();
                return true;
            case MENU_FROM_MY_REGION:
                // E.g. NO_FILTER_FROM becomes 1 and 1 becomes NO_FILTER_FROM.
                mFilterFrom = mFilterFrom == FILTER_FROM_MY_REGION
                        ? UsersLocationJSONRequest.NO_FILTER_FROM : FILTER_FROM_MY_REGION;
                reloadUsersLocation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onEventPick(Event event) {
        // A null pick leaves the shown event unchanged.
        if (event == null) {
            return;
        }
        mEventId = event.getEventId();
        mEventName = event.getName();
        updateTitle();
        updateShareButton();
        supportInvalidateOptionsMenu();
        // Cleared before the camera move, so for an event without a place the next location update
        // can centre the camera on the user.
        mIsCameraSet = false;
        moveCameraToEvent(event);
        reloadUsersLocation();
    }

    @Override
    public void onSearchItemClick(CheckInPeopleResponse people) {
        String userId = String.valueOf(people.getUserId());
        // Positions come from the LocationHolder singleton, so only people already loaded by a
        // refresh can be shown.
        User user = LocationHolder.getInstance().getUserLocation(userId);
        // A latitude and longitude of both 0 count as no known position.
        if (mMap == null || user == null || (user.getPosLatCrnt() == 0 && user.getPosLngCrnt() == 0)) {
            Toast.makeText(this, R.string.user_location_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set so that a later location update does not pull the camera away from the chosen
        // person.
        mIsCameraSet = true;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(user.getPosLatCrnt(), user.getPosLngCrnt()), MAP_ZOOM));
        // Markers are kept by user id in UserMarkerHolder; a person without a marker still gets
        // the camera moved to them.
        Marker marker = UserMarkerHolder.getInstance().getUserMarker(userId);
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION_REQUEST) {
            return;
        }
        // An empty result, as when the dialog is cancelled, counts as denied.
        boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Granted: updates resume for the shown event only if the toggle is still on.
        if (isGranted && mService != null && mShareButton.isChecked()) {
            mService.startLocationUpdates(mEventId);
        } else if (!isGranted) {
            Toast.makeText(this, R.string.gps_network_not_enabled, Toast.LENGTH_SHORT).show();
            if (mShareButton.isChecked() && mService != null) {
                // Denied: updates for this event stop, and the toggle is redrawn from the saved
                // events.
                mService.stopLocationUpdates(mEventId);
            }
            updateShareButton();
        }
    }

    private void openEventPicker() {
        new EventListDialogFragment().show(getFragmentManager(), EventListDialogFragment.FRAGMENT_TAG);
    }

    private void openSearch() {
        if (mEventId == 0) {
            Toast.makeText(this, R.string.select_event, Toast.LENGTH_SHORT).show();
            return;
        }
        SearchFragment searchFragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("event_id", mEventId);
        searchFragment.setArguments(arguments);
        // The search is added to the back stack, so Back closes it before leaving the screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, searchFragment, SearchFragment.FRAGMENT_TAG)
                .addToBackStack(SearchFragment.FRAGMENT_TAG)
                .commit();
    }

    /**
     * Starts or stops sending the user's location to the people of the shown event.
     */
    private void shareMyLocation(boolean isShared) {
        // Without an event the toggle is reset and nothing is saved; the hint appears only when
        // the user tries to turn sharing on.
        if (mEventId == 0) {
            if (isShared) {
                Toast.makeText(this, R.string.select_event, Toast.LENGTH_SHORT).show();
            }
            updateShareButton();
            return;
        }
        if (mService == null) {
            // Not bound yet: the choice is saved and the service takes it up when it connects.
            Set<String> allowed = new HashSet<>(UserPreferences.getAllowedLocationEvent());
            if (isShared) {
                allowed.add(String.valueOf(mEventId));
            } else {
                allowed.remove(String.valueOf(mEventId));
            }
            UserPreferences.setAllowedLocationEvent(allowed);
            return;
        }
        if (isShared) {
            mService.startLocationUpdates(mEventId);
        } else {
            mService.stopLocationUpdates(mEventId);
        }
    }

    /**
     * Shows whether the user shares his location with the shown event, without acting on it.
     */
    private void updateShareButton() {
        Set<String> allowed = UserPreferences.getAllowedLocationEvent();
        boolean isShared = mEventId != 0 && allowed != null && allowed.contains(String.valueOf(mEventId));
        // The listener is detached while the state is set, so this redraw never calls
        // shareMyLocation and never starts or stops updates.
        mShareButton.setOnCheckedChangeListener(null);
        mShareButton.setChecked(isShared);
        mShareButton.setEnabled(mEventId != 0);
        mShareButton.setOnCheckedChangeListener(mOnShareChangeListener);
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.geolocation);
            // An empty name shows no subtitle rather than a blank line.
            actionBar.setSubtitle(TextUtils.isEmpty(mEventName) ? null : mEventName);
        }
    }

    /**
     * Drops the people shown for the earlier event or filter and asks again.
     */
    private void reloadUsersLocation() {
        if (mMap != null) {
            // clear removes every marker and shape on the map before the new answer arrives.
            mMap.clear();
        }
        refreshUsersLocation(true);
    }

    /**
     * @param isShowProgress true when the map has no people of the current choice yet; the
     *                       spinner goes with the answer, or with the next periodic refresh when
     *                       the request failed
     */
    private void refreshUsersLocation(boolean isShowProgress) {
        // With no map, no event or a destroyed screen, nothing is requested, and the spinner is
        // hidden so it never stays up.
        if (mMap == null || mEventId == 0 || mSingleThreadService.isShutdown()) {
            mProgressView.setVisibility(View.GONE);
            return;
        }
        mProgressView.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
        // run is called on the main thread; the runnable is given the queue and the single-thread
        // executor for its own work.
        new UsersLocationRunnable(mRequestQueue, this, mMap, mEventId, mFilterFrom, mIsFriendsOnly,
                mSingleThreadService).run();
    }

    private Event findEvent(long eventId) {
        // 0 is the no-event value, so no query is made.
        if (eventId == 0) {
            return null;
        }
        try {
            DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            return helper.getEventDao().queryBuilder().where().eq(EventDbContract.EVENT_ID, eventId).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
            return null;
        }
    }

    private void moveCameraToEvent(Event event) {
        // A place with latitude 0 or longitude 0 counts as unknown; the camera and mIsCameraSet
        // stay unchanged.
        if (mMap != null && event.getMap() != null
                && event.getMap().getMapLat() != 0 && event.getMap().getMapLng() != 0) {
            mIsCameraSet = true;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng()), MAP_ZOOM));
        }
    }

    private void moveCameraToMe(final Location location) {
        // Location events arrive off the UI thread, but GoogleMap may only be moved on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first location update moves the camera, unless an event's place or a
                // search result already has.
                if (mMap != null && !mIsCameraSet) {
                    mIsCameraSet = true;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), MAP_ZOOM));
                }
            }
        });
    }

    /**
     * EventBus calls these by their names: "BackgroundThread" off the UI thread, "MainThread" on
     * it.
     */
    public class EventBusListener {

        public void onEventBackgroundThread(LocationEvent event) {
            Location location = event.getLocation();
            // A location that arrives before the map is ready is ignored; a later one will be
            // used.
            if (location == null || mMap == null) {
                return;
            }
            moveCameraToMe(location);
            // The pin's avatar is downloaded, so it is drawn off the UI thread.
            ExecutorServiceUtil.getCachedThreadPoolService().execute(
                    new ShowMyLocationRunnable(mMap, location, EventUserLocationActivity.this));
        }

        public void onEventMainThread(ProgressDismissEvent event) {
            // Hides the spinner whatever showed it.
            mProgressView.setVisibility(View.GONE);
        }

        /**
         * The location service lacks a permission; it is asked for while this screen is in front.
         */
        public void onEventMainThread(PermissionRequestEvent event) {
            if (!mIsResumed) {
                return;
            }
            // A missing permission name falls back to ACCESS_FINE_LOCATION.
            String permission = TextUtils.isEmpty(event.getPermission())
                    ? Manifest.permission.ACCESS_FINE_LOCATION : event.getPermission();
            ActivityCompat.requestPermissions(EventUserLocationActivity.this,
                    new String[]{permission}, LOCATION_PERMISSION_REQUEST);
        }
    }
}
