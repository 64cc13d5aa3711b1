/*
 * Shows a full-screen dialog where the user picks a point by moving a map, and sends that point to
 * the target fragment when OK is pressed. The dialog starts on the event's coordinates if an event
 * was passed. Otherwise it forward-geocodes the city argument and, once location permission is
 * granted, moves to the first usable location fix. Every camera move is reverse-geocoded into the
 * address field, and typing in that field feeds a place autocompleter whose picks move the camera.
 * Blocking Geocoder calls run one at a time on a single-thread executor, and their results are
 * posted back to the UI thread. The map, the location client and the views share the marker, arg
 * and mode fields, and the bound views exist only between onCreateView and onDestroyView.
 */
package org.brirelia.taxi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.taxi.adapter.PossiblePlacesAdapter;
import org.brirelia.taxi.pojo.SetAdapterEvent;
import org.brirelia.taxi.pojo.TaxiPlace;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.PlacesAutoCompleter;
import org.brirelia.taxi.utility.TaxiTextWatcher;
import org.brirelia.taxi.utility.util.OnlineUtil;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Key arguments :
 * 1. MA CITY KEY -> String, the name of a city.
 * 2. MAP ARG KEY -> Store: FIRST_ADDRESS or SECOND_ADDRESS or HOME_ADDRESS or WORK_ADDRESS for google map arguments.
 * 3. TAXI TYPE KEY -> Store variable types taxi.
 * 4. TAXI EVENT -> The current event.
 */
public class MapDialogFragment extends DialogFragment
        implements
        GoogleMap.OnCameraChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, PlacesAutoCompleter.OnPlacesDownloadListener,
        OnMapReadyCallback {

    public static final String TAG = MapDialogFragment.class.getSimpleName();

    /*История адресов*/
    private boolean isAddressHistoryContainerVisible = false;

    /**
     * Built and connected in onCreate, connected again in onStart and disconnected in onStop.
     * Location updates are registered from onConnected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created lazily by getGeocoder and handed to executor tasks.
     */
    private Geocoder mGeocoder;
    /**
     * Null until initPlaces first runs, which happens after a city geocode, a location fix or a
     * place pick. Stopped in onStop.
     */
    private PlacesAutoCompleter mPlacesAutoСompleter;

    /**
     * Null until onMapReady, so code reached from a location fix or the executor checks it before
     * use.
     */
    private GoogleMap map;
    /**
     * Read from "TAXI TYPE KEY". 0 means no event is read; 2 makes onLocationChanged ignore fixes.
     */
    private short type;

    /**
     * A single thread, so geocoding jobs run one after another in the order they were queued.
     */
    private ExecutorService executorService;

    /**
     * Kept from onCreate so executor tasks can post to the UI thread through runOnUiThread.
     */
    private FragmentActivity activity;
    /**
     * Non-null only when type is non-zero. When set, the map opens on its coordinates and location
     * updates are never requested.
     */
    private Event event;
    /**
     * Selects which listener method OK calls. Starts from "MAP ARG KEY" and is switched to the
     * home or work mode by the address rows and edit buttons.
     */
    private String arg;
    /**
     * The point OK sends. It is written on the main thread by camera moves and picks, and on the
     * executor thread by the city geocode.
     */
    private LatLng marker;
    private String city;

    /**
     * Both listeners are taken from the target fragment in onAttach and cleared in onDetach;
     * either can stay null.
     */
    private MarkerLocationFind markerLocationFind;
    private OnRegularAddressListener onRegularAddressListener;

    /**
     * Created together with textWatcher in initPlaces, so a non-null textWatcher implies this
     * adapter exists too.
     */
    private PossiblePlacesAdapter possiblePlacesAdapter;
    private TaxiTextWatcher textWatcher;

    @Bind(R.id.address)
    protected AutoCompleteTextView address;

    @Bind(R.id.okBtn)
    protected Button okButton;

    /*Home address*/
    @Bind(R.id.home_address_row)
    protected RelativeLayout homeAddressRow;
    @Bind(R.id.work_address_row)
    protected RelativeLayout workAddressRow;
    @Bind(R.id.home_tv)
    protected TextView homeTv;
    @Bind(R.id.home_address)
    protected TextView homeAddress;
    @Bind(R.id.edit_home_address_btn)
    protected ImageView editHomeAddress;
    @Bind(R.id.address_history_container)
    protected LinearLayout addressHistoryContainer;
    /* Work address*/
    @Bind(R.id.work_tv)
    protected TextView workTv;
    @Bind(R.id.work_address)
    protected TextView workAddress;
    /* button*/
    @Bind(R.id.history_address_btn)
    protected Button history;
    /*Clear address btn*/
    @Bind(R.id.clear_btn)
    protected ImageView clearBtn;

    @Bind(R.id.edit_work_address_btn)
    protected ImageView editWorkAddress;
    /* google map*/
    @Bind(R.id.mapview)
    protected MapView mapView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: activity must be set before initGoogleApiClient uses it, and the
        // arguments must be present with "MAP ARG KEY" set, because OK later calls equals on arg.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        initGoogleApiClient();
        // Initializes the Maps classes so CameraUpdateFactory can be used before the map is ready.
        MapsInitializer.initialize(activity);
        arg = getArguments().getString("MAP ARG KEY");
        Log.d(TAG, arg);
        city = setCity();
        Log.d(TAG, "city : " + city);
        event = setEvent();
        executorService = Executors.newSingleThreadExecutor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to be called before the dialog's content is set, and onCreateView
        // runs before that happens. Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog
        // undimmed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View view = inflater.inflate(R.layout.fragment_map_dialog, container, false);
        // Must come before any view field is touched below.
        ButterKnife.bind(this, view);
        address.setOnItemClickListener(onItemClickListener);
        // A MapView hosted in a fragment needs its lifecycle calls forwarded. onCreate is forwarded
        // here; the others are forwarded from the matching fragment callbacks.
        mapView.onCreate(null);
        // onMapReady arrives later on the main thread; until then map stays null.
        mapView.getMapAsync(this);
        okButton.setOnClickListener(okBtnCL);
        initHistoryView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the fragment lifecycle: the MapView is resumed after super and paused before
        // super.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Runs after every camera change, including the programmatic moves made for the event, the
     * city, location fixes and picks. Each change therefore queues one reverse geocode of the new
     * centre.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        marker = cameraPosition.target;
        Log.d(" onCameraChange ", (cameraPosition != null ? cameraPosition.toString() : "[Empty]"));
        Log.d("onCameraChange:isAdded", String.valueOf(isAdded()));
        // The callback can arrive after the fragment has been removed, when the views and the
        // activity can no longer be used.
        if (isAdded()) {
            // The watcher exists only after initPlaces. Setting it to DONT_SHOW and emptying the
            // adapter keeps old suggestions from showing while the field is overwritten.
            if (textWatcher != null) {
                textWatcher.setStatus(TaxiTextWatcher.DONT_SHOW);
                possiblePlacesAdapter.clear();
            }
            address.dismissDropDown();
            Log.d("onCameraChange ", "executorService.execute: " + cameraPosition + " getGeoCoder " + getGeocoder());
            // The geocoder is fetched here on the main thread, so its lazy creation never happens
            // on the executor.
            executorService.execute(new CameraChangeRunnable(cameraPosition, getGeocoder()));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // With an event the map is placed from the event, so no location fix is wanted. Location
        // updates are requested only when both fine and coarse permission are granted; otherwise a
        // permission fragment is added and nothing more happens until the next connection.
        if (event == null) {
            int hasAccessFineLocation = ContextCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION);
            if (hasAccessFineLocation != PERMISSION_GRANTED) {
                startPermissionFragment(ACCESS_FINE_LOCATION);
            } else {
                int hasAccessCoarseLocation = ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION);
                if (hasAccessCoarseLocation != PERMISSION_GRANTED) {
                    startPermissionFragment(ACCESS_COARSE_LOCATION);
                } else {
                    Log.d(TAG, "onConnected : " + hasAccessFineLocation);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The target fragment can implement either interface, both or neither. Whatever it does
        // not implement stays null, and OK then does nothing for that mode.
        if (getTargetFragment() instanceof MarkerLocationFind) {
            markerLocationFind = (MarkerLocationFind) getTargetFragment();
        }
        if (getTargetFragment() instanceof OnRegularAddressListener) {
            onRegularAddressListener = (OnRegularAddressListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        markerLocationFind = null;
        onRegularAddressListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for SetAdapterEvent delivery; onStop unregisters to keep the calls paired.
        EventBus.getDefault().register(this);
        // Done here and not in onCreateView, because the dialog window is laid out by now.
        initSize();
        if (mGoogleApiClient != null) {
            // The client was already connected in onCreate; calling connect on a client that is
            // already connecting or connected does nothing.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // FusedLocationApi needs a connected client, so updates are removed only while it is still
        // connected, and before it is disconnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            removeLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        if (mPlacesAutoСompleter != null) {
            mPlacesAutoСompleter.onStop();
        }
        super.onStop();
    }

    /**
     * The locale is read once, when the geocoder is first created, and kept for the rest of the
     * fragment's life.
     */
    private Geocoder getGeocoder() {
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(getActivity(), UserPreferences.getLocale());
            Log.d("getGeoCoder", mGeocoder.toString());
        }
        return mGeocoder;
    }

    private void removeLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onDestroyView() {
        // mapView.onDestroy is called before unbind, while the field is still non-null.
        mapView.onDestroy();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Can arrive after onDestroyView has set mapView to null.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    private void initSize() {
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog. Otherwise the window
        // fills the screen in both dimensions.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    private void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Sets the field and also returns it, and onCreate then assigns the same value again.
     */
    private String setCity() {
        city = getArguments().getString("MA CITY KEY");
        return city;
    }

    /**
     * Asks for high-accuracy fixes every 10 s, or every 5 s at the fastest. onLocationChanged
     * removes the updates after the first fix it accepts, so in practice a single fix is used.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Bundle.getShort returns 0 when the key is absent, so a missing type means no event. Any
     * non-zero type, for example 2, reads the "TAXI EVENT" parcelable, which may itself be null.
     */
    private Event setEvent() {
        type = getArguments().getShort("TAXI TYPE KEY");
        return type != 0 ? (Event) getArguments().getParcelable("TAXI EVENT") : null;
    }

    /**
     * setMyLocationEnabled requires location permission, so it is called only when both
     * permissions are granted. setMyLocationOnMap runs either way, because the event and city
     * paths do not need permission.
     */
    private void setupGoogleMap() {
        int hasAccessFineLocation = ContextCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION);
        Log.d("FINE_LOCATION", "hasAccessFineLocation = " + (hasAccessFineLocation != PERMISSION_GRANTED));
        if (hasAccessFineLocation != PERMISSION_GRANTED) {
            startPermissionFragment(ACCESS_FINE_LOCATION);
        } else {
            int hasAccessCoarseLocation = ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION);
            Log.d("COARSE_LOCATION", "hasAccessCoarseLocation = " + (hasAccessCoarseLocation != PERMISSION_GRANTED));
            if (hasAccessCoarseLocation != PERMISSION_GRANTED) {
                startPermissionFragment(ACCESS_COARSE_LOCATION);
            } else {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
            }
        }
        setMyLocationOnMap();
    }

    private void setMyLocationOnMap() {
        // Zoom 15 on the event coordinates. The move fires onCameraChange, which fills the address
        // field.
        if (event != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(event.getMap()
                    .getMapLat(), event.getMap().getMapLng())).zoom(15).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        } else {
            getMyLocation();
        }
    }

    public void getMyLocation() {
        // Forward-geocodes the city name off the main thread. A null or empty city does nothing,
        // and the map keeps its default view.
        if (!TextUtils.isEmpty(city)) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    getAddressFromString(city);
                }
            });
        }
    }

    private void startPermissionFragment(String permission) {
        // Code 11 is the request code sent back to this fragment as target. The child is added to
        // R.id.fragment_container, so the dialog layout must contain that container.
        int requestCode = 11;
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        fragment.setArguments(bundle);
        fragment.setTargetFragment(MapDialogFragment.this, requestCode);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, PermissionRequestFragment
                .FRAGMENT_TAG).commit();
    }

    private void addMarkerToMap(LatLng latLng) {
        marker = latLng;
    }

    /**
     * Runs on the executor thread, because getFromLocationName blocks, and uses only the first
     * match. Both an IOException and an empty result leave marker, camera and text unchanged. The
     * return value is null in every case.
     */
    private Address getAddressFromString(String city) {
        List<Address> add = null;
        try {
            add = getGeocoder().getFromLocationName(city, 1);
        } catch (IOException e) {
            Log.d("getFromLocationName", e.toString());
        }
        if (add != null && add.size() != 0) {
            Address address = add.get(0);
            Log.d("Address", address.toString());
            marker = new LatLng(address.getLatitude(), address.getLongitude());
            final LatLng target = marker;
            final CameraPosition cameraPosition = new CameraPosition.Builder().target(marker).zoom(15).build();
            // View and map work is posted to the UI thread. getView is checked because the view
            // can be destroyed before the post runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        initPlaces(target);
                    }
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            });
            /*добавление маркера на карту*/
            addMarkerToMap(new LatLng(address.getLatitude(), address.getLongitude()));
            // Shows the city name at first. The camera move fires onCameraChange, whose reverse
            // geocode is queued behind this task and can then replace the city name with a street
            // address.
            setTextToAddress(city);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(getClass().getSimpleName(), "location : " + location);
        Log.d("type != TRAIN_TAXI :", type != 2 ? String.valueOf(true) :
                String.valueOf(false));
        Log.d("event == null : ", event == null ? String.valueOf(true) : String.valueOf(false));
        Log.d("location != null : ", location != null ? String.valueOf(true) : String.valueOf(false));
        // Ignores fixes when type is 2, when an event was given, or when the fix is null.
        // Otherwise it stops the updates once, when still connected, so later fixes cannot move
        // the camera again.
        if (type != 2 && event == null && location != null) {
            Log.d(getClass().getSimpleName(), "onLocationChanged : is enter");
            if (mGoogleApiClient.isConnected()) {
                removeLocationUpdates();
            }
            drawOnMap(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    private void initPlaces(LatLng latLng) {
        // Runs only once. The first caller's point is the one the autocompleter is built with, and
        // the watcher and adapter are attached to the field at the same moment. It touches views,
        // so it must run on the UI thread.
        if (mPlacesAutoСompleter == null) {
            mPlacesAutoСompleter = new PlacesAutoCompleter(activity, latLng, this);
            mPlacesAutoСompleter.init();
            textWatcher = new TaxiTextWatcher(0);
            textWatcher.setPlacesAutoCompleter(mPlacesAutoСompleter);
            address.addTextChangedListener(textWatcher);
            possiblePlacesAdapter = new PossiblePlacesAdapter(activity);
            address.setAdapter(possiblePlacesAdapter);
        }
    }

    //нахождение адреса по геолокации//
    private void drawOnMap(final LatLng latLng) {
        // Reverse-geocodes on the executor thread, and does so only when online; offline, neither
        // the text nor the camera changes. Geocoder exceptions other than IOException propagate.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
        // The marker is updated even when offline, so OK still sends this point.
        marker = latLng;
        initPlaces(latLng);
        if (OnlineUtil.isOnline(activity)) {
            final int maxResult = 1;
            final Geocoder geocoder = getGeocoder();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(getClass().getSimpleName(), "drawOnMap : geocoder.getFromLocation");
                        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, maxResult);
                        if (addresses.size() != 0) {
                            Log.d(getClass().getSimpleName(), "addresses.size() != 0");
                            Address adres = addresses.get(0);
                            Log.e(TAG, "drawOnMap : " + adres.getAddressLine(0) + adres.getLocality());
                            // Example: an address line "12 Main St" with locality "Springfield"
                            // gives "12 Main St, Springfield". setTextToAddress posts the change
                            // itself.
                            setTextToAddress(String.format("%s, %s", adres.getAddressLine(0), adres.getLocality()));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (address != null) {
                                        Fonts.setFontRobotoLight(address, activity);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "drawOnMap : " + e.toString());
                    }
                }
            });
            // The map may still be null if a fix comes before onMapReady.
            if (map != null) {
                // When the animation ends, onCameraChange runs its own reverse geocode, which can
                // overwrite this text with the "%s %s" format without a comma.
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onPlacesFromDownload(final List<TaxiPlace> placesList) {
        // Called from the autocompleter, possibly off the main thread, so the adapter change is
        // posted. The adapter exists because the autocompleter is only created alongside it.
        // Results are appended, and onCameraChange is what empties the list.
        if (isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    possiblePlacesAdapter.addAll(placesList);
                }
            });
        }
    }

    @Override
    public void onPlacesToDownload(List<TaxiPlace> placesList) {
    }

    /**
     * Can be called from any thread. isAdded and address are checked on the calling thread, and
     * the text change is posted.
     */
    private void setTextToAddress(final String s) {
        Log.d(TAG, s);
        Log.d("setTextToAddress", "isAdded() :" + isAdded() + " address != null " + (address != null));
        if (isAdded() && address != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread, so the runOnUiThread inside hideDropDown
                    // executes at once. The watcher is set to DONT_SHOW and the drop-down height
                    // to 0 before setText fires the watcher.
                    hideDropDown();
                    Log.d(TAG, s);
                    address.setText(s);
                    // Puts the cursor after the new text.
                    address.setSelection(address.getText().length());
                }
            });
        }
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, since the focused view supplies the window token.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initHistoryView() {
        homeAddressRow.setOnClickListener(addressRowCL);
        workAddressRow.setOnClickListener(addressRowCL);
        /*     Home Address     */
        Fonts.setFontRobotoLight(homeAddress, activity);
        editHomeAddress.setOnClickListener(editBtnCL);
        /*если пустое поле хоум адресса*/
        if (UserPreferences.getHomeAddress() != null) {
            homeTv.setText(getResources().getString(R.string.home_address_taxi));
            homeAddress.setText(UserPreferences.getHomeAddress());
            editHomeAddress.setVisibility(View.VISIBLE);
        } else {
            homeTv.setText(getResources().getString(R.string.add_home_address_taxi));
            homeAddress.setVisibility(View.GONE);
            editHomeAddress.setVisibility(View.GONE);

        }

        /*       Work address        */
        Fonts.setFontRobotoLight(workAddress, activity);
        editWorkAddress.setOnClickListener(editBtnCL);
        /*если пустое поле рабочего адреса*/
        if (UserPreferences.getWorkAddress() != null) {
            workTv.setText(getResources().getString(R.string.work_address_taxi));
            workAddress.setText(UserPreferences.getWorkAddress());
            editWorkAddress.setVisibility(View.VISIBLE);
        } else {
            workTv.setText(getResources().getString(R.string.add_work_address_taxi));
            workAddress.setVisibility(View.GONE);
            editWorkAddress.setVisibility(View.GONE);
        }

        history.setOnClickListener(historyCL);
        clearBtn.setOnClickListener(clearCL);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The listener is set before setupGoogleMap moves the camera, so the first position is
        // also reverse-geocoded.
        map.setOnCameraChangeListener(this);
        setupGoogleMap();
    }

    private void hideHistoryContainer() {
        // The flag and the visibility are always changed together, so historyCL can toggle from
        // the flag.
        addressHistoryContainer.setVisibility(View.GONE);
        isAddressHistoryContainerVisible = false;
    }

    private void showHistoryContainer() {
        addressHistoryContainer.setVisibility(View.VISIBLE);
        isAddressHistoryContainerVisible = true;
    }

    /**
     * EventBus calls methods with this name off the main thread. It restores the WRAP_CONTENT
     * drop-down height that hideDropDown set to 0, once the field and adapter exist.
     */
    public void onEventBackgroundThread(SetAdapterEvent event) {
        if(address!=null&&possiblePlacesAdapter!=null){
            address.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }

    private void hideDropDown() {
        // Does nothing before initPlaces has created the watcher.
        if (textWatcher != null) {
            textWatcher.setStatus(TaxiTextWatcher.DONT_SHOW);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (address != null) {
                        address.setDropDownHeight(0);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the target fragment; receives the chosen point in the home and work address
     * modes.
     */
    public interface OnRegularAddressListener {

        void onHomeAddressSet(LatLng coord);

        void onWorkAddressSet(LatLng coord);
    }

    /**
     * Implemented by the target fragment; receives the chosen point in the first and second marker
     * modes.
     */
    public interface MarkerLocationFind {
        void firstMarkerLocationFind(LatLng coord);

        void secondMarkerLocationFind(LatLng coord);
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null place is ignored. Otherwise the field shows the place's address, the camera
            // moves there, which updates marker, and the keyboard is hidden. A
            // NullPointerException in these steps is logged and the remaining steps are skipped.
            TaxiPlace place = possiblePlacesAdapter.getPlace(position);
            if (place != null) {
                try {
                    address.setText(place.getAddress());
                    drawOnMap(place.getLatLng());
                    hideSoftKeyboard();
                } catch (NullPointerException e) {
                    Log.e("PossiblePlacesAdapter", e.toString());
                }
            }
        }
    };

    /*
    * Проверяет адресс и возвращает точку на карте адрес просмотра которой на карте нужно увидеть
     */
    private View.OnClickListener okBtnCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the camera-centred marker, not the typed text. Example: with arg "MAP ARG
            // SECOND" and a marker set, secondMarkerLocationFind receives it. An unmatched arg, a
            // null marker or a null listener sends nothing, and the dialog is dismissed in every
            // case.
            if (arg.equals("MAP ARG FIRST") & marker != null) {
                if (markerLocationFind != null) {
                    markerLocationFind.firstMarkerLocationFind(marker);
                }
            } else if (arg.equals("MAP ARG SECOND") & marker != null) {
                if (markerLocationFind != null) {
                    markerLocationFind.secondMarkerLocationFind(marker);
                }
            } else if (arg.equals("MAP ARG HOME ADDRESS") & marker != null) {
                if (onRegularAddressListener != null) {
                    onRegularAddressListener.onHomeAddressSet(marker);
                }
            } else if (arg.equals("MAP ARG WORK ADDRESS") & marker != null) {
                if (onRegularAddressListener != null) {
                    onRegularAddressListener.onWorkAddressSet(marker);
                }
            }
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clearCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the text is cleared; marker keeps its last value, so OK still sends that point.
            address.clearListSelection();
            address.clearComposingText();
            address.setText("");

        }
    };


    //////////Запускает окно истории адресов Дом/работа или Поиска//////////////////
    private View.OnClickListener historyCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAddressHistoryContainerVisible) {
                hideHistoryContainer();
            } else {
                showHistoryContainer();
            }
        }
    };
    /**
     * When a saved address and both saved coordinates exist, the stored strings are parsed into a
     * point and the camera moves there; a non-numeric stored value throws NumberFormatException.
     * Otherwise the row switches to the matching save mode. For example, with no home address
     * stored, tapping the home row makes the next OK call onHomeAddressSet.
     */
    private View.OnClickListener addressRowCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_address_row:
                    if (UserPreferences.getHomeAddress() != null && UserPreferences
                            .getHomeAddressLat() != null && UserPreferences.getHomeAddressLng() != null) {
                        double lat = Double.parseDouble(UserPreferences.getHomeAddressLat());
                        double lng = Double.parseDouble(UserPreferences.getHomeAddressLng());
                        drawOnMap(new LatLng(lat, lng));
                    } else {
                        arg = "MAP ARG HOME ADDRESS";
                        hideHistoryContainer();
                    }
                    break;
                case R.id.work_address_row:
                    if (UserPreferences.getWorkAddress() != null && UserPreferences
                            .getWorkAddressLat() != null && UserPreferences.getWorkAddressLng() != null) {
                        double lat = Double.parseDouble(UserPreferences.getWorkAddressLat());
                        double lng = Double.parseDouble(UserPreferences.getWorkAddressLng());
                        drawOnMap(new LatLng(lat, lng));
                    } else {
                        arg = "MAP ARG WORK ADDRESS";
                        hideHistoryContainer();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    ///////////////////Кнопки для ввода в режиме редактирования адреса Дом///работа////////
    private View.OnClickListener editBtnCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches to the home or work save mode without moving the camera, so OK stores
            // whatever point is currently centred.
            switch (v.getId()) {
                case R.id.edit_home_address_btn:
                    /*Логика для изменения пользовательской переменной Дом адрес*/
                    arg = "MAP ARG HOME ADDRESS";
                    hideHistoryContainer();
                    break;
                case R.id.edit_work_address_btn:
                    /*Логика для изменения пользовательской переменной Работа адрес*/
                    arg = "MAP ARG WORK ADDRESS";
                    hideHistoryContainer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reverse-geocodes one camera position on the executor thread. The position and the geocoder
     * are captured when the change happens.
     */
    private class CameraChangeRunnable implements Runnable {

        private CameraPosition mCameraPosition;
        private Geocoder mGeocoder;
        /**
         * 0 is used three ways: as the empty-size test, as the index of the first result and as
         * the index of its first address line.
         */
        private int ADDRESS_POSITION = 0;

        public CameraChangeRunnable(CameraPosition cameraPosition, Geocoder geocoder) {
            mCameraPosition = cameraPosition;
            mGeocoder = geocoder;
        }

        @Override
        public void run() {
            try {
                Log.d("CameraChangeRunnable ", " mGeocoder != null " + (mGeocoder != null));
                List<Address> addresses = mGeocoder.getFromLocation(mCameraPosition.target.latitude, mCameraPosition
                        .target.longitude, 1);
                // Example: one result with line "12 Main St" and locality "Springfield" sets the
                // text "12 Main St Springfield". A null or empty result, or an IOException, leaves
                // the field as it is.
                if (addresses != null && addresses.size() != ADDRESS_POSITION) {
                    Log.d(CameraChangeRunnable.class.getSimpleName(), addresses.toString());
                    hideDropDown();
                    setTextToAddress(String.format("%s %s", addresses.get(ADDRESS_POSITION)
                                    .getAddressLine(ADDRESS_POSITION),
                            addresses.get(ADDRESS_POSITION).getLocality())
                    );
                }
            } catch (IOException e) {
                Log.e(CameraChangeRunnable.class.getSimpleName(), "Geocoder.getFromLocation " + e);
            }
        }
    }
}
