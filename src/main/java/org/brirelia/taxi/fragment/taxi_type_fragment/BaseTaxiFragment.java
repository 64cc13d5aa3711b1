/*
 * Holds the shared logic of a taxi booking screen: a from field and a destination field with
 * coordinates, a date and time, and a list of group rides, while subclasses supply the ride type,
 * city, defaults and what happens after a ride is built. A location fix from the Google API client
 * goes into FirstInitRunnable, which reports back through locationInit, taxiCityInit and
 * updateViewAfter. Map dialogs, saved home and work addresses, autocomplete suggestions and the
 * swap button also set the fields, and each change is published on EventBus as an
 * AddressChangeEvent or SwapPlacesEvent. The call buttons turn the fields into a TaxiRide through
 * createTaxiRide, store it in TaxiRideHolder and hand off to the subclass's addFragment.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.BuildConfig;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.GroupTaxiAdapter;
import org.brirelia.taxi.adapter.PossiblePlacesAdapter;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.dialog.DatePickerDialog;
import org.brirelia.taxi.dialog.MapDialogFragment;
import org.brirelia.taxi.dialog.TimePickerDialog;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.pojo.AddressChangeEvent;
import org.brirelia.taxi.pojo.ErrorEvent;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.pojo.SwapPlacesEvent;
import org.brirelia.taxi.pojo.TaxiAddressErrorEvent;
import org.brirelia.taxi.pojo.TaxiPlace;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.PlacesAutoCompleter;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.TaxiTextWatcher;
import org.brirelia.taxi.utility.runnable.FirstInitRunnable;
import org.brirelia.taxi.utility.runnable.HistoryAddressRunnable;
import org.brirelia.taxi.utility.runnable.TaxiGroupRunnable;
import org.brirelia.taxi.utility.util.AddressUtil;
import org.brirelia.taxi.utility.util.CalendarUtil;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TimeUtil;
import org.brirelia.taxi.view.NestedSwipeToRefreshLayout;
import org.brirelia.utils.DateFormatUtil;

public abstract class BaseTaxiFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        MapDialogFragment.MarkerLocationFind, TimePickerDialog.OnTimePickedListener, DatePickerDialog.OnDatePickListener,
        LocationListener, PlacesAutoCompleter.OnPlacesDownloadListener, MapDialogFragment.OnRegularAddressListener,
        PermissionRequestFragment.OnRequestPermissionsListener,
        GroupTaxiAdapter.OnJoinToRideClickListener, FirstInitRunnable.OnFirstInitListener,
        FirstInitRunnable.OnBoardRequestListener {

    public static final String FRAGMENT_TAG = BaseTaxiFragment.class.getSimpleName();
    /**
     * Passed as the tag to getAddressFromLatLon so that reverse geocoding also refreshes cityStr.
     * Only the from side passes it; destination lookups pass null and leave the city alone.
     */
    private static final String ADD_CITY = "ADD CITY";
    @Bind(R.id.date_taxi_text_view)
    protected TextView dateTextView;
    @Bind(R.id.time_taxi_text_view)
    protected TextView timeTextView;
    @Bind(R.id.destination_text_view)
    protected AutoCompleteTextView destinationEditView;
    @Bind(R.id.from_edit_text_view)
    protected AutoCompleteTextView fromEditView;
    @Bind(R.id.scrollView)
    protected NestedScrollView mScrollView;
    @Bind(android.R.id.list)
    protected ListView listOfGroupTaxiListView;
    @Bind(R.id.group_taxi_header)
    protected LinearLayout header;
    @Bind(R.id.group_taxi_count)
    protected TextView groupCount;
    @Bind(R.id.taxi_progress_bar)
    protected ProgressBar progressBar;
    @Bind(R.id.history_refresh_layout)
    protected NestedSwipeToRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.progress_from)
    protected ProgressBar progressFrom;
    @Bind(R.id.progress_to)
    protected ProgressBar progressTo;
    @Bind(R.id.button_container)
    protected LinearLayout buttonContainer;
    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    /**
     * FIRST (0) and SECOND (1) name the from and destination fields. The same 0 and 1 serve as the
     * status values given to FirstInitRunnable and read in updateViewAfter, and as the positions
     * carried by AddressChangeEvent.
     */
    private final int FIRST = 0;
    private final int SECOND = 1;
    /**
     * Set by the call buttons from createTaxiRide, so it is null whenever the last attempt failed
     * validation.
     */
    protected TaxiRide taxiRide;
    private GroupTaxiAdapter groupTaxiAdapter;
    /**
     * Not created in this class. timePicked, onDatePicked and createTaxiRide all dereference it,
     * so it must be non-null before any of them runs. It gathers the chosen date and time in one
     * calendar, from which createTaxiRide derives the ride timestamp.
     */
    protected Calendar mCalendar;
    private Geocoder mGeocoder;
    /**
     * Coordinates are kept apart from the field text. A null value makes createTaxiRide leave the
     * matching coordinates unset instead of failing.
     */
    protected LatLng mSecondLocation;
    private GoogleApiClient mGoogleApiClient;
    protected LatLng mFirstLocation;
    private FragmentManager fManager;
    private PlacesAutoCompleter placesAutoCompleter;
    /**
     * Written by the pickers. createTaxiRide formats them only when the matching text views are
     * non-empty.
     */
    protected LocalDateTime mDateOfRide;
    protected Time mTimeOfRide;
    private LayoutInflater mInflater;
    private PossiblePlacesAdapter possiblePlacesFromAdapter;
    private PossiblePlacesAdapter possiblePlacesToAdapter;
    private TaxiTextWatcher fromTextWatcher;
    private TaxiTextWatcher toTextWatcher;
    /**
     * Bound to the main looper and handed to TaxiGroupRunnable together with the list views it
     * fills.
     */
    private Handler uiHandler;
    private FragmentActivity mActivity;
    /**
     * A separate object is registered on EventBus instead of the fragment, so only its two
     * onEventMainThread methods receive events.
     */
    private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();
    /**
     * Replaced each time a location lookup starts; the status given to its constructor decides
     * which field the next fix fills. onLocationChanged resubmits whichever instance is current at
     * that moment.
     */
    private FirstInitRunnable initRunnable;
    /**
     * Starts from the user's saved city when the fragment is constructed. It is overwritten by
     * taxiCityInit, by from-side reverse geocoding and by getCityName's background thread.
     */
    private String cityStr = UserPreferences.getCurrentCity();
    private String fragmentType;
    private MenuInflater menuInflater;
    private List<String> itemMenuCities;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // fragmentType is read before isTripPlanTaxi and initActionBarTitle run. The two
        // suggestion adapters are built here so they already exist when onCreateView attaches
        // them. The API client is also built and connected here, before any view exists.
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        getGeoCoder();
        initLocationServices();
        fragmentType = getFragmentType();
        isTripPlanTaxi();

        initActionBarTitle(mActivity);
        MapsInitializer.initialize(mActivity);
        setHasOptionsMenu(true);
        initGoogleAnalytics();
        possiblePlacesFromAdapter = new PossiblePlacesAdapter(mActivity);
        possiblePlacesToAdapter = new PossiblePlacesAdapter(mActivity);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_taxi, container, false);
        // In the pokemon_go build flavour the individual call button is hidden, so only group
        // rides can be called.
        if ("pokemon_go".equals(BuildConfig.FLAVOR)) {
            view.findViewById(R.id.call_individual_taxi_btn).setVisibility(View.GONE);
        }
        mInflater = inflater;
        // Every @Bind field is unset before this call, so no field may be used above it.
        ButterKnife.bind(this, view);
        initToolbar();
        mScrollView.fullScroll(View.FOCUS_UP);
        // The adapter receives the scroll view, and this fragment registers as its join listener,
        // so join taps arrive in joinToRideClickListener.
        groupTaxiAdapter = new GroupTaxiAdapter(mActivity, mScrollView);
        groupTaxiAdapter.setOnJoinToRideClickListener(this);
        mSwipeRefreshLayout.setScrollView(mScrollView);
        Fonts.setFontRobotoLight(dateTextView, mActivity);
        Fonts.setFontRobotoLight(timeTextView, mActivity);
        Fonts.setFontRobotoLight(fromEditView, mActivity);
        fromEditView.setAdapter(possiblePlacesFromAdapter);
        fromEditView.setOnItemClickListener(fromOnItemClickListener);
        fromEditView.setOnEditorActionListener(editListener);
        Fonts.setFontRobotoLight(destinationEditView, mActivity);
        destinationEditView.setText("");
        destinationEditView.setAdapter(possiblePlacesToAdapter);
        destinationEditView.setOnItemClickListener(toOnItemClickListener);
        destinationEditView.setOnEditorActionListener(editListener);
        listOfGroupTaxiListView.setAdapter(groupTaxiAdapter);
        // The subclass hooks run last, after all views and adapters are ready, in this order:
        // default date and time, then type behaviour, then calendar info.
        setDefaultDateTime();
        taxiTypeBehavior();
        initCalendarInfo();
        return view;
    }

    private void initToolbar() {
        toolbar.setTitleTextColor(Color.WHITE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(setRefreshListener());
        // Registration here is paired with unregistration in onDestroyView, so events are
        // delivered only while the views are bound.
        EventBus.getDefault().register(mEventBusEventListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only connects when online. Offline, no connection is started here and the progress bar
        // is hidden instead.
        if (mGoogleApiClient != null && OnlineUtil.isOnline(mActivity)) {
            mGoogleApiClient.connect();
        } else {
            hideProgress();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting only a connected client avoids acting on a client that never connected.
        // The autocompleter exists only after updateViewAfter has run, hence its null check.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (placesAutoCompleter != null) {
            placesAutoCompleter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every view field. Network callbacks that arrive later depend on the null
        // checks in hideProgress, stopRefresh, the 404 branch and updateViewAfter.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(mEventBusEventListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.taxi_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isTrue;
        switch (item.getItemId()) {
            case R.id.action_history:
                // History is opened by posting HistoryOpenEvent rather than by a direct fragment
                // transaction. Every other item falls through to the superclass.
                startHistoryFragment();
                isTrue = true;
                break;
            default:
                isTrue = super.onOptionsItemSelected(item);
                break;
        }
        return isTrue;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private void startHistoryFragment() {
        EventBus.getDefault().post(new HistoryOpenEvent());
    }

    /**
     * Package-private, and it returns whichever value was written to cityStr most recently.
     */
    String getCityStr() {
        return cityStr;
    }

    @OnClick({R.id.date_taxi_text_view, R.id.date_picker_btn})
    public void btnDatePickerCL(View v) {
        startDateDialog();
    }

    @OnClick({R.id.time_taxi_text_view, R.id.time_picker_btn})
    public void btnTimePickerCL(View v) {
        startTimeDialog();
    }

    @OnClick(R.id.first_location)
    public abstract void btnFirstLocationCL(View v);

    @OnClick(R.id.second_location)
    public abstract void btnSecondLocationCL(View v);

    @OnClick(R.id.get_first_location_btn)
    public void btnShowFirstPopupCL(View v) {
        showPopup(v, FIRST);
    }

    @OnClick(R.id.get_second_location_btn)
    public void btnShowSecondPopupCL(View v) {
        showPopup(v, SECOND);
    }

    @OnClick(R.id.ivSwapPlaces)
    public void swapPlacesCL(View v) {
        // The new texts and locations are swapped crosswise. setTextToFromEditView runs
        // refreshView after mFirstLocation already holds the old destination but before
        // mSecondLocation is reassigned, so refreshView sees the old second location.
        String second = destinationEditView.getText().toString().trim();
        String first = fromEditView.getText().toString().trim();
        destinationEditView.setText(first);
        LatLng fM = mFirstLocation;
        mFirstLocation = mSecondLocation;
        setTextToFromEditView(second);
        mSecondLocation = fM;
        SwapPlacesEvent event = new SwapPlacesEvent();
        event.setFirstLocation(mFirstLocation);
        event.setFirstAddress(second);
        event.setSecondLocation(mSecondLocation);
        event.setSecondAddress(first);
        EventBus.getDefault().post(event);
    }

    @OnClick(R.id.call_individual_taxi_btn)
    public void btnCallIndividualTaxiCL(View v) {
        // Argument 0 marks an individual ride. A null ride means a required field or the profile
        // is missing, so a toast is shown. Otherwise the ride is stored in TaxiRideHolder, where a
        // later onConnected picks it up, and the subclass continues with the tag CALL INDIVIDUAL
        // TAXI.
        taxiRide = createTaxiRide(0);
        if (taxiRide == null) {
            makeNotAllFieldsAreEnteredToast();
        } else {
            TaxiRideHolder.setTaxiRide(taxiRide);
            addFragment("CALL INDIVIDUAL TAXI");
        }
    }

    @OnClick(R.id.call_group_taxi_btn)
    public void btnCallGroupTaxiCL(View v) {
        // Same as the individual button but passes 1 for a group ride and an empty string to
        // addFragment.
        taxiRide = createTaxiRide(1);
        if (taxiRide == null) {
            makeNotAllFieldsAreEnteredToast();
        } else {
            TaxiRideHolder.setTaxiRide(taxiRide);
            addFragment("");
        }
    }

    abstract protected void addFragment(String calledFrom);

    @OnItemClick(android.R.id.list)
    public void groupListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rides owned by the current profile open the group screen. Taps on other rides, or
        // any tap when no profile is loaded, do nothing.
        TaxiRide ride = (TaxiRide) parent.getItemAtPosition(position);
        if (ProfileUtil.getProfile() != null
                && ride.getOwnerOnRide().equals(ProfileUtil.getProfile().getId())) {
            showGroup(ride.getId());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A ride still held in TaxiRideHolder means the user is coming back, so its from location
        // is restored. Otherwise a status-0 runnable is submitted at once without a location, and
        // location updates are requested. The first fix then resubmits the same runnable with the
        // location attached.
        TaxiRide taxiRide = TaxiRideHolder.getTaxiRide();
        if (taxiRide != null) {
            returnToRideBehavior(taxiRide);
        } else {
            initRunnable = new FirstInitRunnable(0, this, fragmentType);
            ExecutorServiceUtil.getCachedThreadPoolService().submit(initRunnable);
            startLocationService();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void timePicked(int hourOfDay, int minute) {
        // The stored time is three minutes later than the one picked: picking 14:20 sets the text,
        // mTimeOfRide and mCalendar to 14:23. The calendar is then published through CalendarUtil,
        // together with a changed flag.
        minute += 3;
        mTimeOfRide = new Time(hourOfDay, minute, 0);
        SimpleDateFormat sdf = DateFormatUtil.getHhMmDateFormat();
        timeTextView.setText(sdf.format(mTimeOfRide));
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        CalendarUtil.setCalendar(mCalendar);
        CalendarUtil.setIsChange(true);
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        // The picker's month is zero-based, which Calendar expects. It is incremented only for the
        // Joda date and the label, so onDatePicked(Y, 2, 5) sets Calendar.MONTH to 2 but shows
        // 5/3/Y.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        month++;
        mDateOfRide = new LocalDateTime(year, month, day, 0, 0);
        dateTextView.setText(String.format(UserPreferences.getLocale(), "%d/%d/%d", day, month, year));
        CalendarUtil.setCalendar(mCalendar);
        CalendarUtil.setIsChange(true);
    }

    /** LocationServices for fresh coords */
    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix goes to the current initRunnable, which is resubmitted, and then
        // updates are removed, so each request yields one fix. A null location is ignored and
        // updates continue.
        if (location != null) {
            initRunnable.setLocation(location);
            ExecutorServiceUtil.getCachedThreadPoolService().submit(initRunnable);
            removeLocationUpdate();
        }
    }

    @Override
    public void onPlacesFromDownload(final List<TaxiPlace> placesList) {
        // Suggestions can arrive off the main thread, so they are posted to the UI thread before
        // being added. They are dropped when the fragment is detached or hidden.
        if (isAdded() && isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    possiblePlacesFromAdapter.addAll(placesList);
                }
            });
        }
    }

    @Override
    public void onPlacesToDownload(final List<TaxiPlace> placesList) {
        if (isAdded() && isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    possiblePlacesToAdapter.addAll(placesList);
                }
            });
        }
    }

    @Override
    public void firstMarkerLocationFind(LatLng latLng) {
        // Result of the map dialog for the from field. Geocoding with ADD_CITY also updates
        // cityStr. If geocoding fails the address is null, and the event is still posted carrying
        // it.
        setDontShowStatus();
        mFirstLocation = latLng;
        String address = getAddressFromLatLon(latLng, ADD_CITY);
        setTextToFromEditView(address);
        addressChange(address, FIRST);
        setTextToFromEditView(address);
    }

    @Override
    public void secondMarkerLocationFind(LatLng latLng) {
        // Destination counterpart; it passes no tag, so the city stays unchanged.
        setDontShowStatus();
        mSecondLocation = latLng;
        String address = getAddressFromLatLon(latLng, null);
        destinationEditView.setText(address);
        addressChange(address, SECOND);
    }

    @Override
    public void onHomeAddressSet(LatLng latLng) {
        // Passes 1 for home and 0 for work to HistoryAddressRunnable on the shared thread pool.
        setDontShowStatus();
        HistoryAddressRunnable addressRunnable = new HistoryAddressRunnable(mActivity,
                latLng, 1);
        ExecutorServiceUtil.getCachedThreadPoolService().submit(addressRunnable);
    }

    @Override
    public void onWorkAddressSet(LatLng latLng) {
        setDontShowStatus();
        HistoryAddressRunnable addressRunnable = new HistoryAddressRunnable(mActivity,
                latLng, 0);
        ExecutorServiceUtil.getCachedThreadPoolService().submit(addressRunnable);
    }

    @Override
    public void permissionGranted() {
        // Restarts the whole check in startLocationService, which requires the client to be
        // connected and the device to be online again.
        startLocationService();
    }

    @Override
    public void permissionDenied() {
    }

    @Override
    public void locationInit(LatLng latLng) {
        mFirstLocation = latLng;
    }

    @Override
    public void taxiCityInit(String city) {
        cityStr = city;
    }

    @Override
    public void updateViewAfter(final int status, final Location location, final Address address) {
        // Updates are stopped and the autocompleter is built around mFirstLocation on the calling
        // thread. The fields are then changed on the UI thread, only while the fragment is
        // attached.
        removeLocationUpdate();
        initPlacesAutoComplete(mFirstLocation);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDontShowStatus();
                    if (fromEditView != null) {
                        AddressChangeEvent event = new AddressChangeEvent();
                        String stringAddress = getAddress(address);
                        // Status 0 fills the from field and 1 fills the destination. Any other
                        // status posts an event carrying only the coordinates.
                        if (status == 0) {
                            // Clearing through setTextToFromEditView runs refreshView once.
                            // initView then sets the text directly, which does not run it again.
                            setTextToFromEditView("");
                            initView(stringAddress, fromEditView, progressFrom);
                            initEvent(event, stringAddress, FIRST);
                        } else if (status == 1) {
                            initView(stringAddress, destinationEditView, progressTo);
                            initEvent(event, stringAddress, SECOND);
                        }
                        event.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

    }

    @Override
    public void joinToRideClickListener(final TaxiRide taxiRide) {
        // Fetches the group by id. On success it opens OrderTaxiActivity with the join flag and
        // the ride id. On a failing response that has a body it posts an ErrorEvent, which
        // EventBusEventListener shows as a toast.
        RequestQueue queue = RequestQueueUtil.getQueue(getContext());
        TaxiRequestHelper.doGetGroupByIdTaxiRequest(new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Intent intent = new Intent(getContext(), OrderTaxiActivity.class);
                intent.putExtra("JOIN TO GROUP TAXI", "JOIN TO GROUP TAXI");
                intent.putExtra("ID", taxiRide.getId());
                getContext().startActivity(intent);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        Log.e(GroupTaxiAdapter.class.getSimpleName(), "error : " + Arrays.toString(error.networkResponse.data));
                        String json = new String(error.networkResponse.data);
                        JSONObject jsonObject = new JSONObject(json);
                        // getString returns the error entry as text whether it is a nested object
                        // or a string, and that text is parsed again to read comment. A body
                        // without these keys ends in the JSONException branch and posts no event.
                        JSONObject jsonObjectError = new JSONObject(jsonObject.getString("error"));
                        ErrorEvent event = new ErrorEvent();
                        event.setMessage(jsonObjectError.getString("comment"));
                        EventBus.getDefault().post(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, String.valueOf(taxiRide.getId()), queue);
    }

    /**
     * Every from-text change made through this helper triggers the subclass's refreshView; direct
     * setText calls on fromEditView do not.
     */
    private void setTextToFromEditView(String address) {
        fromEditView.setText(address);
        refreshView();
    }

    private void initEvent(AddressChangeEvent event, String stringAddress, int from) {
        event.setAddress(stringAddress);
        event.setPosition(from);
    }

    private void initView(String firstAddress, AutoCompleteTextView textView, ProgressBar progressBar) {
        textView.setText(firstAddress);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Unlike getAddressFromLatLon, missing parts are not replaced, so String.format writes them as
     * null, and a null address throws.
     */
    public String getAddress(Address address) {
        return String.format("%s, %s", address.getAddressLine(0), address.getLocality());
    }

    private void startLocationService() {
        // Does nothing when offline or not connected. Without fine location permission it adds the
        // permission fragment, whose permissionGranted callback re-enters this method.
        if (OnlineUtil.isOnline(getActivity()) && mGoogleApiClient.isConnected()) {
            int hasAccessFineLocation = ContextCompat.checkSelfPermission(getActivity(),
                                                            Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
                startPermissionFragment(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
            }
        }
    }

    private void addressChange(String address, int position) {
        // Picks the stored coordinates that belong to the given position, so the caller must
        // assign mFirstLocation or mSecondLocation first.
        AddressChangeEvent event = new AddressChangeEvent();
        if (position == FIRST) {
            event.setLatLng(mFirstLocation);
            event.setPosition(FIRST);
        } else {
            event.setLatLng(mSecondLocation);
            event.setPosition(SECOND);
        }
        event.setAddress(address);
        EventBus.getDefault().post(event);
    }

    protected void startDialogFragment(Bundle bundle) {
        // Offline it does nothing. Looking up the tag first keeps a second map dialog from opening
        // while one is shown. The target fragment is how firstMarkerLocationFind and the other
        // dialog callbacks reach this fragment.
        if (OnlineUtil.isOnline(mActivity)) {
            FragmentManager fManager = getfManager();
            MapDialogFragment fragment = (MapDialogFragment) fManager.findFragmentByTag(MapDialogFragment.TAG);
            if (fragment == null) {
                fragment = new MapDialogFragment();
                fragment.setArguments(bundle);
                fragment.setTargetFragment(this, 0);
                fragment.show(fManager, MapDialogFragment.TAG);
            }
        }
    }

    private void startPermissionFragment(String permission) {
        // Added into R.id.list_fragment_container of the child fragment manager with request code
        // 11. Results come back through permissionGranted or permissionDenied.
        final int requestCode = 11;
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, requestCode);
        getChildFragmentManager().beginTransaction()
                .add(R.id.list_fragment_container, fragment, PermissionRequestFragment.FRAGMENT_TAG)
                .commit();
    }

    protected void makeNotAllFieldsAreEnteredToast() {
        Toast.makeText(mActivity, getResources().getString(R.string.not_all_fields_entered),
    Toast.LENGTH_SHORT).show();
    }

    protected String getAddressFromLatLon(LatLng latLng, String tag) {
        String addressStr;
        try {
            // Asks the geocoder for at most one result and returns null when none is found. With
            // ADD_CITY the locality also replaces cityStr, becoming an empty string when absent.
            // Null parts become empty, so address line L with no locality yields "L, ".
            List<Address> addresses = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses == null || addresses.size() == 0) {
                addressStr = null;
            } else {
                if (tag != null && tag.equals(ADD_CITY)) {
                    cityStr = addresses.get(0).getLocality() != null
                            ? addresses.get(0).getLocality()
                            : "";
                }
                addressStr = String.format("%s, %s",
                        addresses.get(0).getAddressLine(0) != null
                                ? addresses.get(0).getAddressLine(0) : "",
                        addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : "");
            }
        } catch (IOException e) {
            // On an IOException a long toast is shown and null is returned; callers then place
            // that null into the field text and events.
            Toast.makeText(getActivity(), " Error Google Map Framework", Toast.LENGTH_LONG).show();
            addressStr = null;
        }
        return addressStr;
    }

    protected void startDateDialog() {
        DialogFragment newFragment = new DatePickerDialog();
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getfManager(), DatePickerDialog.TAG);
    }

    protected void startTimeDialog() {
        TimePickerDialog newFragment = new TimePickerDialog();
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getfManager(), TimePickerDialog.TAG);
    }

    protected TaxiRide createTaxiRide(int rideStatus) {
        // Returns null when the date text is empty, when the time text is empty, or when no
        // profile is loaded. Coordinates are set only for known locations, and the destination
        // only when its text is non-empty, so a ride may have no destination at all.
        TaxiRide taxiRide = new TaxiRide();
        Coordinates coordinates = new Coordinates();
        if (mFirstLocation != null) {
            coordinates.setFromLat(mFirstLocation.latitude);
            coordinates.setFromLng(mFirstLocation.longitude);
        }
        taxiRide.setAddressStringFrom(fromEditView.getText().toString());
        coordinates.setTaxiRide(taxiRide);
        if (!destinationEditView.getText().toString().isEmpty()) {
            if (mSecondLocation != null) {
                coordinates.setToLat(mSecondLocation.latitude);
                coordinates.setToLng(mSecondLocation.longitude);
            }
            taxiRide.setAddressStringTo(destinationEditView.getText().toString());
        }
        taxiRide.setCoordinates(coordinates);
        if (!dateTextView.getText().toString().isEmpty()) {
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("y-M-d");
            dateFormatter.withZone(DateTimeZone.UTC);
            // The Joda pattern y-M-d prints without padding, so a date of year Y, March 5 becomes
            // Y-3-5.
            taxiRide.setDateOfRide(dateFormatter.print(mDateOfRide));
            if (!timeTextView.getText().toString().isEmpty()) {
                SimpleDateFormat timeFormat = DateFormatUtil.getHHMmSsDateFormat();
                // The time string is formatted in UTC, while setTime derives the epoch value from
                // mCalendar through TimeUtil.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                taxiRide.setTimeOfRide(timeFormat.format(mTimeOfRide));
                taxiRide.setTime(TimeUtil.getGMTTimeLong(mCalendar));
                Log.e(mCalendar.getTimeZone().getDisplayName(), String.valueOf(mCalendar.getTimeInMillis()));
            } else {
                return null;
            }
            // The subclass hook runs only after the date and time are set, and its return value
            // replaces the ride.
            taxiRide = setTaxiRideIdAndCity(taxiRide);
        } else
            return null;
        try {
            // A missing profile throws NullPointerException here, which is caught and turns into a
            // null ride.
            taxiRide.setOwnerOnRide(ProfileUtil.getProfile().getId());
            taxiRide.setPhoneNumber(ProfileUtil.getProfile().getPhone());
        } catch (NullPointerException e) {
            return null;
        }
        // Every ride starts with one passenger and status 1; rideStatus 0 or 1 selects individual
        // or group.
        taxiRide.setPassengerCount(1);
        taxiRide.setStatus((short) 1);
        taxiRide.setIsGroupRide(rideStatus);
        return taxiRide;
    }

    private void setGroupsToAdapter(JSONObject response) {
        // Parsing and filling the list run on the shared pool; the runnable gets the UI handler
        // and every view it updates.
        ExecutorServiceUtil.getCachedThreadPoolService().submit(new TaxiGroupRunnable(mActivity, response, uiHandler,
                listOfGroupTaxiListView, groupCount, header, groupTaxiAdapter, progressBar));
    }

    protected abstract SwipeRefreshLayout.OnRefreshListener setRefreshListener();

    protected LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for high-accuracy fixes every 10 s, or every 5 s at the fastest. onLocationChanged
        // removes updates after the first fix.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    protected Response.ErrorListener taxiErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Progress and refresh indicators are stopped first, so they end even when the body is
            // missing or unparsable.
            hideProgress();
            stopRefresh();
            Log.e(FRAGMENT_TAG, "error : " + error);
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                JSONObject jsonObject;
                JSONObject jsonError;
                String responseMassage;
                try {
                    responseMassage = new String(error.networkResponse.data);
                    jsonObject = new JSONObject(responseMassage);
                    jsonError = new JSONObject(jsonObject.getString("error"));
                    // Statuses 400, 403, 406 and 500 show the server's comment. 404 hides the
                    // group header, since there are no groups to list. Any other code shows
                    // nothing.
                    switch (error.networkResponse.statusCode) {
                        case 403:
                            makeErrorMessageToast(jsonError.getString("comment"));
                            break;
                        case 406:
                            makeErrorMessageToast(jsonError.getString("comment"));
                            break;
                        case 400:
                            makeErrorMessageToast(jsonError.getString("comment"));
                            break;
                        case 500:
                            makeErrorMessageToast(jsonError.getString("comment"));
                            break;
                        case 404:
                            if (header != null) {
                                header.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    hideProgress();
                    stopRefresh();
                    Log.e(FRAGMENT_TAG, "JSONException : " + e);
                }
            }
        }
    };

    protected Response.Listener<JSONObject> allTaxiGroupSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Like the error path, indicators are stopped before the body is inspected.
            Log.e(FRAGMENT_TAG, "response : " + response);
            hideProgress();
            stopRefresh();
            Object error = null;
            try {
                // get throws JSONException when the key is missing, which leaves error as null.
                error = response.get("error");
            } catch (JSONException e) {
                Log.e("taxiGetAllGroup", e.toString());
            }
            // groups are shown only when the response has no "error" entry
            if (error == null) {
                setGroupsToAdapter(response);
            }
        }
    };

    private void makeErrorMessageToast(String massage) {
        Toast.makeText(mActivity, massage, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftKeyboard() {
        // Skipped when the fragment is detached or when no view has focus, since there is then no
        // window token to pass.
        if (isAdded()) {
            if (mActivity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private void initPlacesAutoComplete(LatLng latLng) {
        // The autocompleter is centred on the given location. Both text watchers share it and
        // differ only by position, so typing in either field routes queries to the matching
        // callback. Each call adds new watchers to the two fields.
        placesAutoCompleter = new PlacesAutoCompleter(mActivity, latLng, BaseTaxiFragment.this);
        placesAutoCompleter.init();
        fromTextWatcher = new TaxiTextWatcher(FIRST);
        fromTextWatcher.setPlacesAutoCompleter(placesAutoCompleter);
        fromEditView.addTextChangedListener(fromTextWatcher);
        toTextWatcher = new TaxiTextWatcher(SECOND);
        toTextWatcher.setPlacesAutoCompleter(placesAutoCompleter);
        destinationEditView.addTextChangedListener(toTextWatcher);
        setDontShowStatus();
    }

    public void showPopup(View v, final int status) {
        // The PopupMenu serves only to obtain a MenuInflater the first time. The visible menu is a
        // PopupWindow built from popup_menu_layout, with rows for current location, home and work
        // that all act on the field chosen by status.
        PopupMenu popup = new PopupMenu(mActivity, v);
        if (menuInflater == null) {
             menuInflater = popup.getMenuInflater();
        }
        final PopupWindow popupWindow = new PopupWindow(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_menu_layout, null);
        TextView currentLocation = (TextView) ButterKnife.findById(view, R.id.current_location_tv);
        final Resources resources = getResources();
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner of the chosen field is shown, and a new runnable with that status
                // replaces initRunnable, so the next fix fills that field.
                if (status == FIRST) {
                    progressFrom.setVisibility(View.VISIBLE);
                } else if (status == SECOND) {
                    progressTo.setVisibility(View.VISIBLE);
                }
                setDontShowStatus();
                initRunnable = new FirstInitRunnable(status, BaseTaxiFragment.this, fragmentType);
                startLocationService();
                popupWindow.dismiss();
            }
        });
        final Bundle bundle = new Bundle();
        RelativeLayout homeAddressRow = (RelativeLayout) ButterKnife.findById(view, R.id.home_address_row);
        // Read once when the popup is built; a preference change takes effect only the next time
        // the popup opens.
        final String address = UserPreferences.getHomeAddress();
        homeAddressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be stored as well. parseDouble throws
                // NumberFormatException if the stored text is not a number.
                if (address != null && UserPreferences.getHomeAddressLat() != null
                        && UserPreferences.getHomeAddressLng() != null) {
                    setDontShowStatus();
                    double lat = Double.parseDouble(UserPreferences.getHomeAddressLat());
                    double lng = Double.parseDouble(UserPreferences.getHomeAddressLng());
                    writeToTextView(status, lat, lng, UserPreferences.getHomeAddress());
                    AddressChangeEvent event = new AddressChangeEvent();
                    event.setLatLng(new LatLng(lat, lng));
                    event.setPosition(status);
                    EventBus.getDefault().post(event);
                    popupWindow.dismiss();
                } else {
                    startHomeAddressDialog(bundle);
                    popupWindow.dismiss();
                }
            }
        });
        TextView homeTv = (TextView) ButterKnife.findById(view, R.id.home_tv);
        TextView homeAddress = (TextView) ButterKnife.findById(view, R.id.home_address);
        Fonts.setFontRobotoLight(homeAddress, mActivity);
        ImageView editHomeAddressBtn = (ImageView) ButterKnife.findById(view, R.id.edit_home_address_btn);
        editHomeAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startHomeAddressDialog(bundle);
                    popupWindow.dismiss();
            }
        });

        // With a saved address the row shows its label, the address and an edit button. Without
        // one it shows only the add prompt, centred vertically.
        if (address != null) {
            homeTv.setText(resources.getString(R.string.home_address_taxi));
            homeAddress.setVisibility(View.VISIBLE);
            homeAddress.setText(address);
            editHomeAddressBtn.setVisibility(View.VISIBLE);
        } else {
            homeTv.setText(resources.getString(R.string.add_home_address));
            homeTv.setGravity(Gravity.CENTER_VERTICAL);
            homeAddress.setVisibility(View.GONE);
            editHomeAddressBtn.setVisibility(View.GONE);
        }
        RelativeLayout workAddressRow = (RelativeLayout) ButterKnife.findById(view, R.id.work_address_row);

        final String workAddressStr = UserPreferences.getWorkAddress();
        workAddressRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workAddressStr != null && UserPreferences.getWorkAddressLat() != null
                        && UserPreferences.getWorkAddressLng() != null) {
                    setDontShowStatus();
                    double lat = Double.parseDouble(UserPreferences.getWorkAddressLat());
                    double lng = Double.parseDouble(UserPreferences.getWorkAddressLng());
                    writeToTextView(status, lat, lng, UserPreferences.getWorkAddress());
                    AddressChangeEvent event = new AddressChangeEvent();
                    event.setLatLng(new LatLng(lat, lng));
                    event.setPosition(status);
                    EventBus.getDefault().post(event);
                    popupWindow.dismiss();
                } else {
                    startWorkAddressDialog(bundle);
                    popupWindow.dismiss();
                }
            }
        });
        TextView workTv = (TextView) ButterKnife.findById(view, R.id.work_tv);
        TextView workAddress = (TextView) ButterKnife.findById(view, R.id.work_address);
        Fonts.setFontRobotoLight(workAddress, mActivity);
        ImageView editWorkAddressBtn = (ImageView) ButterKnife.findById(view, R.id.edit_work_address_btn);
        editWorkAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWorkAddressDialog(bundle);
                popupWindow.dismiss();
            }
        });
        if (workAddressStr != null) {
            workTv.setText(resources.getString(R.string.work_address_taxi));
            workAddress.setVisibility(View.VISIBLE);
            workAddress.setText(workAddressStr);
            editWorkAddressBtn.setVisibility(View.VISIBLE);
        } else {
            workTv.setText(resources.getString(R.string.add_work_address));
            workTv.setGravity(Gravity.CENTER_VERTICAL);
            workAddress.setVisibility(View.GONE);
            editWorkAddressBtn.setVisibility(View.GONE);
        }

        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_search_map_event));
        // Pixel offsets from the anchor's bottom-left corner: 40 to the left and 18 down.
        int xOff = -40;
        int yOff = 18;
        popupWindow.showAsDropDown(v, xOff, yOff);
    }

    protected void startHomeAddressDialog(Bundle bundle) {
        // Writes the map mode and the subclass's city into the bundle shared by every row of the
        // popup it was created for.
        bundle.putString("MAP ARG KEY", "MAP ARG HOME ADDRESS");
        bundle.putString("MA CITY KEY", getCity());
    }

    protected void startWorkAddressDialog(Bundle bundle) {
        bundle.putString("MAP ARG KEY", "MAP ARG WORK ADDRESS");
        bundle.putString("MA CITY KEY", getCity());
    }

    protected void setDontShowStatus() {
        // Has no effect until initPlacesAutoComplete has created both watchers. Callers use it
        // before changing field text in code.
        if (fromTextWatcher != null && toTextWatcher != null) {
            fromTextWatcher.setStatus(TaxiTextWatcher.DONT_SHOW);
            toTextWatcher.setStatus(TaxiTextWatcher.DONT_SHOW);
        }
    }

    private void writeToTextView(int status, double lat, double lng, String address) {
        // For the from field the city is also refreshed in the background; the destination only
        // changes text and coordinates.
        if (status == FIRST) {
            mFirstLocation = new LatLng(lat, lng);
            setTextToFromEditView(address);
            getCityName(lat, lng);
        } else if (status == SECOND) {
            mSecondLocation = new LatLng(lat, lng);
            destinationEditView.setText(address);
        }
    }

    private void getCityName(final double lat, final double lng) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread. cityStr keeps its old value when no address is found, and
                // becomes null if the address has no locality.
                Address a = AddressUtil.getAddressLatLon(new LatLng(lat, lng), mGeocoder);
                if (a != null) {
                    cityStr = a.getLocality();
                }
            }
        }).start();
    }

    public void showGroup(long id) {
        // Uses the child fragment manager and adds the group screen to R.id.container only if none
        // with its tag is present, so repeated taps do not stack screens.
        FragmentManager fm = getfManager();
        Fragment fragment = fm.findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
        if (fragment == null) {
            Fragment groupFragment = new GroupTaxiFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("ID", id);
            groupFragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.container, groupFragment, GroupTaxiFragment.FRAGMENT_TAG).commit();
        }
    }

    private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // Only Done hides the keyboard and consumes the action; other actions return false so
            // the default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                result = true;
            }
            return result;
        }
    };

    private AdapterView.OnItemClickListener toOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setDontShowStatus();
            // The chosen suggestion is reverse geocoded from its coordinates, so the field shows
            // the geocoder's text rather than the suggestion's. Suggestions without coordinates
            // are ignored.
            TaxiPlace place = possiblePlacesToAdapter.getPlace(position);
            if (place != null && place.getLatLng() != null) {
                String address = getAddressFromLatLon(place.getLatLng(), null);
                destinationEditView.setText(address);
                mSecondLocation = place.getLatLng();
                addressChange(address, SECOND);
                hideSoftKeyboard();
            }
        }
    };

    private AdapterView.OnItemClickListener fromOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setDontShowStatus();
            TaxiPlace place = possiblePlacesFromAdapter.getPlace(position);
            if (place != null && place.getLatLng() != null) {
                // Geocoding with ADD_CITY updates the city. The text is set before mFirstLocation,
                // so refreshView still sees the previous location.
                String address = getAddressFromLatLon(place.getLatLng(), ADD_CITY);
                setTextToFromEditView(address);
                mFirstLocation = place.getLatLng();
                addressChange(address, FIRST);
                hideSoftKeyboard();
            }
        }
    };

    protected abstract void refreshView();

    private void initGoogleAnalytics() {
        String id = getResources().getString(R.string.ga_trackingId);
        // Sends one open_screen event for each onCreate.
        Tracker tracker = GoogleAnalytics.getInstance(mActivity).newTracker(id);
        tracker.setScreenName(BaseTaxiFragment.class.getSimpleName());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel(BaseTaxiFragment.class.getSimpleName())
                .build());
    }

    private void removeLocationUpdate() {
        // Skipped when the client is not connected, since the request belongs to that connection.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, BaseTaxiFragment.this);
        }
    }

    /**
     * Supplies the city placed in the home and work address bundles.
     */
    protected abstract String getCity();

    protected abstract String getCityFromEvent(Event tripPlan);

    protected abstract String getFragmentType();
    protected abstract void isTripPlanTaxi();
    protected abstract void initActionBarTitle(Activity activity);
    protected abstract void initCalendarInfo();
    protected abstract void setDefaultDateTime();
    protected abstract TaxiRide setTaxiRideIdAndCity(TaxiRide tr);
    protected abstract void taxiTypeBehavior();
    protected FragmentManager getfManager() {
        // The child fragment manager is cached on first use; every picker, map dialog and group
        // screen goes through it.
        if (fManager == null) {
            fManager = getChildFragmentManager();
        }
        return fManager;
    }

    protected abstract VolleySuccessListener<Event, JSONObject> getSuccessEventListener();

    protected void hideProgress() {
        // Null-checked because network callbacks can arrive after onDestroyView has cleared the
        // view fields.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void stopRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * greenrobot EventBus delivers events to methods named onEventMainThread on the main thread,
     * so these handlers may touch views directly.
     */
    public class EventBusEventListener {

        public void onEventMainThread(TaxiAddressErrorEvent e) {
            // Explicit flags take priority. Otherwise the first empty field, checked from then
            // destination, is marked; when neither is empty nothing changes.
            if (e.isFromAddressError()) {
                // from
                initFromErrorView();
            } else if (e.isToAddressError()) {
                // destination
                initDestinationErrorView();
            } else if (TextUtils.isEmpty(fromEditView.getText().toString().trim())) {
                // from
                initFromErrorView();
            } else if (TextUtils.isEmpty(destinationEditView.getText().toString().trim())) {
                // destination
                initDestinationErrorView();
            }
        }

        public void onEventMainThread(ErrorEvent event) {
            Toast.makeText(mActivity, event.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initDestinationErrorView() {
        // Clears the field, shows the red error hint, focuses it and scrolls the form to the top.
        destinationEditView.setText("");
        setErrorHint(destinationEditView);
        destinationEditView.requestFocus();
        mScrollView.smoothScrollTo(destinationEditView.getScrollX(), 0);
    }

    private void initFromErrorView() {
        setTextToFromEditView("");
        setErrorHint(fromEditView);
        fromEditView.requestFocus();
        mScrollView.smoothScrollTo(fromEditView.getScrollX(), 0);
    }

    private <T extends TextView> void setErrorHint(T view) {
        // The hint replaces any existing hint and stays red until something else changes it.
        view.setHint(getResources().getString(R.string.error_hint));
        view.setHintTextColor(getResources().getColor(R.color.red));
    }

    // google api
    protected void returnToRideBehavior(TaxiRide taxiRide) {
        // Restores only the from location, from the held ride's coordinates. Geocoding with
        // ADD_CITY also restores the city, and the text is set only while the view is bound.
        setDontShowStatus();
        mFirstLocation = new LatLng(taxiRide.getCoordinates().getFromLat(),
                taxiRide.getCoordinates().getFromLng());
        if (fromEditView != null) {
            setTextToFromEditView(getAddressFromLatLon(mFirstLocation, ADD_CITY));
        }
    }

    private void initLocationServices() {
        // This fragment receives all connection callbacks. The client connects right away, and
        // onStart connects it again when online.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    public Geocoder getGeoCoder() {
        // Created lazily with the user's locale and reused for all reverse geocoding.
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(getActivity(), UserPreferences.getLocale());
            Log.d("geocoder", mGeocoder.toString());
        }
        return mGeocoder;
    }

}
