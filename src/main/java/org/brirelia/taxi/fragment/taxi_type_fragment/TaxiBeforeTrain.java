/*
 * Screen for creating a taxi ride tied to a train check-in, with the ride time set one hour ahead
 * of the train's departure. saveTransport builds a Train once from the fragment arguments and also
 * loads mTrainCheckInId; the other methods call it first, so they share that state.
 * taxiTypeBehavior runs on a background thread. It loads the check-in, asks the server for rides
 * on it, and then fills the date and time fields, posting its UI changes to the UI thread.
 * setTaxiRideIdAndCity stamps a new ride with the check-in id, the departure city and the object
 * type.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.api.TaxiForObjectIdAndObjectTypeRequest;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.api.entities.Train;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.utils.DateFormatUtil;

public class TaxiBeforeTrain extends BaseTaxiFragment {
    /**
     * Train built from the arguments by saveTransport and null before its first call, which is why
     * every reader calls saveTransport before using it.
     */
    private Transport mTransport;
    /**
     * Filled by isTripPlanTaxi from the "TRIP PLAN" argument and handed on to OrderTaxiFragment.
     */
    private boolean isTripPlan = false;
    /**
     * Set only by saveTransport from "checkin_id"; zero means no check-in, and taxiTypeBehavior
     * then sends no request.
     */
    private int mTrainCheckInId = 0;

    /**
     * Arguments made here carry no train keys, so saveTransport gets null cities and a departure
     * of 0; the ride time then becomes one hour before the epoch.
     */
    public static TaxiBeforeTrain newInstance(String taxiType, boolean isTripPlan) {
        Bundle arg = new Bundle();
        arg.putString("TAXI TYPE KEY", taxiType);
        arg.putBoolean("TRIP PLAN", isTripPlan);
        TaxiBeforeTrain fragment = new TaxiBeforeTrain();
        fragment.setArguments(arg);
        return fragment;
    }

    public static TaxiBeforeTrain newInstance(String taxiType, Bundle bundle) {
        TaxiBeforeTrain fragment = new TaxiBeforeTrain();
        // Copies the caller's bundle so adding the type key does not change it; the train keys in
        // it are read later by saveTransport.
        Bundle bun = new Bundle(bundle);
        bun.putString("TAXI TYPE KEY", taxiType);
        fragment.setArguments(bun);
        return fragment;
    }

    @Override
    protected void initActionBarTitle(Activity activity) {
        if (activity instanceof MainTaxiActivity) {
            ActionBar actionBar = ((MainTaxiActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.create_the_ride);
            }
        }
    }

    @Override
    protected String getFragmentType() {
        Bundle bundle = getArguments();
        // Falls back to an empty type when the fragment has no arguments.
        return bundle != null ? bundle.getString("TAXI TYPE KEY") : "";
    }

    @Override
    protected void initCalendarInfo() {
        setDateTime();
    }

    @Override
    protected void taxiTypeBehavior() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Must come first, because mTrainCheckInId is only loaded by this call;
                // saveTransport is synchronized, so a parallel call from the UI thread cannot
                // build a second Train.
                mTransport = saveTransport();
                final Activity activity = getActivity();
                if (mTrainCheckInId != 0 && activity != null) {
                    if (OnlineUtil.isOnline(activity)) {
                        // The "1" is sent as before_obj: rides created in setTaxiRideIdAndCity
                        // are marked as before the train (object type 2 is not filtered on).
                        TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(mTrainCheckInId), String.valueOf(1), allTaxiGroupSuccessListener, taxiErrorListener);
                        RequestQueueUtil.addRequest(activity, taxiForObjectIdRequest);
                    } else {
                        // Offline there is no request whose listener would end the progress, so it
                        // is hidden here on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                    }
                }
                // Safe off the UI thread because setDateTime posts its view updates through
                // runOnUiThread.
                initCalendarInfo();
                return null;
            }
        }.execute();
    }

    @Override
    protected void setDefaultDateTime() {
        setDateTime();
    }

    @Override
    public void boardTaxiRequest(Address address) {

    }

    @Override
    protected String getCity() {
        // Ensures mTransport exists before the departure city is read.
        saveTransport();
        return mTransport.getCityFrom();
    }

    @Override
    protected VolleySuccessListener<Event, JSONObject> getSuccessEventListener() {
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
                // Sends the same check-in request as taxiTypeBehavior, with the current
                // mTrainCheckInId.
                TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(mTrainCheckInId), String.valueOf(1), allTaxiGroupSuccessListener, taxiErrorListener);
                RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
            }
        };
    }

    @Override
    public void btnFirstLocationCL(View v) {
        // When offline the tap does nothing.
        if (OnlineUtil.isOnline(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putString("MAP ARG KEY", "MAP ARG FIRST");
            bundle.putString("MA CITY KEY", getCity());
            // The same value 2 that setTaxiRideIdAndCity stores as the ride's object type.
            bundle.putShort("TAXI TYPE KEY", (short) 2);
            startDialogFragment(bundle);
        }
    }

    @Override
    public void btnSecondLocationCL(View v) {
        if (OnlineUtil.isOnline(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putString("MAP ARG KEY", "MAP ARG SECOND");
            bundle.putString("MA CITY KEY", getCity());
            bundle.putShort("TAXI TYPE KEY", (short) 2);
            startDialogFragment(bundle);
        }
    }

    @Override
    protected TaxiRide setTaxiRideIdAndCity(TaxiRide taxiRide) {
        // Loads mTrainCheckInId and the departure city before they are copied into the ride.
        saveTransport();
        taxiRide.setObjId(mTrainCheckInId);
        RideCity city = new RideCity();
        city.setName(mTransport.getCityFrom());
        taxiRide.setCity(city);
        taxiRide.setObjType((short) 2);
        taxiRide.setBeforeObj((short) 1);
        return taxiRide;
    }

    @Override
    protected void addFragment(String taxiType) {
        OrderTaxiFragment fragment = new OrderTaxiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CALL INDIVIDUAL TAXI", taxiType);
        bundle.putInt("TRAIN CHECK IN ID", mTrainCheckInId);
        bundle.putBoolean("TRIP PLAN", isTripPlan);
        fragment.setArguments(bundle);

        // Hides this screen's controls and stops the refresh spinner before OrderTaxiFragment is
        // laid over the list container.
        buttonContainer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);

        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, though the change can be lost on restore.
        getfManager().beginTransaction().add(R.id.list_fragment_container, fragment, OrderTaxiFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void isTripPlanTaxi() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean yields false when the key is absent.
            isTripPlan = bundle.getBoolean("TRIP PLAN");
        }
    }

    @Override
    protected void refreshView() {

    }

    /**
     * Builds the Train only on the first call, so later changes to the arguments are not picked
     * up; missing keys give null strings and zero numbers.
     */
    private synchronized Transport saveTransport() {
        if (mTransport == null) {
            Bundle bndl = getArguments();
            mTransport = new Train();
            if (bndl != null) {
                mTransport.setFullNumber(bndl.getString("full_number"));
                mTransport.setCityFrom(bndl.getString("from"));
                mTransport.setCityTo(bndl.getString("to"));
                mTransport.setArriveTime(bndl.getLong("arrive_time"));
                mTransport.setDepartTime(bndl.getLong("depart_time"));
                mTrainCheckInId = bndl.getInt("checkin_id");
            }
        }
        return mTransport;
    }

    private void setDateTime() {
        saveTransport();
        // A fresh Calendar each time, so both the default date and the calendar setup reset the
        // ride to the same instant.
        mCalendar = Calendar.getInstance();
        // Departure time is in seconds; the ride starts one hour before it
        mCalendar.setTime(new Date((mTransport.getDepartTime() * 1000) - TimeUnit.HOURS.toMillis(1)));

        SimpleDateFormat sdf = DateFormatUtil.getHhMmDateFormat();
        final String strTime = sdf.format(mCalendar.getTime());

        // mTimeOfRide and mDateOfRide hold the same instant as mCalendar. For example, a departure
        // of 1700000000 seconds gives 1700000000000 ms minus 3600000, which is 1699996400000 ms.
        mTimeOfRide = new Time(mCalendar.getTimeInMillis());

        sdf = DateFormatUtil.getdMyDateFormat();
        final String strDate = sdf.format(mCalendar.getTime());

        mDateOfRide = new LocalDateTime(mCalendar.getTimeInMillis());
        // When the fragment is detached nothing is posted, so neither the text fields nor the
        // progress are touched.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text views may not exist yet; the progress is hidden either way.
                    if (mTimeOfRide != null && mDateOfRide != null && timeTextView != null) {
                        timeTextView.setText(strTime);
                        dateTextView.setText(strDate);
                    }
                    hideProgress();
                }
            });
        }
    }
}
