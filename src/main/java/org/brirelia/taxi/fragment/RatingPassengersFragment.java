/*
 * Shows one stored taxi ride so its passengers can be rated. onCreate loads the ride matching the
 * "ID" argument through ORMLite, builds the passenger and taxi-service adapters, and puts
 * passengers into rows with duplicate ids removed. onCreateView removes the fragment when no ride
 * was found; otherwise it fills in the ride details, the passenger list, a spinner holding the
 * ride's city and the service list. Choosing a city starts a lookup through TaxiServiceUtil: the
 * success listener turns the "collection" array into TaxiService objects with Gson and replaces
 * the adapter contents, and the error listener toasts the server's comment for some 4xx codes.
 */
package org.brirelia.taxi.fragment;

import android.location.Address;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.taxi.adapter.CityAdapter;
import org.brirelia.taxi.adapter.PassengersListAdapter;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.GeocoderUtil;
import org.brirelia.taxi.utility.util.RideStatusUtil;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;

public class RatingPassengersFragment extends Fragment {

    /**
     * The class's simple name, used as the log tag.
     */
    public static final String FRAGMENT_TAG = RatingPassengersFragment.class
            .getSimpleName();
    private ListView passengersList;
    private DatabaseHelper helper;
    private Dao<TaxiRide, Long> dao;
    /**
     * Passengers after removing duplicate ids, in comparator order; stays null when no ride was
     * loaded.
     */
    private List rows;
    private PassengersListAdapter adapter;
    private TaxiRide taxiRide;
    private TaxiServicesListAdapter taxiServicesListAdapter;
    private ImageButton hideTaxiServicesListBtn;
    private ListView taxiServiceListView;
    /**
     * City names for the spinner; it is only ever appended to.
     */
    private List<String> city = new ArrayList<>();
    private Spinner citySpinner;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 when the key is absent, so the arguments from newInstance must carry
        // the ride id under "ID".
        long id = getArguments().getLong("ID");
        helper = OpenHelperManager.getHelper(getActivity(),
                DatabaseHelper.class);
        try {
            // The same DAO is handed to the passenger adapter below.
            dao = helper.getTaxiRideDao();
            QueryBuilder<TaxiRide, Long> queryBuilder = dao.queryBuilder();
            Where<TaxiRide, Long> where = queryBuilder.where();
            where.eq("id", id);
            PreparedQuery<TaxiRide> query = queryBuilder.prepare();
            List<TaxiRide> rideList = dao.query(query);
            // An empty result leaves taxiRide null, and onCreateView uses that to remove the
            // fragment.
            if (rideList != null && rideList.size() != 0) {
                taxiRide = rideList.get(0);
                adapter = new PassengersListAdapter(getActivity(), taxiRide,
                        taxiRide.getStatus(), helper, dao);
                Collection<Passenger> passengers = taxiRide.getPassengers();
                taxiServicesListAdapter = new TaxiServicesListAdapter(getActivity(),
                        getChildFragmentManager(), taxiRide);
                taxiServicesListAdapter.setIsRideCreated(true);
                // The TreeSet drops passengers whose ids compare equal and orders the rest by
                // passengerComparator.
                Set<Passenger> set = new TreeSet<>(passengerComparator);
                set.addAll(passengers);
                rows = new ArrayList<>(set);
            }
        } catch (SQLException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a ride there is nothing to show, so the fragment removes itself and returns no
        // view.
        if (taxiRide == null) {
            backFrom();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_rating_passengers,
                container, false
        );
        ButterKnife.bind(this, view);
        passengersList = (ListView) view.findViewById(R.id.passengers_listView);
        // Day without padding, month with two digits: 5 March prints as "5.03".
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d.MM");
        FragmentActivity activity = getActivity();

        TextView placeFrom = (TextView) view.findViewById(R.id.place_from);
        Fonts.setFontRobotoLight(placeFrom, activity);
        placeFrom.setText(taxiRide.getAddressStringFrom());

        TextView placeTo = (TextView) view.findViewById(R.id.place_to);
        Fonts.setFontRobotoLight(placeTo, activity);
        placeTo.setText(taxiRide.getAddressStringTo());

        TextView time = (TextView) view.findViewById(R.id.time);
        Fonts.setFontRobotoLight(time, activity);
        // Keeps the first five characters, so "14:30:00" shows as "14:30"; a shorter string makes
        // substring throw.
        time.setText(taxiRide.getTimeOfRide().substring(0,5));

        TextView date = (TextView) view.findViewById(R.id.date);
        Fonts.setFontRobotoLight(date, activity);
        try {
            // When the stored date has an invalid field, the exception is ignored and the date
            // text stays empty.
            DateTime dateTime = new DateTime(taxiRide.getDateOfRide());
            date.setText(fmt.print(dateTime));
        } catch (IllegalFieldValueException ignore) {}


        TextView carIdentifier = (TextView) view.findViewById(R.id.car_identifier);
        Fonts.setFontRobotoLight(carIdentifier, activity);
        carIdentifier.setText(taxiRide.getCarIdentifier());

        TextView cost = (TextView) view.findViewById(R.id.cost);
        Fonts.setFontRobotoRegular(cost, activity);
        cost.setText(taxiRide.getCost());

        TextView carStatus = (TextView) view.findViewById(R.id.car_status);
        Fonts.setFontRobotoRegular(carStatus, activity);
        RideStatusUtil.setRideStatus(carStatus, taxiRide, activity);


        // The adapter outlives the view, so refilling it only when empty stops a recreated view
        // from listing each passenger twice.
        if (adapter.getCount() == 0) {
            adapter.addAll(rows);
        }
        passengersList.setAdapter(adapter);


        taxiServiceListView = (ListView) view.findViewById(R.id.taxi_services_list);
        taxiServiceListView.setAdapter(taxiServicesListAdapter);


        citySpinner = (Spinner) view.findViewById(R.id.taxi_city);
        CityAdapter cityAdapter = new CityAdapter(getActivity());
        addCitysToAdapter();
        cityAdapter.addAll(city);
        citySpinner.setAdapter(cityAdapter);
        // Android reports the spinner's initial selection to this listener after layout, so the
        // service lookup for the ride's city runs without any user action.
        citySpinner.setOnItemSelectedListener(citySpinnerCL);


        // Kept in a field so the click handler can swap its arrow icon.
        hideTaxiServicesListBtn = (ImageButton) view.findViewById(R.id.hide_taxi_services_btn);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls the generated binder's unbind.
        ButterKnife.unbind(this);
    }

    /**
     * Adds only the ride's own city name.
     */
    private void addCitysToAdapter() {
        city.add(taxiRide.getCity().getName());
    }


    AdapterView.OnItemSelectedListener citySpinnerCL = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Sends the selected city name, the ride's city id, both listeners below and the
            // services adapter to TaxiServiceUtil.
            TaxiServiceUtil.getTaxiServicePhoneForCity(
                    (String) citySpinner.getSelectedItem(),
                    taxiRide.getCity().getId(), getActivity(),
                    taxiForCitySuccessListener, errorListener,
                    taxiServicesListAdapter
            );
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private Response.Listener<JSONObject> taxiForCitySuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(FRAGMENT_TAG, "response : " + response);
            // If "collection" is missing, this stays null and the adapter is cleared and left
            // empty.
            JSONArray collection = null;
            try {
                collection = response.getJSONArray("collection");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<TaxiService> taxiServices = new ArrayList<>();
            if (collection != null) {
                Gson gson = new Gson();
                for (int i = 0; i < collection.length(); i++) {
                    Object jo = null;
                    try {
                        // An element that fails to read is skipped and the rest are still added.
                        jo = collection.get(i);
                        TaxiService taxiService = gson.fromJson(jo.toString(), TaxiService.class);
                        taxiServices.add(taxiService);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clear and then addAll replace the old list instead of adding to it.
            taxiServicesListAdapter.clear();
            taxiServicesListAdapter.addAll(taxiServices);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(FRAGMENT_TAG, "error : " + error.networkResponse);
            // Errors with no response body, such as a failed connection, are logged and nothing is
            // shown.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String body = new String(error.networkResponse.data);
                    JSONObject json = new JSONObject(body);
                    // getString returns the value as text even when it is a nested object, so it
                    // is parsed again into its own JSONObject.
                    JSONObject errorJson = new JSONObject(json.getString("error"));

                    // Only 400, 403, 404, 405 and 406 show the server's comment; other codes show
                    // nothing, and a missing "comment" key ends in the JSONException catch.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                            makeErrorMessageToast(errorJson.getString("comment"));
                            break;
                        case 403:
                            makeErrorMessageToast(errorJson.getString("comment"));
                            break;
                        case 404:
                            makeErrorMessageToast(errorJson.getString("comment"));
                            break;
                        case 405:
                            makeErrorMessageToast(errorJson.getString("comment"));
                            break;
                        case 406:
                            makeErrorMessageToast(errorJson.getString("comment"));
                            break;
                        default:
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @OnClick(R.id.hide_taxi_services_btn)
    public void hideTaxiServicesListBtnClick(View view) {
        // Toggles the list: hidden shows the down arrow, visible shows the up arrow.
        if (taxiServiceListView.getVisibility() == View.VISIBLE) {
            taxiServiceListView.setVisibility(View.GONE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_down_arrow));
        } else {
            taxiServiceListView.setVisibility(View.VISIBLE);
            hideTaxiServicesListBtn.setImageDrawable(getResources().
                    getDrawable(R.drawable.ic_up_arrow));
        }
    }

    private void makeErrorMessageToast(String massage) {
        try {
            // getActivity is null once the fragment is detached; the catch drops the
            // NullPointerException this can raise, so a late response shows no toast.
            Toast.makeText(getActivity(), massage, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException ignored) {
        }
    }


    // Passengers with the same id are treated as duplicates in the set
    Comparator<Passenger> passengerComparator = new Comparator<Passenger>() {
        @Override
        public int compare(Passenger lhs, Passenger rhs) {
            // Equal ids give 0, which the TreeSet treats as a duplicate; otherwise ids compare as
            // strings, so ids 10 and 9 sort "10" before "9".
            if (lhs.getPassengerId().equals(rhs.getPassengerId()))
                return 0;
            else
                return lhs.getPassengerId().toString()
                        .compareTo(rhs.getPassengerId().toString());
        }
    };

    /**
     * Returns the locality of the first reverse-geocoded match, or null on an I/O error or when
     * nothing is found; note the parameter order is longitude, latitude, while getFromLocation
     * takes latitude first.
     */
    private String getAddressCityLatLon(double longitude, double latitude) {
        List<Address> addresses = null;
        try {
            addresses = GeocoderUtil
                    .getGeocoder(getActivity())
                    .getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && !addresses.isEmpty()) {
            return addresses.get(0).getLocality();
        } else {
            return null;
        }
    }

    private void backFrom() {
        // Removes this fragment through the activity's support fragment manager; commit applies
        // the change later, not at once.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The arguments should hold the ride id as a long under "ID", which onCreate reads.
     */
    public static RatingPassengersFragment newInstance(Bundle args) {
        RatingPassengersFragment fragment = new RatingPassengersFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
