/*
 * Shows events on a Google map inside a fragment, with a swipeable strip of the user's upcoming
 * events below it. setupMap builds a SupportMapFragment asynchronously. When the map is ready,
 * configMap checks the location permission, wires the map listeners, positions the camera and
 * restarts loader 1057, whose result fills the strip through initMyEventView. showEvents places
 * recommended events as markers, and the markers map links each marker id back to its Event for
 * info windows and the details screen. Camera moves pass through the canHandleMapMove flag and
 * loadingHandler: handling pauses for DELAY_TO_UPDATE ms, then the camera position is saved to
 * default shared preferences and the visible region is reported to the OnCameraChangedListener.
 */
package org.brirelia.activities.event.search.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.activities.event.async.MyEventLoader;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.tabs.IEventViewer;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;

public class MapSearchFragment extends BaseDBFragment implements
        GoogleMap.OnMapClickListener, LoaderManager.LoaderCallbacks<Object>,
        IEventViewer, PermissionRequestFragment.OnRequestPermissionsListener {

    /**
     * Stays null until onMapReady delivers the map, so every map call below is either guarded by a
     * null check or reached only after configMap has run.
     */
    private GoogleMap gm;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Keyed by Marker.getId(). Filled by initEventOnMap and onPageSelected, and read by the info
     * window adapter and the info window click listener to find the Event behind a marker.
     */
    private Map<String, Event> markers;
    /**
     * Holds the marker whose info window was built last, so getInfoContents can redraw that window
     * once its image has loaded.
     */
    private Marker marker;
    private FragmentActivity activity;
    private Handler loadingHandler;
    private SupportMapFragment smf;
    /**
     * A value of -1 equals NO_VALUE and means no position is known yet. initLocation then picks
     * the device location or the defaults.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * Holds the last zoom seen by the camera listener or read from preferences. updateRegion
     * compares new camera zooms against it.
     */
    private float currentZoom = -1;
    /**
     * Gate for camera-change handling. It is set false when a move starts or a window is shown,
     * and loadingHandler sets it true again DELAY_TO_UPDATE ms later, so a burst of camera events
     * inside one second leads to a single save.
     */
    private boolean canHandleMapMove = true;
    private OnMapInitializedListener onMapInitializedListener;
    private static final double DEFAULT_LATITUDE = 50.4021702;
    private static final double DEFAULT_LONGITUDE = 30.3926089;
    private static final int DEFAULT_MY_LOCATION_ZOOM = 7;
    private static final int DEFAULT_ZOOM = 3;
    /**
     * Serves both as a delay in milliseconds and as the factor that turns event dates stored in
     * seconds into milliseconds, for example 1700000000 × 1000.
     */
    private static final long DELAY_TO_UPDATE = 1000;

    private OnCameraChangedListener onCameraZoomChanged;

    @Override
    public void permissionGranted() {
        // Runs after the permission fragment reports a grant, so configMap can finish the setup it
        // skipped while the permission was missing.
        configMap();
    }

    @Override
    public void permissionDenied() {

    }

    public interface OnMapInitializedListener {
        void OnMapInitialized();
    }

    public interface OnCameraChangedListener {
        void onMapCameraUpdated(VisibleRegion region);
    }

    public void setOnCameraChanged(OnCameraChangedListener onCameraZoomChanged) {
        this.onCameraZoomChanged = onCameraZoomChanged;
    }

    /**
     * Same as newInstance(). Neither factory sets arguments.
     */
    public static MapSearchFragment instantiate() {
        return new MapSearchFragment();
    }

    public static MapSearchFragment newInstance() {
        return new MapSearchFragment();
    }

    public static MapSearchFragment newInstance(Bundle bundle) {
        MapSearchFragment msf = new MapSearchFragment();
        msf.setArguments(bundle);
        return msf;
    }


    @Override
    protected int getContentView() {
        return R.layout.event_search_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cached so initEventOnMap can post marker creation with runOnUiThread.
        activity = getActivity();
        // Sends one analytics hit each time the view is created, using the tracking id from
        // resources.
        String id = getResources().getString(R.string.ga_trackingId);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        Tracker tracker = analytics.newTracker(id);
        tracker.setScreenName("MapSearchFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Map Search Fragment")
                .build());
        super.onViewCreated(view,savedInstanceState);
    }

    /**
     * The preference keys below hold the last camera position written by saveMapLocation and read
     * back by restoreMapLocation.
     */
    private static final String USER_MAP_LOCATION_ZOOM = "USER_MAP_LOCATION_ZOOM";
    private static final String USER_MAP_LOCATION_LAT = "USER_MAP_LOCATION_LAT";
    private static final String USER_MAP_LOCATION_LON = "USER_MAP_LOCATION_LON";
    /**
     * Sentinel matching the -1 initial values of latitude, longitude and currentZoom.
     */
    private static final int NO_VALUE = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Runs before the map exists, so a saved position is in the fields by the time
        // initLocation reads them.
        restoreMapLocation();
        initImageLoader();
        imageLoader = ImageLoader.getInstance();
        // The stub and empty-URI images are both default_event_big. RGB_565 uses two bytes per
        // pixel instead of four, so info window badges take half the memory.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_event_big)
                .showImageForEmptyUri(R.drawable.default_event_big)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Runs its body only while smf is null, so repeated calls build one map fragment. The handler
     * is created before the map is committed because the camera listener sends messages to it.
     */
    public void setupMap() {
        if (smf == null) {
            try {
                initMap();
                initHandler();
                getChildFragmentManager().beginTransaction().replace(R.id.fragmentMap, smf).commit();
            } catch (IllegalStateException e) {
                // An IllegalStateException here, for example from a child fragment transaction
                // attempted when the fragment cannot commit, is only logged, and smf may remain
                // set.
                Log.e(MapSearchFragment.class.getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Resets the marker lookup along with each new map, so ids from an older map are dropped.
     */
    private void initMap() {
        markers = new HashMap<>();
        try {
            smf = SupportMapFragment.newInstance();
            smf.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gm = googleMap;
                    // Skips setup if the fragment was detached while the map was loading. The
                    // listener hears about the map before the listeners and camera are configured.
                    if (isAdded() && gm != null) {
                        if (onMapInitializedListener != null) {
                            onMapInitializedListener.OnMapInitialized();
                        }
                        configMap();
                    }
                }
            });
        } catch (IllegalStateException e) {
            Log.e(MapSearchFragment.class.getCanonicalName(), e.toString());
        }
    }

    private void initHandler() {
        // Each delayed message re-enables camera handling and persists the camera. What arrives is
        // the single message sent when the gate was closed.
        loadingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                canHandleMapMove = true;
                saveMapLocation();
            }
        };
    }

    /**
     * Reports the region first, because updateRegion compares the camera zoom against currentZoom
     * before it is overwritten below. SharedPreferences has no double type, so latitude and
     * longitude are stored as strings.
     */
    public void saveMapLocation() {
        if (getActivity() != null && gm != null) {
            updateRegion(gm.getCameraPosition());
            latitude = gm.getCameraPosition().target.latitude;
            longitude = gm.getCameraPosition().target.longitude;
            currentZoom = gm.getCameraPosition().zoom;
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            prefsEditor.putString(USER_MAP_LOCATION_LAT, String.valueOf(latitude)).apply();
            prefsEditor.putString(USER_MAP_LOCATION_LON, String.valueOf(longitude)).apply();
            prefsEditor.putFloat(USER_MAP_LOCATION_ZOOM, currentZoom).apply();
        }
    }

    /**
     * Leaves the -1 sentinels untouched when nothing is stored, which makes initLocation fall back
     * to the device location or the defaults.
     */
    private void restoreMapLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs.contains(USER_MAP_LOCATION_LAT) && prefs.contains(USER_MAP_LOCATION_LAT)) {
            // The defaults passed here apply only when a key is missing. Zoom falls back to
            // DEFAULT_ZOOM, which is 3.
            latitude = Double.valueOf(prefs.getString(USER_MAP_LOCATION_LAT, String.valueOf(DEFAULT_LATITUDE)));
            longitude = Double.valueOf(prefs.getString(USER_MAP_LOCATION_LON, String.valueOf(DEFAULT_LONGITUDE)));
            currentZoom = prefs.getFloat(USER_MAP_LOCATION_ZOOM, DEFAULT_ZOOM);
        }

    }

    /**
     * Runs again after a permission grant. Without ACCESS_FINE_LOCATION, only the click listener
     * is set, and everything else waits for the permission fragment's result.
     */
    private void configMap() {
        if (gm != null) {
            gm.setOnMapClickListener(this);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                startPermissionFragment(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                gm.setMyLocationEnabled(true);
                gm.getUiSettings().setMyLocationButtonEnabled(true);
                gm.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                gm.setOnCameraChangeListener(getOnCameraChangeListener());
                gm.setOnInfoWindowClickListener(getOnInfoWindowClickListener());
                initLocation();
                // Id 1057 must match the cases in onCreateLoader and onLoadFinished. forceLoad
                // starts the loader even if it has no content-change trigger.
                getLoaderManager().restartLoader(1057, null, this).forceLoad();
            }
        }
    }

    /**
     * Reports the visible region only when the zoom did not increase beyond currentZoom and the
     * gate is open. For example, with currentZoom 7, a camera at 7 or 5 is reported and one at 9
     * is not.
     */
    private void updateRegion(CameraPosition cameraPosition) {
        if (cameraPosition.zoom <= currentZoom) {
            if (canHandleMapMove && onCameraZoomChanged != null) {
                onCameraZoomChanged.onMapCameraUpdated(gm.getProjection().getVisibleRegion());
            }
        }
    }

    /**
     * Any one sentinel left at -1 triggers a fresh choice. A location fix already present replaces
     * only latitude and longitude. Otherwise the defaults with zoom 3 are used, and a one-time
     * listener waits for the first fix.
     */
    private void initLocation() {
        if (latitude == NO_VALUE || longitude == NO_VALUE || currentZoom == NO_VALUE) {
            if(gm!=null&&gm.getMyLocation() != null ) {
                latitude = gm.getMyLocation().getLatitude();
                longitude = gm.getMyLocation().getLongitude();
            } else {
                if (gm != null) {
                    gm.setOnMyLocationChangeListener(getOnMyLocationChangeListener());
                }
                latitude = DEFAULT_LATITUDE;
                longitude = DEFAULT_LONGITUDE;
                currentZoom = DEFAULT_ZOOM;
            }
        }
        gm.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), currentZoom));
    }

    /**
     * The event goes to the details screen through the shared EventProxy from Model, not through
     * intent extras. Starting from the activity sends the result, request code 101, to the
     * activity.
     */
    private void openEventDetails(Event event) {
        final Intent previewMessage = new Intent(getActivity(), EventDetailsActivity.class);
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(event);
        getActivity().startActivityForResult(previewMessage, 101);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks for the map by container id in this fragment's manager and removes it if found,
        // with any failure only logged.
        final SupportMapFragment googleMapFragment = ((SupportMapFragment)  getFragmentManager().findFragmentById(R.id.fragmentMap));
        if (googleMapFragment != null && getFragmentManager() != null) {
            try {
                getFragmentManager().beginTransaction().remove(googleMapFragment).commit();
            } catch (Exception e) {
                L.e(e.toString());
            }
        }
    }

    /**
     * Keeps events whose end date, or start date when the end date is not above 1000, falls on
     * today or later by whole days since the epoch. Then it sorts them and binds them to the
     * ViewPager. It does nothing once the view is gone.
     */
    private void initMyEventView(final List<Event> eventList) {
        if (getView() != null) {
            final ViewPager viewPager = (ViewPager) getView().findViewById(R.id.bottonPartMap);
            final List<Event> eventListFilter = new ArrayList<Event>();
            for (Event event : eventList) {
                // For example, endDate 0 and startDate 1700000000 give 1700000000000 ms. An event
                // ending yesterday gives diffInDays -1 and is dropped.
                long startDate = (event.getEndDate() > DELAY_TO_UPDATE ? event.getEndDate() : event.getStartDate()) * DELAY_TO_UPDATE;
                final int diffInDays = (int) (days(startDate) - days(System.currentTimeMillis()));
                if (diffInDays >= 0) {
                    eventListFilter.add(event);
                }
            }
            final long now = System.currentTimeMillis();
            // Long.compare(diff2, diff1) orders by descending distance from now, so the start date
            // farthest from now comes first.
            Collections.sort(eventListFilter, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    long diff1 = Math.abs(lhs.getStartDate() - now);
                    long diff2 = Math.abs(rhs.getStartDate() - now);
                    return Long.compare(diff2, diff1);
                }
            });
            // The strip is hidden when no event passed the filter, but it still receives an empty
            // adapter.
            if (eventListFilter.isEmpty()) viewPager.setVisibility(View.GONE);
            else viewPager.setVisibility(View.VISIBLE);
            final EventItemAdapter eia = new EventItemAdapter(eventListFilter);
            viewPager.setAdapter(eia);
            // A tap is told apart from a swipe by horizontal travel. If the finger lifted within 5
            // px of where it went down, the current page's event opens and the UP event is
            // consumed. A longer move falls through to the pager's own swipe handling.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                float oldX = 0f;
                float newX = 0f;
                float sens = 5f;

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            oldX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            newX = event.getX();
                            if (Math.abs(oldX - newX) < sens) {
                                Event ev = eia.getEvent(viewPager.getCurrentItem());
                                // These events come from the user's own list, so they are marked
                                // as the user's with one attendee before the details screen opens.
                                ev.setEventId(ev.getId());
                                ev.setMy(true);
                                ev.setTotalPeople(1);
                                openEventDetails(ev);
                                return true;
                            }
                            oldX = newX = 0f;
                            break;
                        }
                    }
                    return false;
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(final int arg0) {
                    final Event event = eia.getEvent(arg0);
                    Log.e(MapSearchFragment.this.getTag(), "onPageSelected event : " + event);
                    // Events without coordinates, or with a latitude or longitude of exactly 0,
                    // get no marker or camera move.
                    if (event.getMap() == null || event.getMap().getMapLat() == 0d || event.getMap().getMapLng() == 0d) return;
                    double lat = event.getMap().getMapLat();
                    double lng = event.getMap().getMapLng();
                    Marker marker = gm.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(event.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_checkin)));
                    // Each selection adds a new marker, even for an event already on the map, and
                    // registers it so its info window and clicks resolve to this event.
                    markers.put(marker.getId(), event);
                    marker.showInfoWindow();
                    // Blocks camera-change handling, so the move to the selected event does not
                    // save a position or report a region. The delayed loadingHandler message posted
                    // here turns it back on.
                    canHandleMapMove = false;
                    loadingHandler.sendEmptyMessageDelayed(0, DELAY_TO_UPDATE);
                    // Animates to the event at a fixed zoom of 3.
                    gm.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng()), 3));
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    /**
     * Builds markers for events with non-zero coordinates, using the check-in pin for the user's
     * own events. When isNeedZoom is set and MapZoomLevelUtil yields bounds, it fits the camera to
     * them with 10 px padding after timeDelay ms.
     */
    private void initEventOnMap(final List<Event> eventList, final boolean isNeedZoom, long timeDelay) {
        if (gm != null) {
            final List<LatLng> latLng = new ArrayList<LatLng>(eventList.size());
            for (final Event event : eventList) {
                org.brirelia.activities.event.fragment.entity.Map mapObj = event.getMap();
                if (mapObj == null) continue;
                final double lat = mapObj.getMapLat();
                final double lng = mapObj.getMapLng();
                if (lat == 0d || lng == 0d) continue;
                if (isAdded()) {
                    // Marker creation is posted to the UI thread, so the markers may appear after
                    // this method returns. Positions are collected for the bounds even when the
                    // fragment is not added.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = gm.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .title(event.getName())
                                    .icon(BitmapDescriptorFactory.fromResource(event.isMy() ? R.drawable.map_pin_checkin : R.drawable.map_pin)));
                            markers.put(marker.getId(), event);
                        }
                    });
                }
                latLng.add(new LatLng(lat, lng));
            }
            // Built from all collected positions at once, separately from the posted marker work.
            final LatLngBounds latLonBound = MapZoomLevelUtil.setMarkers(latLng);
            if (latLonBound != null && isNeedZoom) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gm.animateCamera(CameraUpdateFactory.newLatLngBounds(latLonBound, 10));
                    }
                }, timeDelay);
            }
        }
    }

    @Override
    public void onMapClick(final LatLng point) {
        // A tap on empty map space only closes the soft keyboard.
        SystemUtils.hideKeyboard(getView());
    }

    /**
     * Sizes the memory cache at one eighth of the app's memory class in whole megabytes. For
     * example, 64 gives 8 × 1048576 = 8388608 bytes, and the FIFO cache gets 1000000 less,
     * 7388608. Integer division means 20 gives 2 MB, not 2.5.
     */
    private void initImageLoader() {
        int memClass = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int memoryCacheSize = memClass / 8 * 1024 * 1024;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        // Configures the process-wide ImageLoader singleton, which initView then fetches for the
        // info window images.
        ImageLoader.getInstance().init(config);
    }

    public void clear() {
        if (gm != null) {
            gm.clear();
        }
    }

    /**
     * Converts epoch milliseconds to whole days by dividing by 86400000, so 90000000 ms gives day
     * 1. Differences of these values compare calendar days counted from the epoch, not local
     * dates.
     */
    public long days(long date) {
        return date / (1000 * 60 * 60 * 24);
    }

    public void setOnMapInitializedListener(OnMapInitializedListener onMapInitializedListener) {
        this.onMapInitializedListener = onMapInitializedListener;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        MyEventLoader loader;
        switch (id) {
            // 1057 is the only id served. Any other id gets a null loader.
            case 1057:
                loader = new MyEventLoader(getActivity());
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 1057: {
                // The loader's result is cast unchecked to a list of events and shown in the
                // bottom strip.
                initMyEventView((List<Event>) data);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void showEvents(EventBuffer eventList) {
        // Shows recommended events only, without refitting the camera. The 200 ms delay matters
        // only when a zoom is requested.
        initEventOnMap(eventList.getRecommendedEvents(), false, 200L);
    }

    @Override
    public void updateEvents() {

    }

    /**
     * Handles only the first non-null fix. It unregisters itself, then centers on that fix at
     * DEFAULT_MY_LOCATION_ZOOM, which is 7.
     */
    private GoogleMap.OnMyLocationChangeListener getOnMyLocationChangeListener() {
        return new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    gm.setOnMyLocationChangeListener(null);
                    gm.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_MY_LOCATION_ZOOM));
                }
            }
        };
    }

    private GoogleMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Resolves the tapped window through the markers map, so only markers added by
                // this fragment lead to a details screen.
                Event event = markers.get(marker.getId());
                openEventDetails(event);

            }
        };
    }

    private GoogleMap.OnCameraChangeListener getOnCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.e(MapSearchFragment.this.getTag(), currentZoom + " : " + cameraPosition.zoom);
                if (canHandleMapMove) {
                    canHandleMapMove = false;
                    loadingHandler.sendEmptyMessageDelayed(0, DELAY_TO_UPDATE);
                    currentZoom = cameraPosition.zoom;
                }
            }
        };
    }

    /**
     * A single inflated view is reused for every marker. getInfoWindow fills it and returns it,
     * and the map draws it as a snapshot.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View view;

        CustomInfoWindowAdapter() {
            view = getActivity().getLayoutInflater().inflate(R.layout.custom_map_pieker, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Opening a window pauses camera handling for DELAY_TO_UPDATE ms, as a page selection
            // does.
            canHandleMapMove = false;
            loadingHandler.sendEmptyMessageDelayed(0, DELAY_TO_UPDATE);
            MapSearchFragment.this.marker = marker;
            Event event = markers.get(marker.getId());
            final ImageView image = (ImageView) view.findViewById(R.id.badge);
            String url = event.getLogoSmallUrl();
            // Skips loading for invalid URLs and for the literal text "null", showing the default
            // badge instead.
            if (URLUtil.isValidUrl(url) && !url.equalsIgnoreCase("null")) {
                imageLoader.displayImage(url, image, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The info window is drawn as a snapshot, so a finished image only appears
                        // after getInfoContents hides and shows the window again, which rebuilds
                        // it through getInfoWindow.
                        getInfoContents(marker);
                    }
                });
            } else {
                image.setImageResource(R.drawable.default_event_big);
            }
            String title = marker.getTitle();
            final TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                titleUi.setText(title);

            } else {
                titleUi.setText("");
            }

            String snippet = event.getAddress();
            final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
            // The avatar row appears only when the event reports at least one attendee.
            if (event.getTotalPeople() == 0) {
                view.findViewById(R.id.map_user_avatars).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.map_user_avatars).setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Returns null because getInfoWindow already supplies the whole window. Its real job is
         * the hide and show cycle that redraws the stored marker's window.
         */
        @Override
        public View getInfoContents(Marker marker) {
            if (MapSearchFragment.this.marker != null && MapSearchFragment.this.marker.isInfoWindowShown()) {
                MapSearchFragment.this.marker.hideInfoWindow();
                MapSearchFragment.this.marker.showInfoWindow();
            }
            return null;
        }

    }

    /**
     * Pages the filtered events. Each page is built on demand and removed when the pager drops it.
     */
    private class EventItemAdapter extends PagerAdapter {
        private List<Event> eventListFilter;
        private LayoutInflater li;

        EventItemAdapter(List<Event> eventListFilter) {
            this.eventListFilter = eventListFilter;
            li = LayoutInflater.from(getActivity());
        }

        public Event getEvent(int position) {
            return eventListFilter.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return eventListFilter.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public Object instantiateItem(View container, int position) {
            Event event = eventListFilter.get(position);
            View view = li.inflate(R.layout.map_fragment_items, null);
            TextView name = (TextView) view.findViewById(R.id.textViewCompany);
            TextView days = (TextView) view.findViewById(R.id.textViewDays);
            TextView people = (TextView) view.findViewById(R.id.textViewPeopleCount);
            name.setText(event.getName());
            // Converts the start date from seconds to milliseconds. A start later today gives
            // diffInDays 0 and the "today" background, while a start two days ahead shows "2" plus
            // the days label.
            long evDateInMs = event.getStartDate() * DELAY_TO_UPDATE;
            int diffInDays = (int) (days(evDateInMs) - days(System.currentTimeMillis()));
            view.findViewById(R.id.bottonPart).setPadding(10, 10, 10, 10);
            if (diffInDays != 0) {
                days.setText(String.format("%d %s", diffInDays, getActivity().getString(R.string.days)));
                view.findViewById(R.id.bottonPart).setBackgroundResource(R.drawable.home_map_fragment_botton_bg);
            } else {
                view.findViewById(R.id.bottonPart).setBackgroundResource(R.drawable.home_map_fragment_botton_bg_today);
                days.setText(R.string.map_today);
            }
            // The count is followed by a localized label, for example "3" plus the present-users
            // text.
            people.setText(event.getTotalPeople() + " " + getActivity().getString(R.string.event_user_present));
            ((ViewPager) container).addView(view);
            return view;
        }

    }

    /**
     * Passes the permission under the key "PERMISSION NAME". commitAllowingStateLoss lets the
     * request go through even after the activity has saved its state.
     */
    private void startPermissionFragment(String permissionName) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permissionName);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, PermissionRequestFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }
}
