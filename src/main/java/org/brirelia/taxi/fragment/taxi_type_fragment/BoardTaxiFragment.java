/*
 * Sets up the shared taxi-ordering screen from BaseTaxiFragment for boarding a taxi. The taxi type
 * and trip-plan flag come from the fragment arguments. The ride time defaults to five minutes from
 * now. Taxi groups are loaded near the chosen pickup point when one is set, and for the city
 * otherwise. For the "RECREATE_TAXI" type, the ride stored in TaxiRideHolder by the history screen
 * refills the addresses and coordinates. Picking a group adds an OrderTaxiFragment into the list
 * container and hides the header and buttons.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.sql.Time;
import java.util.Calendar;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.api.GroupTaxiForCityRequest;
import org.brirelia.taxi.api.GroupTaxiWithRadiusRequest;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class BoardTaxiFragment extends BaseTaxiFragment {

    public static final String FRAGMENT_TAG = BoardTaxiFragment.class.getSimpleName();
    private boolean isTripPlan = false;

    public static BoardTaxiFragment newInstance(String taxiType, boolean isTripPlan) {
        Bundle arg = new Bundle();
        arg.putString("TAXI TYPE KEY", taxiType);
        arg.putBoolean("TRIP PLAN", isTripPlan);
        BoardTaxiFragment boardTaxiFragment = new BoardTaxiFragment();
        boardTaxiFragment.setArguments(arg);
        return boardTaxiFragment;
    }

    public static BoardTaxiFragment newInstance(String taxiType, Bundle bundle) {
        BoardTaxiFragment boardTaxiFragment = new BoardTaxiFragment();
        // The caller's bundle is copied, so adding the taxi type does not change it.
        Bundle bun = new Bundle(bundle);
        bun.putString("TAXI TYPE KEY", taxiType);
        boardTaxiFragment.setArguments(bun);
        return boardTaxiFragment;
    }

    @Override
    protected void initActionBarTitle(Activity activity) {
        if (activity instanceof MainTaxiActivity) {
        }
    }

    @Override
    protected String getFragmentType() {
        // Gives "" when there are no arguments, but null when the arguments lack the key; hence
        // the null check in taxiTypeBehavior.
        String str = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            str = bundle.getString("TAXI TYPE KEY");
        }
        return str;
    }

    @Override
    protected void initCalendarInfo() {
        setDateTime();
    }

    @Override
    protected void taxiTypeBehavior() {
        if (getFragmentType() != null && getFragmentType().equals("RECREATE_TAXI")) {
            recreateBehavior();
        } else {
            setDateTime();
        }
    }

    @Override
    protected void setDefaultDateTime() {
        setDateTime();
    }

    @Override
    protected String getCity(){
        return getCityStr();
    }

    @Override
    protected VolleySuccessListener<Event, JSONObject> getSuccessEventListener() {
        // This variant supplies no event-based success listener; getCityFromEvent below likewise
        // returns null.
        return null;
    }

    @Override
    protected String getCityFromEvent(Event event) {
        return null;
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener setRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        };
    }


    @Override
    public void btnFirstLocationCL(View v) {
        Bundle bundle = new Bundle();
        // Both location buttons open the same dialog and differ only in this value, which marks
        // the first or second point.
        bundle.putString("MAP ARG KEY", "MAP ARG FIRST");
        bundle.putString("MA CITY KEY", getCity());
        startDialogFragment(bundle);
    }

    @Override
    public void btnSecondLocationCL(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("MAP ARG KEY", "MAP ARG SECOND");
        bundle.putString("MA CITY KEY", getCity());
        startDialogFragment(bundle);
    }

    @Override
    protected TaxiRide setTaxiRideIdAndCity(TaxiRide taxiRide) {
        RideCity city = new RideCity();
        // Only the city name is filled in. The same TaxiRide instance is returned.
        city.setName(getCityStr());
        taxiRide.setCity(city);
        return taxiRide;
    }

    @Override
    protected void addFragment(String taxiType) {
        OrderTaxiFragment orderTaxiFragment = new OrderTaxiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CALL INDIVIDUAL TAXI", taxiType);
        // This stays false unless isTripPlanTaxi has read a true "TRIP PLAN" argument.
        bundle.putBoolean("TRIP PLAN", isTripPlan);
        orderTaxiFragment.setArguments(bundle);
        buttonContainer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        // commitAllowingStateLoss does not throw if the state is already saved, but the added
        // fragment can then be lost on restore.
        getfManager().beginTransaction().add(R.id.list_fragment_container, orderTaxiFragment, OrderTaxiFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void isTripPlanTaxi() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean gives false when the key is absent.
            isTripPlan = bundle.getBoolean("TRIP PLAN");
        }
    }

    @Override
    protected void startWorkAddressDialog(Bundle bundle) {
        super.startWorkAddressDialog(bundle);
        startDialogFragment(bundle);
    }

    @Override
    protected void startHomeAddressDialog(Bundle bundle) {
        super.startHomeAddressDialog(bundle);
        startDialogFragment(bundle);
    }

    protected void recreateBehavior() {
        // This depends on TaxiHistoryFragment.refreshRide having stored a ride whose coordinates
        // are set; the fields are read without a null check.
        taxiRide = TaxiRideHolder.getTaxiRide();
        fromEditView.setText(taxiRide.getAddressStringFrom());
        destinationEditView.setText(taxiRide.getAddressStringTo());
        mFirstLocation = new LatLng(taxiRide.getCoordinates().getFromLat(), taxiRide.getCoordinates().getFromLng());
        mSecondLocation = new LatLng(taxiRide.getCoordinates().getToLat(), taxiRide.getCoordinates().getToLng());
        // The time is reset to five minutes from now rather than kept from the stored ride.
        setDefaultDateTime();
        refreshView();
    }

    // Defaults the ride to five minutes from now
    private void setDateTime() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The date follows the added minutes: for example, 23:57 becomes 00:02 on the next
                // day, and the date text shows that next day.
                mDateOfRide = new LocalDateTime().plusMinutes(5);
                // Only the hour and minute are kept; seconds are set to 0.
                mTimeOfRide = new Time(mDateOfRide.getHourOfDay(), mDateOfRide.getMinuteOfHour(), 0);
                mCalendar = Calendar.getInstance();

                // Day and month are printed without zero padding, and the time uses a 24-hour
                // clock with two digits each.
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("d/M/y");
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
                final String date = dateFormatter.print(mDateOfRide);
                final String time = timeFormatter.print(mDateOfRide);
                // Formatting runs in the background, and the text is set on the UI thread only
                // while the fragment is still added.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimeOfRide != null && mDateOfRide != null && dateTextView != null) {
                                dateTextView.setText(date);
                                timeTextView.setText(time);
                            }
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void refreshView() {
        // With a pickup point, groups are requested around its latitude and longitude together
        // with the trimmed pickup text. Without one, they are requested for the city name.
        if (mFirstLocation != null) {
            GroupTaxiWithRadiusRequest groupTaxiWithRadiusRequest = new GroupTaxiWithRadiusRequest(CallTaxiApiContract.REQUEST_GET_ALL_GROUP_IN_RADIUS, String.valueOf(mFirstLocation.latitude),
                    String.valueOf(mFirstLocation.longitude), fromEditView.getText().toString().trim(), (byte) 1, allTaxiGroupSuccessListener, taxiErrorListener);
            RequestQueueUtil.addRequest(getActivity(), groupTaxiWithRadiusRequest);
        } else {
            GroupTaxiForCityRequest groupTaxiForCityRequest = new GroupTaxiForCityRequest(CallTaxiApiContract.REQUEST_GET_ALL_GROUP_TAXI_URL, getCityStr(),
                    allTaxiGroupSuccessListener, taxiErrorListener);
            RequestQueueUtil.addRequest(getActivity(), groupTaxiForCityRequest);
        }
    }

    @Override
    public void boardTaxiRequest(Address address) {
        // Reloads the groups from whichever source refreshView chooses.
        refreshView();
    }

}
