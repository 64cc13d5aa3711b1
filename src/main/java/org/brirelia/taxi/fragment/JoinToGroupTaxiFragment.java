/*
 * Shows one group taxi ride and lets the current user join it. onCreate reads a ride id from the
 * arguments and, when online, loads that ride over the network into taxiRide; populateView then
 * displays it. Until that response arrives taxiRide is null, so the join button shows the
 * missing-fields toast and the map buttons do nothing. The pickup and destination fields are
 * filled by map dialog markers, by autocomplete picks, or by the first location fix, which is also
 * what starts autocompletion; every path reverse geocodes through one shared Geocoder. A
 * successful join stores the ride and its passengers in the local ORMLite database and passes the
 * ride id to the host activity.
 */
package org.brirelia.taxi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.adapter.PossiblePlacesAdapter;
import org.brirelia.taxi.api.TaxiJoinRequest;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.dialog.MapDialogFragment;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.json.TaxiRideDeserializer;
import org.brirelia.taxi.pojo.TaxiPlace;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.PlacesAutoCompleter;
import org.brirelia.taxi.utility.TaxiTextWatcher;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class JoinToGroupTaxiFragment extends Fragment
        implements MapDialogFragment.MarkerLocationFind,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        PlacesAutoCompleter.OnPlacesDownloadListener,
        MapDialogFragment.OnRegularAddressListener {

    /**
     * Also used as the log tag.
     */
    public static final String FRAGMENT_TAG = JoinToGroupTaxiFragment.class.getSimpleName();

    /**
     * Built in onCreate only when the device is online; otherwise it stays null and onStart never
     * connects.
     */
    private GoogleApiClient mGoogleApiClient;
    private Geocoder mGeocoder;

    private PossiblePlacesAdapter possiblePlacesFromAdapter;
    private PossiblePlacesAdapter possiblePlacesToAdapter;
    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private IJoinToGroupTaxi joinToGroupTaxi;
    private FragmentActivity activity;
    /**
     * Created on the first usable location fix, so it stays null before then, which onStop allows
     * for.
     */
    private PlacesAutoCompleter placesAutoCompleter;
    /**
     * Null until the group-by-id response is parsed. The marker callbacks and item-click listeners
     * read it without a check.
     */
    private TaxiRide taxiRide;

    /**
     * Runs after the server accepts the join. It saves the ride, its coordinates, the passengers
     * already on it and the joining user, then notifies the host.
     */
    private Response.Listener<JSONObject> taxiJoinGroupSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(FRAGMENT_TAG, "response : " + response);
            // This helper must be paired with the releaseHelper call below. That call still runs
            // when an SQLException is caught, because the catch does not rethrow.
            DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
            Profile profile = ProfileUtil.getProfile();
            try {
                Collection<Passenger> passengers = taxiRide.getPassengers();
                Dao<TaxiRide, Long> dao = helper.getTaxiRideDao();
                Dao<Passenger, Integer> passengerDao = helper.getTaxiPassengerDao();
                Dao<Coordinates, Long> coordinatesDao = helper.getCoordinatesDao();
                dao.getEmptyForeignCollection("passengers");
                Coordinates c = taxiRide.getCoordinates();
                // The ride row is created before the passenger rows that point to it through
                // setTaxiRide.
                dao.create(taxiRide);
                coordinatesDao.create(c);
                if (passengers != null && !passengers.isEmpty()) {
                    for (Passenger p : passengers) {
                        p.setTaxiRide(taxiRide);
                        passengerDao.create(p);
                    }
                }
                // The joining user becomes a passenger built from the stored profile, with the
                // owner flag set to 0. The pickup address and comment are read from the fields
                // when the response arrives, not when the button was clicked.
                Passenger passenger = new Passenger();

                passenger.setTaxiRide(taxiRide);
                passenger.setFirstName(profile.getFirstName());
                passenger.setLastName(profile.getLastName());
                passenger.setAvatarIcon(profile.getAvatarUrl());
                passenger.setPassengerId(profile.getId());
                passenger.setPhoneNumber(profile.getPhone());
                passenger.setIsOwnerOnRide(0);
                passenger.setFromAddress(addressFrom.getText().toString());
                passenger.setComment(comment.getText().toString());

                passengerDao.create(passenger);

                // The host is skipped if the fragment was detached before the response arrived,
                // because onDetach clears joinToGroupTaxi.
                if (joinToGroupTaxi != null) {
                    joinToGroupTaxi.joinToGroupTaxiBtnClicked(taxiRide.getId());
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            OpenHelperManager.releaseHelper();

        }
    };

    /**
     * Shows the server's error text for status codes 400, 403 and 404. Any other code, a missing
     * body or unparsable JSON is only logged.
     */
    private Response.ErrorListener taxiJoinGroupErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(FRAGMENT_TAG, "error : " + error.networkResponse);
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String body = new String(error.networkResponse.data);
                    JSONObject root = new JSONObject(body);
                    // The top-level "error" member is read as text and parsed again as an object.
                    // The message shown is that object's "comment" member.
                    JSONObject errorDetails = new JSONObject(root.getString("error"));
                    int errorCode = error.networkResponse.statusCode;
                    switch (errorCode) {
                        case 400:
                            makeErrorMessageToast(errorDetails.getString("comment"));
                            break;
                        case 403:
                            makeErrorMessageToast(errorDetails.getString("comment"));
                            break;
                        case 404:
                            makeErrorMessageToast(errorDetails.getString("comment"));
                            break;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            error.printStackTrace();

        }
    };

    /**
     * Handles a pick from the pickup suggestions. The position indexes the adapter's places, and
     * the from-coordinates are written into the ride's shared Coordinates object. The field text
     * is then replaced by the reverse-geocoded address of the point rather than the suggestion's
     * own text; that address is null when geocoding yields nothing.
     */
    AdapterView.OnItemClickListener fromOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TaxiPlace place = possiblePlacesFromAdapter.getPlace(position);
            if (place != null) {
                Coordinates coordinates = taxiRide.getCoordinates();
                coordinates.setFromLng(place.getLatLng().longitude);
                coordinates.setFromLat(place.getLatLng().latitude);
                taxiRide.setCoordinates(coordinates);
                String address = getAddressFromLatLon(place.getLatLng().longitude, place.getLatLng().latitude);
                addressFrom.setText(address);
            }
        }
    };
    /**
     * Same as the pickup handler, but writes the to-coordinates and the destination field.
     */
    AdapterView.OnItemClickListener toOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TaxiPlace place = possiblePlacesToAdapter.getPlace(position);
            if (place != null) {
                Coordinates coordinates = taxiRide.getCoordinates();
                coordinates.setToLng(place.getLatLng().longitude);
                coordinates.setToLat(place.getLatLng().latitude);
                taxiRide.setCoordinates(coordinates);
                String address = getAddressFromLatLon(place.getLatLng().longitude, place.getLatLng().latitude);
                addressTo.setText(address);
            }
        }
    };

    /**
     * These nine views are assigned by the generated ViewBinder in onCreateView and cleared on
     * unbind.
     */
    @Bind(R.id.address_from_where)
    AutoCompleteTextView addressFrom;

    @Bind(R.id.address_to_where)
    AutoCompleteTextView addressTo;

    @Bind(R.id.comment)
    TextView comment;

    @Bind(R.id.phone_number)
    TextView phoneNumber;
    @Bind(R.id.time)
    TextView time;

    @Bind(R.id.date)
    TextView date;

    @Bind(R.id.place_from)
    TextView rideAddressFrom;

    @Bind(R.id.place_to)
    TextView rideAddressTo;

    @Bind(R.id.cost)
    TextView cost;

    /**
     * Receives the point chosen in the map dialog opened with "MAP ARG FIRST". It updates the
     * ride's from-coordinates and the pickup text exactly as a pickup suggestion pick does.
     */
    @Override
    public void firstMarkerLocationFind(LatLng latLng) {
        Coordinates coordinates = taxiRide.getCoordinates();
        coordinates.setFromLng(latLng.longitude);
        coordinates.setFromLat(latLng.latitude);
        taxiRide.setCoordinates(coordinates);
        String address = getAddressFromLatLon(latLng.longitude, latLng.latitude);
        addressFrom.setText(address);
    }

    @Override
    public void secondMarkerLocationFind(LatLng latLng) {
        Coordinates coordinates = taxiRide.getCoordinates();
        coordinates.setToLng(latLng.longitude);
        coordinates.setToLat(latLng.latitude);
        taxiRide.setCoordinates(coordinates);
        String address = getAddressFromLatLon(latLng.longitude, latLng.latitude);
        addressTo.setText(address);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setUpTitle();
        // Bundle.getLong returns 0 when "ID" is missing. getArguments must not be null here.
        long id = getArguments().getLong("ID");

        possiblePlacesFromAdapter = new PossiblePlacesAdapter(activity);

        possiblePlacesToAdapter = new PossiblePlacesAdapter(activity);

        // Builds the location client before the ride request. Both steps are skipped when offline,
        // and the ride is then never loaded because nothing retries.
        initLocationServices();
        RequestQueue queue = RequestQueueUtil.getQueue(activity);
        if (OnlineUtil.isOnline(activity)) {
            TaxiRequestHelper.doGetGroupByIdTaxiRequest(
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(JoinToGroupTaxiFragment.class.getSimpleName(), "response : " + response);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Registering the deserializer makes Gson build the TaxiRide through
                            // TaxiRideDeserializer, which is given the fragment's context.
                            gsonBuilder.registerTypeAdapter(TaxiRide.class, new TaxiRideDeserializer(getContext()));
                            Gson gson = gsonBuilder.create();
                            JoinToGroupTaxiFragment.this.taxiRide = gson.fromJson(response.toString(), new TypeToken<TaxiRide>() {
                            }.getType());
                            populateView();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(JoinToGroupTaxiFragment.class.getSimpleName(), "error : " + error.networkResponse);
                            if (error.networkResponse != null) {
                                int errorCode = error.networkResponse.statusCode;
                                switch (errorCode) {

                                }
                            }
                            error.printStackTrace();
                        }
                    }, String.valueOf(id), queue
            );
        }

    }

    /**
     * Sets the title only when the host is an OrderTaxiActivity that has an action bar; any other
     * host keeps its title.
     */
    private void setUpTitle() {
        if (activity instanceof OrderTaxiActivity) {
            ActionBar actionBar = ((OrderTaxiActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.join_to_ride);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joun_to_group_taxi, container, false);
        // Binding must come first, because every line below uses the bound fields.
        ButterKnife.bind(this, view);

        Fonts.setFontRobotoLight(time, activity);
        Fonts.setFontRobotoLight(date, activity);
        Fonts.setFontRobotoLight(rideAddressFrom, activity);
        Fonts.setFontRobotoLight(rideAddressTo, activity);
        Fonts.setFontRobotoLight(addressFrom, activity);
        // Each address field has its own adapter. They are filled by onPlacesFromDownload and
        // onPlacesToDownload once autocompletion starts.
        addressFrom.setAdapter(possiblePlacesFromAdapter);
        addressFrom.setOnItemClickListener(fromOnItemClickListener);
        Fonts.setFontRobotoLight(addressTo, activity);
        addressTo.setAdapter(possiblePlacesToAdapter);
        addressTo.setOnItemClickListener(toOnItemClickListener);
        Fonts.setFontRobotoLight(comment, activity);
        comment.setOnEditorActionListener(editListener);
        Fonts.setFontRobotoLight(phoneNumber, activity);
        // The phone field starts with the profile's number and can be edited before joining.
        Profile profile = ProfileUtil.getProfile();
        phoneNumber.setText(profile.getPhone());
        phoneNumber.setOnEditorActionListener(editListener);
        return view;
    }

    /**
     * On the Done action it hides the soft keyboard and returns true to consume the action. Other
     * actions return false and keep their default handling.
     */
    private TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IJoinToGroupTaxi; otherwise this cast throws
        // ClassCastException during attach.
        joinToGroupTaxi = (IJoinToGroupTaxi) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting needs both a client built in onCreate and connectivity at this moment.
        if (mGoogleApiClient != null && OnlineUtil.isOnline(activity)) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting also ends any location updates registered on this client. The
        // autocompleter is stopped only if a location fix created it.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        if (placesAutoCompleter != null) {
            placesAutoCompleter.onStop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        joinToGroupTaxi = null;
    }

    /**
     * Called with the ride's id after the join has been saved locally.
     */
    public interface IJoinToGroupTaxi {
        void joinToGroupTaxiBtnClicked(long id);
    }

    private void populateView() {
        // Keeps the first five characters, for example "14:30:00" becomes "14:30", so the time
        // string must have at least five.
        this.time.setText(taxiRide.getTimeOfRide().substring(0, 5));
        // "d.MM" prints the day without padding and a two-digit month, for example 5 March becomes
        // "5.03".
        DateTimeFormatter dateForm = DateTimeFormat.forPattern("d.MM");
        DateTime dateTime = new DateTime(taxiRide.getDateOfRide());
        this.date.setText(dateForm.print(dateTime));
        this.rideAddressFrom.setText(taxiRide.getAddressStringFrom());
        this.rideAddressTo.setText(taxiRide.getAddressStringTo());
        // The destination field starts as the ride's destination, while the pickup field is left
        // for the user or a location fix.
        this.addressTo.setText(taxiRide.getAddressStringTo());
        this.cost.setText(taxiRide.getCost());
    }

    @OnClick(R.id.join_to_group_taxi_btn)
    public void joinToGroupTaxiBtnCL(View v) {
        // getAllParams has three outcomes: null means a missing field, an empty map means a bad
        // phone number, and a full map is sent.
        Map<String, String> params = getAllParams();
        if (params != null) {
            if (params.isEmpty()) {
                makeNotValidPhoneToast();
            } else {
                // A new Volley queue is created on every click, separate from the shared queue
                // used in onCreate.
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                TaxiJoinRequest taxiJoinRequest = new TaxiJoinRequest(params.get("id"), params.get("phone_number"),
                        params.get("from_address"), params.get("comment"), taxiJoinGroupSuccessListener, taxiJoinGroupErrorListener
                );
                queue.add(taxiJoinRequest);
            }
        } else {
            makeNotAllFieldsAreEnteredToast();
        }
    }

    // Returns null when a required field is missing and an empty map when the phone number is not valid
    private Map<String, String> getAllParams() {
        // For example, phone "12345" with an empty pickup gives an empty map and the bad-phone
        // toast, because the pickup is checked only after the phone passes. Phone "0501234567"
        // with an empty pickup gives null and the missing-fields toast.
        if (taxiRide == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        String aFrom = this.addressFrom.getText().toString();
        String aPhone = this.phoneNumber.getText().toString();
        if (aPhone == null || aPhone.isEmpty()) {
            result = null;
            return result;
        } else {
            boolean b = validCellPhone(aPhone);
            if (b) {
                result.put("id", String.valueOf(taxiRide.getId()));
                result.put("phone_number", aPhone);
                if (aFrom == null || aFrom.isEmpty()) {
                    result = null;
                    return result;
                } else {
                    result.put("from_address", aFrom);
                    result.put("comment", this.comment.getText().toString());
                }
            }
        }
        return result;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The permission is checked on every connect, so it is checked again after each stop and
        // start.
        int hasAccessFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasAccessFineLocation != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, no updates are requested during this connection; the
            // permission fragment is added instead.
            startPermissionFragment(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            LocationRequest locationRequest = createLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            List<Address> addresses = null;
            try {
                // Asks for at most one address. An IOException leaves the list null and the fix is
                // ignored.
                addresses = getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                Log.e(JoinToGroupTaxiFragment.class.getSimpleName() + " setLastKnowAddress", "");
            }
            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);
                LatLng firstMarker = new LatLng(address.getLatitude(), address.getLongitude());
                // Only the pickup text is set here, with a trailing space; the ride's coordinates
                // are not changed.
                this.addressFrom.setText(String.format("%s ", address.getAddressLine(0)));
                // Autocompletion starts only here, seeded with the geocoded point.
                init(firstMarker);
                // Removing updates after the first fix that yields an address makes this a
                // one-shot fill.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    @Override
    public void onPlacesFromDownload(final List<TaxiPlace> placesList) {
        // Posted to the UI thread because the adapter feeds a visible dropdown. This needs the
        // fragment to still have an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                possiblePlacesFromAdapter.addAll(placesList);
            }
        });
    }

    @Override
    public void onPlacesToDownload(final List<TaxiPlace> placesList) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                possiblePlacesToAdapter.addAll(placesList);
            }
        });
    }

    @Override
    public void onHomeAddressSet(LatLng homeAddressLatLng) {
    }

    @Override
    public void onWorkAddressSet(LatLng workAddressLatLng) {
    }

    /**
     * Shows the server-supplied text as a long toast.
     */
    private void makeErrorMessageToast(String massage) {
        Toast.makeText(activity, massage, Toast.LENGTH_LONG).show();
    }

    private void makeNotAllFieldsAreEnteredToast() {
        Toast.makeText(activity, "Sorry, not all fields are entered", Toast.LENGTH_SHORT).show();
    }

    private void makeNotValidPhoneToast() {
        Toast.makeText(activity, getResources().getString(R.string.not_valid_phone_number),
                Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.first_location)
    public void btnFirstLocationCL(View v) {
        if (OnlineUtil.isOnline(activity) && taxiRide != null) {
            Bundle bundle = new Bundle();
            // The two map buttons differ only in the value under "MAP ARG KEY". The city comes
            // from the loaded ride, which is why taxiRide must be non-null.
            bundle.putString("MAP ARG KEY", "MAP ARG FIRST");
            bundle.putString("MA CITY KEY", taxiRide.getCity().getName());
            startMapDialog(bundle);
        }
    }

    @OnClick(R.id.second_location)
    public void btnSecondLocationCL(View v) {
        if (OnlineUtil.isOnline(activity) && taxiRide != null) {
            Bundle bundle = new Bundle();
            bundle.putString("MAP ARG KEY", "MAP ARG SECOND");
            bundle.putString("MA CITY KEY", taxiRide.getCity().getName());
            startMapDialog(bundle);
        }
    }

    public Geocoder getGeocoder() {
        if (mGeocoder == null) {
            // An upper-cased "UA" selects a Geocoder whose locale has language "uk" (Locale
            // lowercases it) and country "UA". Any other language uses the device default locale.
            String lang = UserPreferences.getLanguage().toUpperCase();
            if (lang.equals("UA")) {
                Locale locale = new Locale("UK", lang);
                mGeocoder = new Geocoder(getActivity(), locale);
            } else {
                mGeocoder = new Geocoder(getActivity());
            }
            Log.d("getGeoCoder", mGeocoder.toString());
        }
        return mGeocoder;
    }

    private void startMapDialog(Bundle bundle) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // If a map dialog with this tag is already showing, the click is ignored, so repeated taps
        // never stack dialogs.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(MapDialogFragment.TAG);
        if (fragment == null) {
            fragment = new MapDialogFragment();
            fragment.setArguments(bundle);
            // The dialog is given this fragment as its target.
            fragment.setTargetFragment(this, 0);
            fragment.show(getChildFragmentManager(), MapDialogFragment.TAG);
        }
    }

    /**
     * Takes longitude first but passes latitude first to the geocoder, and callers follow the same
     * longitude-first order. It returns the first address line, or null on IOException or when
     * there is no result.
     */
    private String getAddressFromLatLon(double longitude, double latitude) {
        List<Address> list = null;
        try {
            list = getGeocoder().
                    getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = null;
        if (list != null && !list.isEmpty()) {
            Address address = list.get(0);
            result = String.format("%s", address.getAddressLine(0));
        }
        return result;
    }

    public boolean validCellPhone(String number) {
        // Spaces become "+", and the pattern allows only one leading "+" followed by 10 to 15
        // digits. For example, "0501234567" passes, and "+380501234567" passes with 12 digits.
        // "+380 501234567" becomes "+380+501234567" and fails on the second "+".
        String str = number.replace(" ", "+");
        Pattern p = Pattern.compile("^[+]?[0-9]{10,15}$");
        Matcher m = p.matcher(str);
        boolean b = m.matches();
        return b;
    }

    private void initLocationServices() {
        if (OnlineUtil.isOnline(activity)) {
            // The fragment registers itself for both connection callbacks and requests the
            // LocationServices API.
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Creates the shared Geocoder up front while online; getGeocoder would otherwise
            // create it on first use.
            mGeocoder = getGeocoder();
        }
    }

    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // Interval 0 with high accuracy asks for fixes as soon as possible. onLocationChanged
        // removes the updates after the first usable one.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    private void init(LatLng latLng) {
        // One autocompleter serves both fields and reports back through onPlacesFromDownload and
        // onPlacesToDownload.
        placesAutoCompleter = new PlacesAutoCompleter(activity, latLng, this);
        placesAutoCompleter.init();

        // 0 watches the "from" field, 1 the "to" field
        TaxiTextWatcher fromTextWatcher = new TaxiTextWatcher(0);
        TaxiTextWatcher toTextWatcher = new TaxiTextWatcher(1);

        fromTextWatcher.setPlacesAutoCompleter(placesAutoCompleter);
        addressFrom.addTextChangedListener(fromTextWatcher);

        toTextWatcher.setPlacesAutoCompleter(placesAutoCompleter);
        addressTo.addTextChangedListener(toTextWatcher);
    }

    private void startPermissionFragment(String permission) {
        // Request code 11 goes to the permission fragment as its target request code.
        int requestCode = 11;
        PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        permissionRequestFragment.setArguments(bundle);
        permissionRequestFragment.setTargetFragment(this, requestCode);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added through the child manager, so list_fragment_container is looked up in this
        // fragment's own layout.
        transaction.add(R.id.list_fragment_container, permissionRequestFragment,
                PermissionRequestFragment.FRAGMENT_TAG).commit();
    }
}
