/*
 * Screen for creating or joining a group taxi ride that is not tied to an event, built on the
 * BaseTaxiFragment hooks. Setting up, switching taxi type and resetting all recompute a default
 * ride time five minutes from now on a background task, then post the formatted date and time to
 * the UI thread. A swipe refresh and a boarding request both reload the group list. That list
 * comes from a radius search around mFirstLocation when one is set, otherwise from a search over
 * the whole city. Choosing to order hides the header and buttons and adds an OrderTaxiFragment to
 * the list container.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;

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
import org.brirelia.taxi.utility.contract.CallTaxiApiContract;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class PokemonGroupFragment extends BaseTaxiFragment{

    public static final String FRAGMENT_TAG = PokemonGroupFragment.class.getSimpleName();

    @Override
    protected void initActionBarTitle(Activity activity) {
        // Any other host activity, or none, leaves the title unchanged, since instanceof is false
        // for null.
        if(activity instanceof MainTaxiActivity){
            ActionBar actionBar = (((MainTaxiActivity) activity).getSupportActionBar());
            if(actionBar != null){
                actionBar.setTitle(R.string.create_the_ride);
            }
        }
    }

    @Override
    protected String getFragmentType() {
        return "";
    }

    @Override
    protected void initCalendarInfo() {
        // Initial setup, taxi type switch and reset all share this path, so each recomputes the
        // default from the current clock and starts a new background task.
        setDateTime();
    }

    @Override
    protected void taxiTypeBehavior() {
        setDateTime();
    }

    @Override
    protected void setDefaultDateTime() {
        setDateTime();
    }

    @Override
    protected String getCity() {
        return getCityStr();
    }

    @Override
    protected VolleySuccessListener<Event,JSONObject> getSuccessEventListener() {
        // No event is involved on this screen, so there is no event listener.
        return null;
    }

    @Override
    protected String getCityFromEvent(Event event) {
        return null;
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener setRefreshListener() {

        // Swipe refresh takes the same reload path as boardTaxiRequest.
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        };
    }

    @Override
    protected TaxiRide setTaxiRideIdAndCity(TaxiRide taxiRide) {

        // Only the city name is filled in; no object id, object type or before flag is set here.
        RideCity city = new RideCity();
        city.setName(getCityStr());
        taxiRide.setCity(city);

        return taxiRide;
    }

    @Override
    protected void addFragment(String parentType) {

        OrderTaxiFragment tripPlanFragment = new OrderTaxiFragment();
        Bundle arguments = new Bundle();
        // The order fragment gets the parent type, and its trip plan flag is always false on this
        // screen.
        arguments.putString("CALL INDIVIDUAL TAXI", parentType);
        arguments.putBoolean("TRIP PLAN", false);
        tripPlanFragment.setArguments(arguments);

        // The button container and header are hidden before the order fragment is added into the
        // list container.
        buttonContainer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);

        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction may then be lost on restore.
        getfManager().beginTransaction().add(R.id.list_fragment_container, tripPlanFragment,
                OrderTaxiFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void isTripPlanTaxi() {

    }

    @Override
    public void btnFirstLocationCL(View view) {

        Bundle arg = new Bundle();
        // The first and second buttons differ only in this value, which tells the dialog which
        // location it is picking; both pass the current city.
        arg.putString("MAP ARG KEY", "MAP ARG FIRST");
        arg.putString("MA CITY KEY", getCity());
        startDialogFragment(arg);
    }

    @Override
    public void btnSecondLocationCL(View view) {

        Bundle arg = new Bundle();
        arg.putString("MAP ARG KEY", "MAP ARG SECOND");
        arg.putString("MA CITY KEY", getCity());
        startDialogFragment(arg);
    }

    @Override
    public void boardTaxiRequest(Address address) {
        // The chosen address is ignored; the group list is just reloaded.
        refreshView();
    }

    private void setDateTime() {

        // The date fields are written off the UI thread; the views are touched only inside
        // runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Set default time to five minutes from now
                mDateOfRide = new LocalDateTime().plusMinutes(5);

                // Seconds are fixed at zero. Example: at 14:58 the ride time is 15:03, and at
                // 23:58 it is 00:03, with the date text moving to the next day.
                mTimeOfRide = new Time(mDateOfRide.getHourOfDay(), mDateOfRide.getMinuteOfHour(),
                        0);

                // mCalendar holds the current moment, not the five-minutes-ahead ride time.
                mCalendar = Calendar.getInstance();
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("d/M/y");
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
                final String date = dateFormatter.print(mDateOfRide);
                final String time = timeFormatter.print(mDateOfRide);

                // If the fragment has been detached, the fields are still updated but the text
                // views are not.
                if (!isAdded() || getActivity() == null) return null;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This skips the update when the views are not yet inflated or have
                        // already been released.
                        if (mTimeOfRide != null && mDateOfRide != null && dateTextView != null) {
                            dateTextView.setText(date);
                            timeTextView.setText(time);
                        }
                    }
                });

                return null;
            }
        }.execute();
    }

    @Override
    protected void refreshView() {

        // With a known first location, the search is centred on its coordinates and also carries
        // the trimmed "from" text.
        if(mFirstLocation != null) {
            // get groups near the address
            GroupTaxiWithRadiusRequest taxiRequest = new GroupTaxiWithRadiusRequest(CallTaxiApiContract.REQUEST_GET_ALL_GROUP_IN_RADIUS,
                    String.valueOf(mFirstLocation.latitude), String.valueOf(mFirstLocation.longitude),
                    fromEditView.getText().toString().trim(), (byte) 1, allTaxiGroupSuccessListener, taxiErrorListener);

            RequestQueueUtil.addRequest(getActivity(), taxiRequest);
        }
        else {

            // get groups for the whole city, without focus on address
            GroupTaxiForCityRequest taxiRequest = new GroupTaxiForCityRequest(CallTaxiApiContract.REQUEST_GET_ALL_GROUP_TAXI_URL,
                    getCityStr(), allTaxiGroupSuccessListener,taxiErrorListener);

            // The city-wide search uses only the city string, so it can run before any address is
            // chosen.
            RequestQueueUtil.addRequest(getActivity(), taxiRequest);
        }
    }
}
