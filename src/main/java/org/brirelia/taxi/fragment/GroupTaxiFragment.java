/*
 * Shows one group taxi ride and keeps it updated through the fragment's lifecycle. onCreate loads
 * the ride and builds the adapters. onCreateView binds the views and fills the labels and the city
 * spinner, then starts the map. When the map is ready it requests the route, places markers, fills
 * the passenger list and schedules repeating passenger-location tasks on a thread pool. onStart
 * binds the location services, and the first connection asks for each passenger's position. Chat
 * history comes from the database on a worker thread, and live messages arrive through TaxiChat
 * callbacks and EventBus events.
 */
package org.brirelia.taxi.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.profile.model.Profile;
import org.brirelia.activities.chat.adapters.ChatMessageAdapter;
import org.brirelia.taxi.adapter.CityAdapter;
import org.brirelia.taxi.adapter.GroupPassengersListAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.api.CancelRequest;
import org.brirelia.taxi.api.InfoForOnlineRideRequest;
import org.brirelia.taxi.api.RoadRequest;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.chat.MessageHolder;
import org.brirelia.taxi.chat.TaxiChat;
import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.IOChat;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.holders.PassengerAvatarBitmapHolder;
import org.brirelia.taxi.holders.PassengersMapMarkerHolder;
import org.brirelia.taxi.pojo.CancelRideEvent;
import org.brirelia.taxi.pojo.ErrorEvent;
import org.brirelia.taxi.pojo.PhoneCallEvent;
import org.brirelia.taxi.pojo.RouteResponse;
import org.brirelia.taxi.pojo.TaxiRideStatus;
import org.brirelia.taxi.service.GetPassengersLocationServices;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.runnable.ShowLocationOnMapRunnable;
import org.brirelia.taxi.utility.util.ListHeightUtil;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.RideCityUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.taxi.view.NestedMapView;
import org.brirelia.utils.DateFormatUtil;

/**
 * Screen for one group taxi ride loaded from the local database by the "ID" argument. It binds two
 * location services, shows the route and passengers on a map, runs the ride chat, and lists taxi
 * services for the ride's city. If the ride id is missing, setup stops after returnFrom has
 * queued the removal.
 */
public class GroupTaxiFragment extends Fragment implements TaxiChat.OnChatBehaviorListener, GroupPassengersListAdapter.OnViewActionClickListener {
    /**
     * Also used as the log tag for every Log call in this class.
     */
    public static final String FRAGMENT_TAG = GroupTaxiFragment.class.getSimpleName();
    /**
     * These fields are filled by the generated ViewBinder in onCreateView and stay null before
     * that, or for good when no ride was found.
     */
    @Bind(R.id.scrollView)
    protected NestedScrollView scrollView;
    @Bind(R.id.group_passengers_listView)
    protected RecyclerView groupPassengersRecyclerView;
    @Bind(R.id.car_info_edit_view)
    protected EditText carInfoEditView;
    @Bind(R.id.car_identifier)
    protected TextView carIdentifier;
    @Bind(R.id.group_owner_duty)
    protected LinearLayout groupOwnerDuty;
    @Bind(R.id.message_edit_text)
    protected EditText chatMessageEditText;
    @Bind(R.id.chat_message_list_view)
    protected ListView chatMessageListView;
    @Bind(R.id.taxi_services_list)
    protected ListView taxiServiceListView;
    @Bind(R.id.taxi_city)
    protected Spinner citySpinner;
    @Bind(R.id.hide_taxi_services_btn)
    protected ImageButton hideTaxiServicesListBtn;
    @Bind(R.id.mapview)
    protected NestedMapView mapView;
    @Bind(R.id.car_status)
    protected TextView carStatus;
    @Bind(R.id.taxi_services_panel)
    protected CardView taxiServicesPanel;
    @Bind(R.id.online_status_taxi_btn)
    protected Button rideStatusButton;
    @Bind(R.id.place_from)
    protected TextView from;
    @Bind(R.id.place_to)
    protected TextView to;
    @Bind(R.id.time)
    protected TextView time;
    @Bind(R.id.date)
    protected TextView date;
    @Bind(R.id.cost)
    protected TextView cost;
    /**
     * Assigned only inside the guarded block at the end of onCreate, and read only by
     * initPokemonFraction.
     */
    private Drawable mRedTriangleDrawable;
    private Drawable mYellowTriangleDrawable;
    private Drawable mBlueTriangleDrawable;
    /**
     * A copy of the ride's passengers made in onCreate. The map marker holder, the list adapter
     * and both location loops read this copy.
     */
    private List<Passenger> passengers;
    private GoogleMap mGoogleMap;
    private PassengersMapMarkerHolder passengerMapMarkerHolder;
    /**
     * Runs one repeating show-location task per passenger who shares their location. shutdownNow
     * in onDetach stops them all.
     */
    private ScheduledExecutorService showLocationService;
    private GroupPassengersListAdapter passengersListAdapter;
    /**
     * True from onServiceConnected until disconnect or onStop. It gates startGetPassengerLocation
     * and the unbinding in onStop.
     */
    private boolean mBound = false;
    /**
     * Makes sure the passenger location requests go out once per fragment instance, even if the
     * service connects again after a later onStart.
     */
    private boolean isGetLocationStart = false;
    /**
     * Cached in onCreate, and used instead of getActivity by the callbacks below.
     */
    private FragmentActivity activity;
    /**
     * Holds the ride's city name, added once by addCityToAdapter and passed to the spinner adapter
     * in initCitySpinner.
     */
    private List<String> city = new ArrayList<>();
    private TaxiRide taxiRide;
    private TaxiServicesListAdapter taxiServicesListAdapter;
    private Profile profile;
    private Handler uiHandler;
    /**
     * Obtained lazily by getOpenHelperManager and released with OpenHelperManager.releaseHelper in
     * onDetach.
     */
    private DatabaseHelper helper;
    private TaxiChat chat;
    private String taxiOrderType;
    private ChatMessageAdapter messageAdapter;
    private RequestQueue queue;
    private GetPassengersLocationServices mPassengersLocationServices;
    /**
     * The same final instance is registered in onViewCreated and unregistered in onDestroyView.
     */
    private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();
    /**
     * On the Done action with no KeyEvent, which is how the soft keyboard reports it, sends the
     * typed car identifier with the ride id and taxi service name. A Done that arrives with a
     * KeyEvent is only consumed. Any other action returns false so default handling continues.
     */
    private TextView.OnEditorActionListener carInfoListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (event == null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ride_id", String.valueOf(taxiRide.getId()));
                    params.put("taxi_service_name", taxiRide.getTaxiServiceName());
                    params.put("car_identifier", v.getText().toString());
                    // handled stays false after sending, so the keyboard's default Done behaviour
                    // still runs.
                    TaxiRequestHelper.doRideInfoRequest(rideInfoSuccessListener, errorListener, params, queue);
                } else {
                    handled = true;
                }
            }
            return handled;
        }
    };

    /**
     * Runs when the server accepts the car info. The response body is only logged.
     */
    private Response.Listener<String> rideInfoSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e(FRAGMENT_TAG, "response : " + response);
            // The identifier is read from the edit field when the response arrives, not taken from
            // the request parameters.
            taxiRide.setCarIdentifier(carInfoEditView.getText().toString());
            carIdentifier.setText(taxiRide.getCarIdentifier());
            groupOwnerDuty.setVisibility(View.GONE);
            // Persists the change on a worker thread, which also marks the ride info as sent and
            // sets status 1. That stops setRideOwnerHeader from showing the owner panel again.
            updateTaxiRide();
        }
    };

    /**
     * Parses the route JSON through its string form into RouteResponse and draws it. The request
     * is queued in onMapReady, so mGoogleMap is set by then.
     */
    private Response.Listener<JSONObject> roadResponseSuccess = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Gson gson = new Gson();
            RouteResponse roadResponse = gson.fromJson(response.toString(), new TypeToken<RouteResponse>() {
            }.getType());
            onMapDraw(roadResponse);
        }
    };

    /**
     * Connection to the passenger-location service, bound in onStart.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GetPassengersLocationServices.GetPassengersLocationBinder binder = (GetPassengersLocationServices.GetPassengersLocationBinder) service;
            mPassengersLocationServices = binder.getService();
            // mBound must be true before startGetPassengerLocation, which does nothing while it is
            // false.
            mBound = true;
            mPassengersLocationServices.setPassengersLocationHolder();
            startGetPassengerLocation(taxiRide);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Shared error handler for the car info, route, city services and cancel requests. It parses
     * the response body as JSON and shows the "comment" of its "error" entry for statuses 400,
     * 403, 404, 405 and 406. Any other status, or a failure without a response body, is only
     * logged.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(FRAGMENT_TAG, "error : " + error.networkResponse);
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // Decodes the body with the platform default charset.
                    String body = new String(error.networkResponse.data);
                    JSONObject object = new JSONObject(body);
                    // org.json's getString returns the JSON text of a nested object, so this line
                    // accepts "error" either as an object or as a JSON-encoded string.
                    JSONObject errorObject = new JSONObject(object.getString("error"));
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 403:
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 404:
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 405:
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                        case 406:
                            makeErrorMessageToast(errorObject.getString("comment"));
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(FRAGMENT_TAG, "errorListener : " + e);
                }
            }
        }
    };

    /**
     * Turns the "collection" array into TaxiService objects, saves them under the ride's city name
     * and shows them. With no "collection" key nothing is saved. An empty array still calls the
     * save with an empty list. In both cases the adapter keeps what it had, because it is replaced
     * only when at least one service was parsed.
     */
    private Response.Listener<JSONObject> taxiForCitySuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(FRAGMENT_TAG, "response : " + response);
            JSONArray collection = null;
            try {
                collection = response.getJSONArray("collection");
            } catch (JSONException e) {
                Log.e(FRAGMENT_TAG, "taxiForCitySuccessListener getJSONArray : " + e);
            }
            List<TaxiService> taxiServices = new ArrayList<>();
            if (collection != null) {
                Gson gson = new Gson();
                for (int i = 0; i < collection.length(); i++) {
                    Object taxiServiceObject = null;
                    try {
                        // A JSONException on one element skips only that element; the rest of the
                        // loop continues.
                        taxiServiceObject = collection.get(i);
                        TaxiService taxiService = gson.fromJson(taxiServiceObject.toString(), TaxiService.class);
                        taxiServices.add(taxiService);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                TaxiServiceUtil.saveTaxiServiceToDB(taxiServices, getActivity(), taxiRide.getCity().getName());
            }
            if (taxiServices.size() != 0) {
                taxiServicesListAdapter.clear();
                taxiServicesListAdapter.addAll(taxiServices);
            }
        }
    };

    /**
     * Passes the send-location service to the passenger list adapter once it is connected.
     * Disconnection is ignored.
     */
    private ServiceConnection mConnectionSendServ = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SendUserLocationGeoService.SendPassengersLocationBinder binder = (SendUserLocationGeoService.SendPassengersLocationBinder) service;
            SendUserLocationGeoService locationService = binder.getService();
            passengersListAdapter.setService(locationService);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * Requests taxi services for the selected city name together with the ride's city id. A
     * Spinner reports its first selection after layout, so this also runs once when the screen
     * appears and loads services for the ride's city.
     */
    private AdapterView.OnItemSelectedListener citySpinnerCL = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TaxiServiceUtil.getTaxiServicePhoneForCity((String) citySpinner.getSelectedItem(), taxiRide.getCity().getId(), activity, taxiForCitySuccessListener, errorListener, taxiServicesListAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Setup order matters here. activity must be set before getTaxiRide, which opens the database
     * helper with it. checkCityNotNull must run before addCityToAdapter, which reads the city
     * name. The passenger adapter must exist before it receives the location executor.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Bundle.getLong returns 0 when "ID" is missing, and the lookup then runs with id 0.
        long id = getArguments().getLong("ID");
        getTaxiRide(id);
        if (taxiRide == null) {
            // The removal is only queued, so onCreateView and onStart also check for a null ride
            // and stop early.
            return;
        }
        MapsInitializer.initialize(activity);
        setHasOptionsMenu(true);
        initGoogleAnalytics();
        // Starting the service as well as binding it later keeps it running after onStop unbinds
        // it.
        activity.startService(new Intent(activity, SendUserLocationGeoService.class));
        downloadProfile();
        uiHandler = new Handler(Looper.getMainLooper());
        // setRideOwnerHeader compares this value with the literal "TAXI ORDER TYPE".
        taxiOrderType = getArguments().getString("TAXI ORDER TYPE");
        checkCityNotNull(taxiRide);
        initGroupPassengersListAdapter();
        // With twenty core threads, at most twenty location tasks run at once; the others wait for
        // a free thread.
        showLocationService = Executors.newScheduledThreadPool(20);
        passengersListAdapter.setShowLocationService(showLocationService);
        passengers = new ArrayList<>(this.taxiRide.getPassengers());
        // The queue is shared by the car info, cancel, ride info and passenger-delete requests.
        // The route request goes through RequestQueueUtil.addRequest instead.
        queue = RequestQueueUtil.getQueue(activity);
        messageAdapter = new ChatMessageAdapter(activity);
        addCityToAdapter();
        if ("AIESEC".equals("pokemon_go")) {
            Resources resources = getActivity().getResources();
            mBlueTriangleDrawable = resources.getDrawable(R.drawable.blue_triangle_background);
            mRedTriangleDrawable = resources.getDrawable(R.drawable.red_triangle_background);
            mYellowTriangleDrawable = resources.getDrawable(R.drawable.yellow_triangle_background);
        }
    }

    /**
     * Returns no view when the ride was not found, so onViewCreated and the event registration
     * never run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (taxiRide == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_group_taxi, container, false);
        // Binding must come first because every helper below writes to the bound fields.
        ButterKnife.bind(this, view);
        setRideOwnerHeader(taxiRide);
        carInfoEditView.setOnEditorActionListener(carInfoListener);
        initView();
        // The adapter is attached before initCitySpinner, whose selection callback fills it.
        taxiServiceListView.setAdapter(taxiServicesListAdapter);
        initCitySpinner();
        initMapView();
        return view;
    }

    /**
     * EventBus registration is paired with unregister in onDestroyView, so events reach the
     * listener only while the views exist.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(mEventBusEventListener);
        // Chat setup waits until the views exist because incoming messages resize
        // chatMessageListView.
        initChatTaxi();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Share builds a plain-text link that ends with the ride id and shows a chooser. Any other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "http://rides.example/rides/" + taxiRide.getId());
                startActivity(Intent.createChooser(intent, "Share link"));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reattaches the database helper only if it was cleared, and resumes the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getOpenHelperManager is needed here because onDetach releases the helper, and it only
        // fetches a new one when the field is null.
        getOpenHelperManager();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Both services are bound on every start. BIND_AUTO_CREATE creates a service that is not
     * already running.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (taxiRide == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), GetPassengersLocationServices.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Intent intentSend = new Intent(getActivity(), SendUserLocationGeoService.class);
        getActivity().bindService(intentSend, mConnectionSendServ, Context.BIND_AUTO_CREATE);
    }

    /**
     * The location service is shut down only if onServiceConnected has run. releaseHelper pairs
     * with the getHelper call in getOpenHelperManager.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // chat is still null if the TaxiChat constructor threw in initChat.
        if (chat != null) {
            chat.chatDisconnect();
        }
        if (showLocationService != null) {
            // shutdownNow interrupts running show-location tasks and drops the ones still waiting.
            showLocationService.shutdownNow();
        }
        if (mPassengersLocationServices != null) {
            mPassengersLocationServices.shutDown();
        }
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before the superclass tears the view down; mapView is null when no
        // view was created.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(mEventBusEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only mConnection sets mBound, so both unbinds depend on the passenger-location service
        // having connected.
        if (mBound) {
            activity.unbindService(mConnection);
            activity.unbindService(mConnectionSendServ);
            mBound = false;
        }
    }

    /**
     * For team values "yellow", "red" and "blue", sets the matching drawable as the background of
     * layout_time_taxi and hides timeLayoutContainer. A null or any other value leaves the view
     * unchanged.
     */
    private void initPokemonFraction(TaxiRide taxiRide, View view) {
        if (taxiRide.getPokemonTeam() != null) {
            switch (taxiRide.getPokemonTeam()) {
                case "yellow":
                    view.findViewById(R.id.layout_time_taxi).setBackgroundDrawable(mYellowTriangleDrawable);
                    removeRideCost(view);
                    break;
                case "red":
                    view.findViewById(R.id.layout_time_taxi).setBackgroundDrawable(mRedTriangleDrawable);
                    removeRideCost(view);
                    break;
                case "blue":
                    view.findViewById(R.id.layout_time_taxi).setBackgroundDrawable(mBlueTriangleDrawable);
                    removeRideCost(view);
                    break;
            }
        }
    }

    private void removeRideCost(View view) {
        view.findViewById(R.id.timeLayoutContainer).setVisibility(View.GONE);
    }

    /**
     * The history load starts on a worker thread before the live chat connects. A
     * URISyntaxException from the constructor is only logged and leaves chat null.
     */
    private void initChatTaxi() {
        try {
            getChatMessage(helper, activity);
            initChat();
        } catch (URISyntaxException e) {
            Log.e(FRAGMENT_TAG, "initChatTaxi : " + e);
        }
    }

    private void initChat() throws URISyntaxException {
        // Passing this as the listener routes incoming messages to onNewMessage.
        chat = new TaxiChat("http://chat.example:1992/", this, activity, taxiRide, 1, helper);
    }

    private void initGroupPassengersListAdapter() {
        // Reads the current profile id straight from ProfileUtil and does not use the profile
        // field.
        passengersListAdapter = new GroupPassengersListAdapter(activity, taxiRide, ProfileUtil.getProfile().getId());
        passengersListAdapter.setOnViewActionClickListener(this);
    }

    /**
     * Fills the ride labels in the Roboto Light font.
     */
    private void initView() {
        Fonts.setFontRobotoLight(from, activity);
        from.setText(taxiRide.getAddressStringFrom());
        Fonts.setFontRobotoLight(to, activity);
        to.setText(taxiRide.getAddressStringTo());
        Fonts.setFontRobotoLight(time, activity);
        // Keeps the first five characters, so "14:30:00" becomes "14:30". A string shorter than
        // five characters throws.
        time.setText(taxiRide.getTimeOfRide().substring(0, 5));
        Fonts.setFontRobotoLight(date, activity);
        // Treats getTime as seconds and multiplies by 1000 because Date takes milliseconds.
        Date dateTime = new Date(taxiRide.getTime() * 1000);
        date.setText(DateFormatUtil.getDdMmmDateFormat().format(dateTime));
        Fonts.setFontRobotoLight(time, activity);
        cost.setText(taxiRide.getCost());
        Fonts.setFontRobotoLight(carIdentifier, activity);
        carIdentifier.setText(taxiRide.getCarIdentifier());
        Fonts.setFontRobotoLight(carStatus, activity);
        RideStatusUtil.setRideStatus(carStatus, taxiRide, activity);
    }

    private void initCitySpinner() {
        // The adapter holds only the single city name that addCityToAdapter put into city.
        CityAdapter adapter = new CityAdapter(activity);
        adapter.addAll(city);
        citySpinner.setAdapter(adapter);
        citySpinner.setOnItemSelectedListener(citySpinnerCL);
    }

    /**
     * Sets up the embedded MapView, which receives no saved state and is resumed right away.
     * Everything that needs the GoogleMap waits for onMapReady.
     */
    private void initMapView() {
        // Passes the enclosing scroll view to NestedMapView.
        mapView.setViewParent(scrollView);
        mapView.onCreate(null);
        mapView.onResume();
        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mGoogleMap must be set before roadRequest, because the route response draws on
                // it.
                mGoogleMap = googleMap;
                roadRequest();
                // The marker holder is created here, before initPassengerListAdapter and
                // startShowLocation hand it on. Wrapping the passengers in a HashSet drops any
                // duplicates according to Passenger's equals.
                passengerMapMarkerHolder = PassengersMapMarkerHolder.getInstance(new HashSet<Passenger>(passengers));
                setMapDirectionMarker();
                // The chat list gets its adapter only at this point, even though the adapter was
                // created in onCreate.
                chatMessageListView.setAdapter(messageAdapter);
                initPassengerListAdapter();
                startShowLocation();
            }
        });
    }

    /**
     * Shows the owner-duty panel when the current user owns the ride, the info has not been sent,
     * and the car identifier is "Unknown" or empty. A ride with order type 1 hides that panel and
     * the services panel and shows the status button. The owner still sees the services panel at
     * the end. Example: an owner on a type-1 ride gets no duty panel, a visible services panel and
     * the status button.
     */
    private void setRideOwnerHeader(TaxiRide taxiRide) {
        if (taxiRide != null) {
            if (taxiRide.getCarIdentifier().equals("Unknown") && profile.getId().equals(taxiRide.getOwnerOnRide())
                    && taxiRide.getIsRideInfoSend() == 0) {
                groupOwnerDuty.setVisibility(View.VISIBLE);
            } else if (taxiRide.getCarIdentifier().isEmpty() && profile.getId().equals(taxiRide.getOwnerOnRide())
                    && taxiRide.getIsRideInfoSend() == 0) {
                groupOwnerDuty.setVisibility(View.VISIBLE);
            } else if (taxiOrderType != null && taxiOrderType.equals("TAXI ORDER TYPE")) {
                groupOwnerDuty.setVisibility(View.GONE);
                taxiServicesPanel.setVisibility(View.GONE);
            }
            if (taxiRide.getRideOrderType() == 1) {
                groupOwnerDuty.setVisibility(View.GONE);
                taxiServicesPanel.setVisibility(View.GONE);
                rideStatusButton.setVisibility(View.VISIBLE);
            }
            if (profile.getId().equals(taxiRide.getOwnerOnRide())) {
                taxiServicesPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Derives the city from the ride's start coordinates when it is missing or has an empty name.
     * The parameter and this.taxiRide are the same object here.
     */
    private void checkCityNotNull(TaxiRide taxiRide) {
        if (taxiRide != null) {
            if (taxiRide.getCity() == null) {
                RideCity rideCity = RideCityUtil.getCityFromLanLng(new LatLng(taxiRide.getCoordinates().getFromLat(),
                        taxiRide.getCoordinates().getFromLng()), activity);
                this.taxiRide.setCity(rideCity);
            } else if (TextUtils.isEmpty(taxiRide.getCity().getName())) {
                RideCity rideCity = RideCityUtil.getCityFromLanLng(new LatLng(taxiRide.getCoordinates().getFromLat(),
                        taxiRide.getCoordinates().getFromLng()), activity);
                this.taxiRide.setCity(rideCity);
            }
        }
    }

    private void downloadProfile() {
        profile = ProfileUtil.getProfile();
    }

    /**
     * Requests the route only when both latitudes are nonzero; longitudes are not checked. For
     * example, a fromLat of 0 means no route line is drawn.
     */
    private void roadRequest() {
        if (taxiRide != null && taxiRide.getCoordinates() != null &&
                taxiRide.getCoordinates().getFromLat() != 0 && taxiRide.getCoordinates().getToLat() != 0) {
            LatLng from = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
            LatLng where = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());
            RoadRequest roadRequest = new RoadRequest(from, where, roadResponseSuccess, errorListener);
            RequestQueueUtil.addRequest(activity, roadRequest);
        }
    }

    /**
     * Loads the ride by primary key. If it is missing or the query fails, the fragment removes
     * itself and onCreate stops afterwards.
     */
    private void getTaxiRide(long id) {
        getOpenHelperManager();
        try {
            Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
            QueryBuilder<TaxiRide, Long> queryBuilder = dao.queryBuilder();
            Where<TaxiRide, Long> where = queryBuilder.where();
            where.eq("id", id);
            PreparedQuery<TaxiRide> query = queryBuilder.prepare();
            // The query filters on the "id" column, so at most the first match is used.
            List<TaxiRide> rideList = dao.query(query);
            if (rideList != null && rideList.size() != 0) {
                taxiRide = rideList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (taxiRide == null) {
            returnFrom();
        }
    }

    /**
     * Returns the cached helper, so only the first call here adds to OpenHelperManager's usage
     * count.
     */
    private DatabaseHelper getOpenHelperManager() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return helper;
    }

    /**
     * Creates the taxi services adapter marked as being for a created ride, and records the city
     * name for the spinner. The ride's city must be non-null by now.
     */
    private void addCityToAdapter() {
        taxiServicesListAdapter = new TaxiServicesListAdapter(activity, getChildFragmentManager(), taxiRide);
        taxiServicesListAdapter.setIsRideCreated(true);
        city.add(taxiRide.getCity().getName());
    }

    /**
     * Asks the service for each passenger's location, once per fragment. It only runs after the
     * service has connected and is skipped on every later call.
     */
    private void startGetPassengerLocation(TaxiRide taxiRide) {
        if (mBound && taxiRide != null && !isGetLocationStart) {
            for (Passenger passenger : passengers) {
                mPassengersLocationServices.getPassengerLocation(passenger.getPassengerId());
            }
            isGetLocationStart = true;
        }
    }

    private void initPassengerListAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        groupPassengersRecyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list scrolls together with the outer
        // NestedScrollView.
        groupPassengersRecyclerView.setNestedScrollingEnabled(false);
        groupPassengersRecyclerView.setHasFixedSize(true);
        // Clearing before addAll keeps the list free of duplicates if the map becomes ready again.
        passengersListAdapter.removeAll();
        passengersListAdapter.addAll(passengers);
        groupPassengersRecyclerView.setAdapter(passengersListAdapter);
        passengersListAdapter.setHandler(uiHandler);
        passengersListAdapter.setMarkerHolder(passengerMapMarkerHolder);
    }

    /**
     * Waits for the map to finish loading before placing the A and B markers and fitting the
     * camera around them with 75 pixels of padding. newLatLngBounds needs the map to have a size,
     * which is true by the time onMapLoaded is called.
     */
    private void setMapDirectionMarker() {
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The adapter gets the map here, after loading, even when the ride has no usable
                // coordinates.
                passengersListAdapter.setGoogleMap(mGoogleMap);
                if (taxiRide.getCoordinates() != null && taxiRide.getCoordinates().getFromLat() != 0
                        && taxiRide.getCoordinates().getToLat() != 0) {
                    LatLng first = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
                    LatLng second = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(first)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_a)));
                    mGoogleMap.addMarker(new MarkerOptions()
                            .position(second)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.point_map_b)));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(first);
                    builder.include(second);
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 75));
                }
            }
        });
    }

    /**
     * On a worker thread, schedules one task per passenger whose getShowLocation is 1. Each task
     * starts at once and repeats every 15 seconds. For example, if two of three passengers share
     * their location, two tasks each run every 15 seconds until onDetach shuts the pool down.
     */
    private void startShowLocation() {
        // One avatar holder is shared by the adapter and every scheduled task.
        PassengerAvatarBitmapHolder avatarBitmapHolder = new PassengerAvatarBitmapHolder();
        passengersListAdapter.setPassengerAvatarBitmapHolder(avatarBitmapHolder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long initDelay = 0;
                long period = 15L;
                for (Passenger passenger : passengers) {
                    if (passenger.getShowLocation() == 1) {
                        ShowLocationOnMapRunnable runnable = new ShowLocationOnMapRunnable(uiHandler, mGoogleMap,
                                passenger, passengerMapMarkerHolder, avatarBitmapHolder, activity);
                        showLocationService.scheduleAtFixedRate(runnable, initDelay, period, TimeUnit.SECONDS);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a red, 3-pixel, geodesic line through the end point of each step of the first leg of
     * the first route. If there is no route or leg, the error is logged and an empty line is still
     * added.
     */
    private void onMapDraw(RouteResponse roadResponse) {
        List<LatLng> latLng = new ArrayList<>();
        try {
            for (RouteResponse.Route.Leg.Step step : roadResponse.routes.get(0).legs.get(0).steps)
                latLng.add(new LatLng(step.endLocation.lat, step.endLocation.lng));
        } catch (IndexOutOfBoundsException e) {
            Log.e(FRAGMENT_TAG, "onMapDraw : " + e);
        }

        PolylineOptions options = new PolylineOptions().width(3f).color(Color.RED).
                geodesic(true);
        options.addAll(latLng);
        mGoogleMap.addPolyline(options);
    }

    /**
     * On a worker thread, marks the ride info as sent, sets status 1 and writes the whole ride
     * row.
     */
    private void updateTaxiRide() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
                    taxiRide.setIsRideInfoSend(1);
                    taxiRide.setStatus((short) 1);
                    dao.update(taxiRide);
                } catch (SQLException e) {
                    Log.e(FRAGMENT_TAG, "updateTaxiRide : " + e);
                }
            }
        }).start();
    }

    /**
     * On success shows the cancelled status and sets only the "status" column to 0 for that ride
     * id, leaving the rest of the row untouched.
     */
    private void cancelRide(long rideId) {
        CancelRequest request = new CancelRequest(String.valueOf(rideId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                carStatus.setText(getResources().getString(R.string.taxi_status_cancel));
                carStatus.setTextColor(getResources().getColor(R.color.red));
                try {
                    Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
                    UpdateBuilder<TaxiRide, Long> updateBuilder = dao.updateBuilder();
                    Where<TaxiRide, Long> where = updateBuilder.where();
                    where.eq("id", rideId);
                    updateBuilder.updateColumnValue("status", (short) 0);
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener);
        queue.add(request);
    }

    /**
     * Fetches the ride from the server. A status of 0 shows the processed text, and an empty car
     * identifier shows the unknown-car text.
     */
    @OnClick(R.id.online_status_taxi_btn)
    public void onClick() {
        InfoForOnlineRideRequest request = new InfoForOnlineRideRequest(taxiRide.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                short PROCESSED = 0;
                try {
                    JSONObject rideObject = response.getJSONObject("ride");
                    Short status = Short.parseShort(rideObject.getString("status"));
                    if (status == PROCESSED) {
                        carStatus.setText(getResources().getString(R.string.taxi_status_processed));
                        carStatus.setTextColor(getResources().getColor(R.color.caldroid_gray));
                    }
                    String carIdentifierStr = rideObject.getString("car_identifier");
                    if (TextUtils.isEmpty(carIdentifierStr)) {
                        carIdentifier.setText(getResources().getString(R.string.unknown_car));
                    } else {
                        carIdentifier.setText(carIdentifierStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, errorListener);
        queue.add(request);
    }

    /**
     * Sends the trimmed text and clears the field either way. For example, "  hi " is sent as
     * "hi", and a message of only spaces sends nothing.
     */
    @OnClick(R.id.send_message)
    public void sendMessageBtnClick(View v) {
        String message = chatMessageEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            try {
                chat.sendMessage(message);
            } catch (JSONException e) {
                Log.d("SendChatMessage: ", e.toString());
            }
        }
        chatMessageEditText.setText("");
    }

    /**
     * Toggles the services list and swaps the arrow icon to match: down when the list is hidden,
     * up when it is shown.
     */
    @OnClick(R.id.hide_taxi_services_btn)
    public void hideTaxiServicesListBtnClick(View v) {
        if (taxiServiceListView.getVisibility() == View.VISIBLE) {
            taxiServiceListView.setVisibility(View.GONE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
        } else {
            taxiServiceListView.setVisibility(View.VISIBLE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
        }
    }

    /**
     * Shows nothing when the fragment is detached or the message is null or empty, so late network
     * callbacks do not toast.
     */
    private void makeErrorMessageToast(String massage) {
        if (activity != null && isAdded() && !TextUtils.isEmpty(massage)) {
            Toast.makeText(activity, massage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chat may call back off the main thread, so the change is posted to the UI thread, and
     * only while the fragment is added.
     */
    @Override
    public void onNewMessage(final ChatMessage message) {
        if (isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.add(message);
                    messageAdapter.notifyDataSetChanged();
                    // Recomputes the list height after each change because the ListView sits
                    // inside a scroll view.
                    ListHeightUtil.setListViewHeightBasedOnChildren(chatMessageListView, uiHandler, null);
                }
            });
        }
    }

    /**
     * Sends one open_screen event, labelled with the class name, each time onCreate gets this far.
     */
    private void initGoogleAnalytics() {
        String gaId = getResources().getString(R.string.ga_trackingId);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        Tracker tracker = analytics.newTracker(gaId);
        tracker.setScreenName(GroupTaxiFragment.class.getSimpleName());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel(GroupTaxiFragment.class.getSimpleName())
                .build());
    }

    /**
     * Loads the stored chat, keyed by ride id, on a worker thread, then hands its messages to the
     * UI thread. If no chat is stored, nothing happens.
     */
    private void getChatMessage(final DatabaseHelper helper, final FragmentActivity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Dao<IOChat, Long> chatDao = null;
                try {
                    chatDao = helper.getIOChatDao();
                    IOChat ioChat = chatDao.queryForId(taxiRide.getId());
                    if (ioChat != null) {
                        final Collection<ChatMessage> chatMessages = ioChat.getMessages();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addMessageToAdapter(chatMessages);
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (chatDao != null) {
                        try {
                            // Runs in finally so the DAO's last iterator is closed whether or not
                            // the query succeeded.
                            chatDao.closeLastIterator();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces the whole adapter content. A null or empty collection is ignored, so the messages
     * already shown stay. The method is synchronized on the fragment and can be called from both
     * the history load and the EventBus listener.
     */
    private synchronized void addMessageToAdapter(Collection<ChatMessage> messages) {
        if (messageAdapter != null && messages != null && !messages.isEmpty()) {
            messageAdapter.clear();
            messageAdapter.addAll(messages);
            messageAdapter.notifyDataSetChanged();
            ListHeightUtil.setListViewHeightBasedOnChildren(chatMessageListView, uiHandler, null);
        }
    }

    private void returnFrom() {
        // commit is asynchronous, so the caller keeps running until the removal happens.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Adds a child fragment to fragment_container and passes it the permission name under
     * "PERMISSION NAME".
     */
    private void startPermissionFragment(String permission) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        fragment.setArguments(bundle);
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, PermissionRequestFragment.FRAGMENT_TAG)
                .commit();
    }

    /**
     * Sends a cancel for the ride. The passenger is removed locally on success, and also on a 500
     * error whose body parses.
     */
    @Override
    public void passengerDeleteClick(String taxiRideId, int position, Passenger passenger) {
        CancelRequest request = new CancelRequest(taxiRideId, getResponseListener(taxiRideId, passenger, position),
                getErrorListener(taxiRideId, passenger, position));
        queue.add(request);
    }

    @Override
    public void recycleViewHeight(int height) {
        // The height comes from the adapter in pixels and is written straight into the list's
        // layout params.
        groupPassengersRecyclerView.getLayoutParams().height = height;
    }

    /**
     * The ride id, passenger and position are captured so the callback knows which passenger to
     * delete.
     */
    private Response.Listener<JSONObject> getResponseListener(final String taxiRideId,
                                                              final Passenger passenger, final int position) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deletePassenger(taxiRideId, passenger, position);

            }
        };
    }

    private Response.ErrorListener getErrorListener(final String taxiRideId,
                                                    final Passenger passenger, final int position) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        String body = new String(error.networkResponse.data);
                        Log.e(FRAGMENT_TAG, "getErrorListener error : " + body);
                        JSONObject object = new JSONObject(body);
                        JSONObject errorObject = new JSONObject(object.getString("error"));
                        // A 500 still deletes the passenger locally, and the "message" toast is
                        // shown for every status. A body that fails to parse skips both.
                        if (error.networkResponse.statusCode == 500) {
                            deletePassenger(taxiRideId, passenger, position);
                        }
                        makeErrorMessageToast(errorObject.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(FRAGMENT_TAG, "getErrorListener : " + e);
                }
            }
        };
    }

    /**
     * Deletes the passenger row, reloads the ride and deletes the ride row too unless the current
     * user owns it. The passenger leaves the list even if the database steps failed. The local
     * taxiRide hides the field.
     */
    private void deletePassenger(String taxiRideId, Passenger passenger, int position) {
        try {
            Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
            Dao<Passenger, Integer> passengerDao = helper.getTaxiPassengerDao();
            passengerDao.delete(passenger);
            TaxiRide taxiRide = dao.queryForId(Long.parseLong(taxiRideId));
            dao.refresh(taxiRide);
            if (!taxiRide.getOwnerOnRide().equals(UserPreferences.getUserId())) {
                dao.delete(taxiRide);
            }
        } catch (SQLException e) {
            Log.e(FRAGMENT_TAG, "deletePassenger : " + e);
        }
        passengersListAdapter.remove(passenger);
    }

    /**
     * EventBus delivers each event on the main thread to the onEventMainThread method whose
     * parameter type matches the event's class.
     */
    public class EventBusEventListener {
        public void onEventMainThread(final Toast toast) {
            toast.show();
        }

        public void onEventMainThread(final MessageHolder holder) {
            addMessageToAdapter(holder.getChatMessages());
        }

        public void onEventMainThread(final TaxiRideStatus status) {
            if (isAdded()) {
                // Only the status changes here; the new value is not written to the database.
                taxiRide.setStatus(status.getStatus());
                RideStatusUtil.setRideStatus(carStatus, taxiRide, activity);
            }
        }

        public void onEventMainThread(final CancelRideEvent e) {
            // The cancelled status appears at once. cancelRide sets it again and updates the
            // database once the server confirms.
            carStatus.setText(getResources().getString(R.string.taxi_status_cancel));
            carStatus.setTextColor(getResources().getColor(R.color.red));
            cancelRide(Long.parseLong(e.getRideId()));
        }

        public void onEventMainThread(ErrorEvent event) {
            if (isAdded()) {
                makeErrorMessageToast(event.getMessage());
            }
        }

        /**
         * Without the CALL_PHONE permission, shows the permission request fragment instead, and
         * the number is not dialed in that case.
         */
        public void onEventMainThread(PhoneCallEvent event) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + event.getPhoneNumber()));
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                startPermissionFragment(Manifest.permission.CALL_PHONE);
            } else {
                getContext().startActivity(intent);
            }
        }
    }
}
