/*
 * Collects what the server still needs for a ride prepared earlier and sends the order, for either
 * a group ride or a single carrier. onCreate takes the ride from TaxiRideHolder and builds the
 * services adapter. Only when that ride exists are the views filled and the EventBus registration
 * made, so every event handler can rely on mTaxiRide and mServicesAdapter. For an individual taxi
 * the carriers come from the local store as a CarriesIdEvent or from the server; their ids go to a
 * calculate request, and the answer is shown through the adapter and kept in mPrices for ordering.
 * Every order passes prepareRide and then sendOrder, whose answer is parsed, saved to the ride
 * tables and opened as a ride screen or returned to the trip plan.
 */
package org.brirelia.taxi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.tab.EventTripPlanFragment;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.activity.OrderTaxiActivity;
import org.brirelia.taxi.activity.TaxiServiceAuthorizationActivity;
import org.brirelia.taxi.adapter.PricesRideAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.api.CalculateRequest;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.PriceOfRide;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.fragment.taxi_type_fragment.BaseTaxiFragment;
import org.brirelia.taxi.json.OrderTaxiSerializer;
import org.brirelia.taxi.json.TaxiOrderOnlineSerializer;
import org.brirelia.taxi.json.TaxiRideDeserializer;
import org.brirelia.taxi.json.UberOrderSerializer;
import org.brirelia.taxi.pojo.AddressChangeEvent;
import org.brirelia.taxi.pojo.CarriesIdEvent;
import org.brirelia.taxi.pojo.OrderTaxiOnlineEvent;
import org.brirelia.taxi.pojo.SwapPlacesEvent;
import org.brirelia.taxi.pojo.TaxiAddressErrorEvent;
import org.brirelia.taxi.uber_api.UberApiContract;
import org.brirelia.taxi.utility.CalculateRideHolder;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.contract.CallTaxiContract;
import org.brirelia.taxi.utility.util.CalendarUtil;
import org.brirelia.taxi.utility.util.ListHeightUtil;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.taxi.utility.util.TimeUtil;
import org.brirelia.utils.DateFormatUtil;

/**
 * Second step of ordering, for the ride held in TaxiRideHolder (set up on a taxi board or taken
 * from the history). Arguments: "CALL INDIVIDUAL TAXI" (CallTaxiContract.CALL_INDIVIDUAL_TAXI for
 * an individual taxi, anything else for a group ride) and "TRIP PLAN".
 * <ul>
 * <li>Group ride: the owner adds phone, expected cost and seats and creates the ride on the
 * server (OrderTaxiSerializer).</li>
 * <li>Individual taxi: the taxi services of the ride's city with their prices for the route; a
 * service is called by phone (from its row) or ordered online (TaxiOrderOnlineSerializer, or
 * UberOrderSerializer for a carrier that prices several products).</li>
 * </ul>
 * While it is shown under a board, address changes on the board reach it through EventBus. A
 * created ride is stored locally and its ride screen follows; in a trip plan the ride is handed
 * back to the trip plan instead.
 */
public class OrderTaxiFragment extends Fragment {

    public static final String FRAGMENT_TAG = OrderTaxiFragment.class.getSimpleName();

    /**
     * Request code of the account linking started in orderOnline; onActivityResult handles only
     * this code and passes any other to super.
     */
    private static final int REQUEST_SERVICE_AUTHORIZATION = 21;
    /**
     * Endpoint positions of AddressChangeEvent, as the boards number them.
     */
    private static final int FROM = 0;
    private static final int TO = 1;
    /**
     * An optional leading plus and 10 to 15 digits, nothing else. prepareRide removes spaces
     * first, so "+7 912 345 67 89" becomes "+79123456789" with 11 digits and passes, while dashes
     * or brackets make it fail.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[+]?[0-9]{10,15}$");

    private FragmentActivity mActivity;
    private TaxiRide mTaxiRide;
    /**
     * Set from the arguments only; it decides which panel is shown and whether prices are ever
     * requested.
     */
    private boolean isIndividual;
    /**
     * When true, a created ride finishes the activity with a result instead of opening the ride
     * screen.
     */
    private boolean isTripPlan;
    /**
     * Guards sendOrder so a second tap while an order is in flight sends nothing; both answer
     * listeners reset it.
     */
    private boolean isOrdering;
    private RequestQueue mQueue;
    /**
     * Main-thread handler handed to ListHeightUtil when the list is resized.
     */
    private Handler mUiHandler;
    /**
     * Created in onCreate only when a ride exists and null otherwise, which is why everything that
     * touches it runs behind that check.
     */
    private TaxiServicesListAdapter mServicesAdapter;
    /**
     * Carrier ids of the services listed now, refilled from either source before each price
     * request. A copy goes into the request, so a later refill cannot change one that is already
     * queued.
     */
    private final List<Integer> mCarrierIds = new ArrayList<>();
    /**
     * Prices of the last calculation, kept here as well because CalculateRideHolder only holds its
     * entries weakly.
     */
    private final List<PriceOfRide> mPrices = new ArrayList<>();
    /**
     * A service waiting for its account to be linked before the order goes out.
     */
    private TaxiService mPendingService;

    /**
     * These stay null until onCreateView gets past the missing-ride check; showRide and
     * showProgress test for that.
     */
    private TextView mFromView;
    private TextView mToView;
    private TextView mWhenView;
    private EditText mPhoneView;
    private EditText mCostView;
    private EditText mSeatsView;
    private ListView mServicesList;
    private ProgressBar mProgress;

    /**
     * Reads the arguments and the ride before any view exists; a missing ride is left null here
     * and handled in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Only the exact CALL_INDIVIDUAL_TAXI string selects the individual flow; a missing or
            // different value means a group ride, and without arguments both flags stay false.
            isIndividual = CallTaxiContract.CALL_INDIVIDUAL_TAXI.equals(args.getString(CallTaxiContract.CALL_INDIVIDUAL_TAXI));
            isTripPlan = args.getBoolean(CallTaxiContract.TRIP_PLAN);
        }
        // Read once; the fragment works on this same object and edits it in place from events and
        // from prepareRide.
        mTaxiRide = TaxiRideHolder.getTaxiRide();
        // Gives the ride a Coordinates object so the address events and requestPrices can write
        // and read it without null checks.
        if (mTaxiRide != null && mTaxiRide.getCoordinates() == null) {
            mTaxiRide.setCoordinates(new Coordinates());
        }
        mQueue = RequestQueueUtil.getQueue(mActivity);
        mUiHandler = new Handler(Looper.getMainLooper());
        if (mTaxiRide != null) {
            // For a group ride the adapter also sets the default of three passengers.
            mServicesAdapter = new TaxiServicesListAdapter(mActivity, getChildFragmentManager(), mTaxiRide);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_taxi, container, false);
        // Without a ride the user is told and the fragment removes itself. The inflated layout is
        // still returned, and onViewCreated then sees the null ride and skips registration.
        if (mTaxiRide == null) {
            Toast.makeText(mActivity, getResources().getString(R.string.not_all_fields_entered), Toast.LENGTH_SHORT).show();
            // commitAllowingStateLoss lets the removal go through even if the activity state has
            // already been saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return view;
        }
        TextView title = (TextView) view.findViewById(R.id.order_taxi_title);
        mFromView = (TextView) view.findViewById(R.id.place_from);
        mToView = (TextView) view.findViewById(R.id.place_to);
        mWhenView = (TextView) view.findViewById(R.id.order_taxi_when);
        mPhoneView = (EditText) view.findViewById(R.id.phone_number);
        mCostView = (EditText) view.findViewById(R.id.cost);
        mSeatsView = (EditText) view.findViewById(R.id.order_taxi_seats);
        mServicesList = (ListView) view.findViewById(R.id.taxi_services_list);
        mProgress = (ProgressBar) view.findViewById(R.id.order_taxi_progress);
        View groupPanel = view.findViewById(R.id.order_group_panel);
        View servicesPanel = view.findViewById(R.id.order_services_panel);
        Button createRideBtn = (Button) view.findViewById(R.id.create_ride_btn);

        Fonts.setFontRobotoLight(mFromView, mActivity);
        Fonts.setFontRobotoLight(mToView, mActivity);
        Fonts.setFontRobotoLight(mWhenView, mActivity);
        Fonts.setFontRobotoLight(mPhoneView, mActivity);
        title.setText(isIndividual ? R.string.order_taxi : R.string.create_the_ride);

        // The phone typed earlier on the ride wins. The profile phone is only a fallback when that
        // is empty, and the field stays empty when there is no profile.
        String phone = mTaxiRide.getPhoneNumber();
        Profile profile = ProfileUtil.getProfile();
        if (TextUtils.isEmpty(phone) && profile != null) {
            phone = profile.getPhone();
        }
        mPhoneView.setText(phone);
        showRide();

        if (isIndividual) {
            groupPanel.setVisibility(View.GONE);
            servicesPanel.setVisibility(View.VISIBLE);
            mServicesList.setAdapter(mServicesAdapter);
            // The observer resizes the list every time the adapter reports a change, such as when
            // services are added.
            mServicesAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateServicesListHeight();
                }
            });
        } else {
            servicesPanel.setVisibility(View.GONE);
            groupPanel.setVisibility(View.VISIBLE);
            // The group panel starts from the cost and seat count already on the ride.
            mCostView.setText(mTaxiRide.getCost());
            mSeatsView.setText(String.valueOf(mTaxiRide.getPassengerCount()));
            createRideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderGroupRide();
                }
            });
        }
        return view;
    }

    /**
     * The EventBus registration lives as long as the views, like the boards' own listener.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTaxiRide == null) {
            return;
        }
        // Registered only for a real ride, which keeps every handler below from seeing a null ride
        // or adapter.
        EventBus.getDefault().register(this);
        if (isIndividual) {
            // Prices are requested from the services load onward, so a group ride never asks for
            // carriers at all.
            loadTaxiServices();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered check covers the early return in onViewCreated, where no registration
        // was made.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SERVICE_AUTHORIZATION) {
            // The pending service is taken and cleared before anything else, so a repeated result
            // cannot order it twice. The order resumes only if linking reported
            // UBER_AUTHORIZATION_OK and a token is now stored; otherwise the user is told the
            // service is not linked.
            TaxiService service = mPendingService;
            mPendingService = null;
            if (resultCode == UberApiContract.UBER_AUTHORIZATION_OK && service != null
                    && !TextUtils.isEmpty(UserPreferences.getUberToken())) {
                orderOnline(service);
            } else {
                makeToast(getResources().getString(R.string.taxi_service_not_linked));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---- EventBus ----

    /**
     * "Order" on a taxi service row.
     */
    public void onEventMainThread(OrderTaxiOnlineEvent event) {
        // An event without a service is ignored.
        if (event.getTaxiService() != null) {
            orderOnline(event.getTaxiService());
        }
    }

    /**
     * The services of the city were taken from the local store; their prices are asked for.
     */
    public void onEventMainThread(CarriesIdEvent event) {
        // Replaces the ids of any earlier load instead of adding to them, then prices them for the
        // current route.
        mCarrierIds.clear();
        mCarrierIds.addAll(event.getCarrierIdList());
        requestPrices();
    }

    public void onEventMainThread(AddressChangeEvent event) {
        // Never null here, because onCreate filled it in before registration was possible.
        Coordinates coordinates = mTaxiRide.getCoordinates();
        // Other positions change no address but still lead to a redraw and a new price request
        // below.
        if (event.getPosition() == FROM) {
            mTaxiRide.setAddressStringFrom(event.getAddress());
            // Without a location only the address text changes and the old coordinates stay, so
            // prices are still asked for the previous point.
            if (event.getLatLng() != null) {
                coordinates.setFromLat(event.getLatLng().latitude);
                coordinates.setFromLng(event.getLatLng().longitude);
            }
        } else if (event.getPosition() == TO) {
            mTaxiRide.setAddressStringTo(event.getAddress());
            if (event.getLatLng() != null) {
                coordinates.setToLat(event.getLatLng().latitude);
                coordinates.setToLng(event.getLatLng().longitude);
            }
        }
        // The adapter gets the same Coordinates object after each change; then the text is redrawn
        // and prices are asked again for the new route.
        mServicesAdapter.setCoordinates(coordinates);
        showRide();
        requestPrices();
    }

    public void onEventMainThread(SwapPlacesEvent event) {
        Coordinates coordinates = mTaxiRide.getCoordinates();
        mTaxiRide.setAddressStringFrom(event.getFirstAddress());
        mTaxiRide.setAddressStringTo(event.getSecondAddress());
        // A side without a location gets latitude and longitude 0, which makes requestPrices skip
        // until that end is set again.
        coordinates.setFromLat(event.getFirstLocation() != null ? event.getFirstLocation().latitude : 0);
        coordinates.setFromLng(event.getFirstLocation() != null ? event.getFirstLocation().longitude : 0);
        coordinates.setToLat(event.getSecondLocation() != null ? event.getSecondLocation().latitude : 0);
        coordinates.setToLng(event.getSecondLocation() != null ? event.getSecondLocation().longitude : 0);
        mServicesAdapter.setCoordinates(coordinates);
        showRide();
        requestPrices();
    }

    // ---- taxi services and prices ----

    private void loadTaxiServices() {
        // The ride's city name is used when present, otherwise the current city from the
        // preferences; the id falls back to 0 when the ride has no city.
        RideCity city = mTaxiRide.getCity();
        String cityName = city != null && !TextUtils.isEmpty(city.getName()) ? city.getName() : UserPreferences.getCurrentCity();
        long cityId = city != null ? city.getId() : 0;
        // Local services post a CarriesIdEvent; otherwise the server is asked.
        TaxiServiceUtil.getTaxiServicePhoneForCity(cityName, cityId, mActivity, taxiForCitySuccessListener,
                errorListener, mServicesAdapter);
    }

    /**
     * Shows the services from the "collection" array, stores them under the ride's city and asks
     * for their prices.
     */
    private Response.Listener<JSONObject> taxiForCitySuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // A missing collection, or an answer that arrives after the fragment left its
            // activity, is dropped without touching the list.
            JSONArray collection = response.optJSONArray("collection");
            if (collection == null || !isAdded()) {
                return;
            }
            Gson gson = new Gson();
            List<TaxiService> taxiServices = new ArrayList<>();
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            for (int i = 0; i < collection.length(); i++) {
                JSONObject item = collection.optJSONObject(i);
                if (item != null) {
                    taxiServices.add(gson.fromJson(item.toString(), TaxiService.class));
                }
            }
            RideCity city = mTaxiRide.getCity();
            // Same city choice as loadTaxiServices, so the services are saved under the name they
            // were looked up by.
            String cityName = city != null && !TextUtils.isEmpty(city.getName()) ? city.getName() : UserPreferences.getCurrentCity();
            TaxiServiceUtil.saveTaxiServiceToDB(taxiServices, mActivity, cityName);
            // Replaces whatever the list showed, then rebuilds the id list from the same services
            // in the same order.
            mServicesAdapter.clear();
            mServicesAdapter.addAll(taxiServices);
            mCarrierIds.clear();
            for (TaxiService taxiService : taxiServices) {
                mCarrierIds.add(taxiService.getId());
            }
            requestPrices();
        }
    };

    /**
     * Prices need both ends of the route; without them the rows show no price.
     */
    private void requestPrices() {
        Coordinates c = mTaxiRide.getCoordinates();
        // Returns at once for a group ride, an empty id list or a route end with latitude 0. For
        // example, after a swap where the destination had no location, its latitude is 0 and no
        // request is sent.
        if (!isIndividual || mCarrierIds.isEmpty() || c == null || c.getFromLat() == 0 || c.getToLat() == 0) {
            return;
        }
        // The result lands in setPrices. A failure is only logged and leaves the rows without
        // prices.
        CalculateRequest request = new CalculateRequest(mTaxiRide.getAddressStringFrom(), mTaxiRide.getAddressStringTo(),
                c.getFromLat(), c.getFromLng(), c.getToLat(), c.getToLng(), new ArrayList<>(mCarrierIds),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setPrices(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FRAGMENT_TAG, "calculate : " + error);
                    }
                });
        mQueue.add(request);
    }

    /**
     * Reads {"carriers": [PriceOfRide]}.
     */
    private void setPrices(JSONObject response) {
        JSONArray carriers = response.optJSONArray("carriers");
        // An answer without carriers, or one arriving when the fragment is no longer added, keeps
        // the previous prices.
        if (carriers == null || !isAdded()) {
            return;
        }
        Gson gson = new Gson();
        // A fresh holder each time, so the adapter is handed only this answer's entries.
        CalculateRideHolder holder = new CalculateRideHolder();
        // mPrices is refilled in step with the holder; findPrice reads it when an order is placed.
        mPrices.clear();
        for (int i = 0; i < carriers.length(); i++) {
            JSONObject item = carriers.optJSONObject(i);
            if (item != null) {
                PriceOfRide priceOfRide = gson.fromJson(item.toString(), PriceOfRide.class);
                mPrices.add(priceOfRide);
                holder.setRideMap(priceOfRide);
            }
        }
        mServicesAdapter.setCalculateRideHolder(holder);
    }

    /**
     * Linear search by carrier id over the last prices. Returns null when the carrier was not in
     * the answer or no answer has come yet.
     */
    private PriceOfRide findPrice(int carrierId) {
        for (PriceOfRide priceOfRide : mPrices) {
            if (priceOfRide.getId() == carrierId) {
                return priceOfRide;
            }
        }
        return null;
    }

    /**
     * Runs only once the list exists and has at least one row; an empty adapter keeps the list's
     * current height.
     */
    private void updateServicesListHeight() {
        // The list sits in a scroll view, so it is given the height of all its rows.
        if (mServicesList != null && mServicesAdapter.getCount() > 0) {
            ListHeightUtil.setListViewHeightBasedOnChildren(mServicesList, mUiHandler, null);
        }
    }

    // ---- ordering ----

    /**
     * A carrier that prices several products (Uber) needs a linked account and a chosen product;
     * any other carrier is ordered at its single price.
     */
    private void orderOnline(final TaxiService service) {
        // Route and phone are checked first, so no linking screen or product dialog opens for an
        // incomplete form.
        if (!prepareRide()) {
            return;
        }
        final PriceOfRide priceOfRide = findPrice(service.getId());
        // A non-empty product list means a multi-product carrier. A carrier with no price entry at
        // all takes the single-price branch and is ordered with no cost handed to the adapter.
        if (priceOfRide != null && priceOfRide.getPrices() != null && !priceOfRide.getPrices().isEmpty()) {
            if (TextUtils.isEmpty(UserPreferences.getUberToken())) {
                // The service is parked and the order resumes in onActivityResult after linking;
                // nothing is sent now.
                mPendingService = service;
                startActivityForResult(new Intent(mActivity, TaxiServiceAuthorizationActivity.class),
                        REQUEST_SERVICE_AUTHORIZATION);
                return;
            }
            final PricesRideAdapter pricesAdapter = new PricesRideAdapter(mActivity);
            pricesAdapter.addAll(priceOfRide.getPrices());
            new AlertDialog.Builder(mActivity)
                    .setTitle(service.getTaxiServiceName())
                    .setAdapter(pricesAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's position in the adapter. The product's
                            // price goes to the adapter as the ride cost, and its uber id goes
                            // into the order.
                            PriceOfRide.Price price = pricesAdapter.getItem(which);
                            mServicesAdapter.setTaxiRideCost(price.getPrice());
                            sendOrder(new UberOrderSerializer(service.getId(), price.getUberId()), service);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // The cost is handed over only when a single price exists; otherwise the adapter keeps
            // its earlier cost.
            if (priceOfRide != null && priceOfRide.getPrice() != null) {
                mServicesAdapter.setTaxiRideCost(priceOfRide.getPrice());
            }
            sendOrder(new TaxiOrderOnlineSerializer(service.getId()), service);
        }
    }

    private void orderGroupRide() {
        if (!prepareRide()) {
            return;
        }
        // Cost is free text and only has to be non-empty; seats must parse to at least 1. A
        // non-number leaves seats at 0, so "abc" and "0" are both rejected with the same message.
        String cost = mCostView.getText().toString().trim();
        int seats = 0;
        try {
            seats = Integer.parseInt(mSeatsView.getText().toString().trim());
        } catch (NumberFormatException e) {
            Log.d(FRAGMENT_TAG, "seats : " + e);
        }
        if (TextUtils.isEmpty(cost) || seats < 1) {
            makeToast(getResources().getString(R.string.not_all_fields_entered));
            return;
        }
        mTaxiRide.setCost(cost);
        mTaxiRide.setPassengerCount(seats);
        // No carrier is passed, so onRideOrdered treats the answer as a group ride with no order
        // type.
        sendOrder(new OrderTaxiSerializer(0), null);
    }

    /**
     * Checks the route and the phone and takes over a date or time picked on the board since the
     * ride was set up. Returns false, after telling the user, when something is missing.
     */
    private boolean prepareRide() {
        // When an end is missing, the board is told which field to mark: the start if it is empty,
        // otherwise the destination. So only one field is flagged at a time.
        if (TextUtils.isEmpty(mTaxiRide.getAddressStringFrom()) || TextUtils.isEmpty(mTaxiRide.getAddressStringTo())) {
            TaxiAddressErrorEvent event = new TaxiAddressErrorEvent();
            event.setFromAddressError(TextUtils.isEmpty(mTaxiRide.getAddressStringFrom()));
            event.setToAddressError(!event.isFromAddressError());
            EventBus.getDefault().post(event);
            makeToast(getResources().getString(R.string.not_all_fields_entered));
            return false;
        }
        String phone = mPhoneView.getText().toString().trim();
        // Spaces are removed only for the check; the trimmed text, with its spaces, is what the
        // adapter receives.
        if (!PHONE_PATTERN.matcher(phone.replace(" ", "")).matches()) {
            makeToast(getResources().getString(R.string.not_valid_phone_number));
            return false;
        }
        mServicesAdapter.setPhoneNumber(phone);
        Calendar calendar = CalendarUtil.getCalendar();
        // A date or time picked since the last order is copied onto the ride once; resetting the
        // flag keeps the next call from copying it again.
        if (CalendarUtil.isChange() && calendar != null) {
            // Same formats as the board: the date as "y-M-d", the time of day in UTC, the time in
            // epoch seconds.
            mTaxiRide.setDateOfRide(TimeUtil.getStringDate(calendar));
            SimpleDateFormat timeFormat = DateFormatUtil.getHHMmSsDateFormat();
            // Example: a pick of 18:30 in a zone three hours ahead of UTC is stored as the time of
            // day 15:30.
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mTaxiRide.setTimeOfRide(timeFormat.format(calendar.getTime()));
            mTaxiRide.setTime(TimeUtil.getGMTTimeLong(calendar));
            CalendarUtil.setIsChange(false);
        }
        return true;
    }

    /**
     * service is the carrier of an online order, null for a group ride.
     */
    private void sendOrder(JsonSerializer<TaxiRide> serializer, final TaxiService service) {
        // Drops a second order while one is pending; the flag and the spinner are reset on either
        // answer.
        if (isOrdering) {
            return;
        }
        isOrdering = true;
        showProgress(true);
        TaxiRequestHelper.doOrderTaxiRequest(mTaxiRide, serializer, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isOrdering = false;
                showProgress(false);
                onRideOrdered(response, service);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isOrdering = false;
                showProgress(false);
                showOrderError(error);
            }
        }, mQueue);
    }

    /**
     * Builds, saves and opens the ride the server created.
     */
    private void onRideOrdered(JSONObject response, TaxiService service) {
        Log.d(FRAGMENT_TAG, "order : " + response);
        // An answer that yields no ride stops here with the general failure message, and nothing
        // is saved.
        TaxiRide ride = parseRide(response);
        if (ride == null) {
            makeToast(mActivity.getString(R.string.taxi_order_failed));
            return;
        }
        // The group flag is taken from the ride as sent, so the saved ride keeps the form's choice
        // whatever the answer holds.
        ride.setIsGroupRide(mTaxiRide.getIsGroupRide());
        String orderType = null;
        // An online order is marked ORDER_ONLINE, keeps the carrier's name when the answer has
        // none, and opens the ride screen with TAXI_ORDER_TYPE; a group ride passes a null type.
        if (service != null) {
            ride.setRideOrderType(CallTaxiContract.ORDER_ONLINE);
            if (TextUtils.isEmpty(ride.getTaxiServiceName())) {
                ride.setTaxiServiceName(service.getTaxiServiceName());
            }
            orderType = CallTaxiContract.TAXI_ORDER_TYPE;
        }
        // Saving happens even if the fragment was detached in the meantime; only the navigation
        // below needs it to be added.
        if (!saveRide(ride)) {
            makeToast(mActivity.getString(R.string.taxi_order_failed));
            return;
        }
        // Clearing the holder stops a later order screen from reusing this ride.
        TaxiRideHolder.setTaxiRide(null);
        if (!isAdded()) {
            return;
        }
        if (isTripPlan) {
            returnToTripPlan(ride);
        } else {
            openRide(ride.getId(), orderType);
        }
    }

    /**
     * The answer is the created ride. An answer carrying only the new "id" keeps the ride as it
     * was sent. A ride without passengers gets the current user as its owner.
     */
    private TaxiRide parseRide(JSONObject response) {
        TaxiRide ride = null;
        try {
            // The deserializer gets the activity. Any runtime failure while reading is logged and
            // treated as no ride.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(TaxiRide.class, new TaxiRideDeserializer(mActivity))
                    .create();
            ride = gson.fromJson(response.toString(), TaxiRide.class);
        } catch (RuntimeException e) {
            Log.d(FRAGMENT_TAG, "parseRide : " + e);
        }
        if (ride == null) {
            // When no ride was read, an answer such as {"id": 57} still counts and gives the sent
            // ride the id 57; a missing or 0 id means failure. The sent ride object itself is
            // reused, so mTaxiRide now carries the new id, and its passengers are cleared to be
            // rebuilt below.
            long id = response.optLong("id", 0);
            if (id == 0) {
                return null;
            }
            ride = mTaxiRide;
            ride.setId(id);
            ride.setPassengers(null);
        }
        // Missing coordinates and city are taken from the sent ride, so saveRide can rely on both
        // being present. Without any city, a new one carries only the current city name.
        if (ride.getCoordinates() == null) {
            ride.setCoordinates(mTaxiRide.getCoordinates());
        }
        if (ride.getCity() == null) {
            RideCity city = mTaxiRide.getCity();
            if (city == null) {
                city = new RideCity();
                city.setName(UserPreferences.getCurrentCity());
            }
            ride.setCity(city);
        }
        // Example: an answer with an empty passenger list gets one owner built from the profile,
        // with the ride's phone and start address. Without a profile the list stays empty but not
        // null, which saveRide needs for its copy.
        if (ride.getPassengers() == null || ride.getPassengers().isEmpty()) {
            Collection<Passenger> passengers = new ArrayList<>();
            Profile profile = ProfileUtil.getProfile();
            if (profile != null) {
                Passenger owner = new Passenger();
                owner.setPassengerId(profile.getId());
                owner.setFirstName(profile.getFirstName());
                owner.setLastName(profile.getLastName());
                owner.setAvatarIcon(profile.getAvatarUrl());
                owner.setPhoneNumber(ride.getPhoneNumber());
                owner.setFromAddress(ride.getAddressStringFrom());
                owner.setIsOwnerOnRide(1);
                passengers.add(owner);
            }
            ride.setPassengers(passengers);
        }
        return ride;
    }

    /**
     * Stores the ride with its coordinates, city and passengers, the way the history stores them.
     */
    private boolean saveRide(TaxiRide ride) {
        // The getHelper here is matched by the releaseHelper in finally, on success and failure
        // alike.
        DatabaseHelper helper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
        try {
            Dao<TaxiRide, Long> rideDao = helper.getTaxiRideDao();
            Dao<Coordinates, Long> coordinatesDao = helper.getCoordinatesDao();
            Dao<RideCity, Long> cityDao = helper.getCityDao();
            Dao<Passenger, Integer> passengerDao = helper.getTaxiPassengerDao();
            // The passengers are copied first, because assignEmptyForeignCollection below replaces
            // the ride's passengers field with an empty collection.
            Collection<Passenger> passengers = new ArrayList<>(ride.getPassengers());
            Coordinates coordinates = ride.getCoordinates();
            // The coordinates and city point back to the ride before they are written, and the
            // ride is written first so they have a row to refer to.
            coordinates.setTaxiRide(ride);
            RideCity city = ride.getCity();
            city.setTaxiRide(ride);
            rideDao.createOrUpdate(ride);
            coordinatesDao.createOrUpdate(coordinates);
            cityDao.createOrUpdate(city);
            rideDao.assignEmptyForeignCollection(ride, "passengers");
            // Each copied passenger is linked to the ride and inserted as a new row.
            for (Passenger passenger : passengers) {
                passenger.setTaxiRide(ride);
                passengerDao.create(passenger);
            }
            return true;
        } catch (SQLException e) {
            Log.e(FRAGMENT_TAG, "saveRide : " + e);
            return false;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Under a board the ride screen is laid over the board (as the board's own showGroup does);
     * in OrderTaxiActivity it replaces the form.
     */
    private void openRide(long rideId, String orderType) {
        // Under a BaseTaxiFragment the form is removed and the ride screen added to
        // R.id.container, and in OrderTaxiActivity the activity swaps screens itself. Anywhere
        // else, the ride screen replaces this fragment in its own container.
        if (getParentFragment() instanceof BaseTaxiFragment) {
            GroupTaxiFragment fragment = new GroupTaxiFragment();
            Bundle args = new Bundle();
            args.putLong(CallTaxiContract.RIDE_ID, rideId);
            args.putString(CallTaxiContract.TAXI_ORDER_TYPE, orderType);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .add(R.id.container, fragment, GroupTaxiFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        } else if (mActivity instanceof OrderTaxiActivity) {
            ((OrderTaxiActivity) mActivity).showGroup(rideId, orderType);
        } else {
            GroupTaxiFragment fragment = new GroupTaxiFragment();
            Bundle args = new Bundle();
            args.putLong(CallTaxiContract.RIDE_ID, rideId);
            args.putString(CallTaxiContract.TAXI_ORDER_TYPE, orderType);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction()
                    .replace(getId(), fragment, GroupTaxiFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Answers the trip plan that opened this screen (request code 5 of EventTripPlanFragment): the
     * taxi row's position, its before/after flag and parent type come back with the ride id.
     */
    private void returnToTripPlan(TaxiRide ride) {
        // The row data come from the intent that started the activity; when absent, position and
        // before/after fall back to -1 and parent type to 0.
        Intent source = mActivity.getIntent();
        Intent data = new Intent();
        data.putExtra(EventTripPlanFragment.FROM_CHECKIN, 1);
        data.putExtra(EventTripPlanFragment.IS_TAXI_BEFORE, source.getIntExtra(EventTripPlanFragment.IS_TAXI_BEFORE, -1));
        data.putExtra(EventTripPlanFragment.PARENT_TYPE, source.getIntExtra(EventTripPlanFragment.PARENT_TYPE, 0));
        data.putExtra(EventTripPlanFragment.POSITION, source.getIntExtra(EventTripPlanFragment.POSITION, -1));
        data.putExtra("TAXI CHECK IN", (int) ride.getId());
        mActivity.setResult(Activity.RESULT_OK, data);
        // Finishing closes the ordering activity, so the result reaches the activity that started
        // it.
        mActivity.finish();
    }

    // ---- views ----

    private void showRide() {
        // Does nothing until onCreateView has found the views.
        if (mFromView == null) {
            return;
        }
        mFromView.setText(mTaxiRide.getAddressStringFrom());
        mToView.setText(mTaxiRide.getAddressStringTo());
        // Order of sources: a date picked on the board, then the ride's stored time, then its date
        // text alone. The stored time is in epoch seconds, so 1,500,000,000 becomes
        // 1,500,000,000,000 ms before formatting.
        Calendar calendar = CalendarUtil.isChange() ? CalendarUtil.getCalendar() : null;
        if (calendar != null) {
            mWhenView.setText(String.format("%s %s", TimeUtil.getStringDate(calendar), TimeUtil.getStringTime(calendar)));
        } else if (mTaxiRide.getTime() != 0) {
            Calendar rideTime = Calendar.getInstance();
            rideTime.setTimeInMillis(mTaxiRide.getTime() * 1000L);
            mWhenView.setText(String.format("%s %s", TimeUtil.getStringDate(rideTime), TimeUtil.getStringTime(rideTime)));
        } else {
            mWhenView.setText(mTaxiRide.getDateOfRide());
        }
    }

    private void showProgress(boolean visible) {
        if (mProgress != null) {
            mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Error bodies look like {"error": "<json text with a comment>"}; anything else gets the
     * general message.
     */
    private void showOrderError(VolleyError error) {
        Log.e(FRAGMENT_TAG, "order error : " + error);
        String message = mActivity.getString(R.string.taxi_order_failed);
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // The body is read as text, and its "error" value is itself a JSON string that is
                // parsed again. For example, {"error": "{\"comment\": \"No cars\"}"} shows No
                // cars. Any step that fails leaves the general message.
                JSONObject body = new JSONObject(new String(error.networkResponse.data));
                JSONObject errorJson = new JSONObject(body.getString("error"));
                message = errorJson.getString("comment");
            } catch (JSONException e) {
                Log.e(FRAGMENT_TAG, "showOrderError : " + e);
            }
        }
        makeToast(message);
    }

    /**
     * A failed services load is only logged; the list stays as it was.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(FRAGMENT_TAG, "taxi services : " + error);
        }
    };

    private void makeToast(String message) {
        // Skips toasts once the fragment is detached and for empty text, so late network answers
        // show no messages.
        if (isAdded() && !TextUtils.isEmpty(message)) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
