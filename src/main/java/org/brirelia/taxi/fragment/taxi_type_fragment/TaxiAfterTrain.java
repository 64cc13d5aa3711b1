/*
 * Builds a taxi-ride screen for travel onward from a train's arrival, filling in the date, time
 * and destination city from train details held in the fragment arguments. The train record is
 * built once by saveTransport and shared by getCity, setTaxiRideIdAndCity and setDateTime, each of
 * which calls it first so the record exists. taxiTypeBehavior runs on an AsyncTask background
 * thread: it builds the train, asks the server for taxi groups tied to the check-in id, and fills
 * the date and time. The labels and the progress indicator are then updated through runOnUiThread.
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

/**
 * Overrides the BaseTaxiFragment hooks for a ride after a train. The ride uses object type 2 and
 * is attached to the train check-in id.
 */
public class TaxiAfterTrain extends BaseTaxiFragment {

    /**
     * Train built from the arguments. It stays null until saveTransport first runs, and every
     * later call reuses the same instance.
     */
    private Transport mTransport;

    private boolean isTripPlan = false;
    /**
     * Check-in id read from the "checkin_id" argument. It stays 0 until saveTransport runs, and
     * taxiTypeBehavior sends no taxi-group request while it is 0.
     */
    private int mTrainCheckInId = 0;


    public TaxiAfterTrain() {

    }

    public static TaxiAfterTrain newInstance(String taxiType, boolean isTripPlan) {

        Bundle arg = new Bundle();
        arg.putString("TAXI TYPE KEY", taxiType);
        arg.putBoolean("TRIP PLAN", isTripPlan);

        TaxiAfterTrain fragment = new TaxiAfterTrain();
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Copies the caller's bundle before adding the taxi type, so the caller's own bundle is left
     * unchanged. This overload is the one that can carry the train keys that saveTransport reads.
     */
    public static TaxiAfterTrain newInstance(String taxiType, Bundle bundle) {

        TaxiAfterTrain fragment = new TaxiAfterTrain();

        Bundle bun = new Bundle(bundle);
        bun.putString("TAXI TYPE KEY", taxiType);
        fragment.setArguments(bun);

        return fragment;
    }

    @Override
    protected void initActionBarTitle(Activity activity) {

        if (activity instanceof MainTaxiActivity) {

            ActionBar actionBar = ((MainTaxiActivity) activity).getSupportActionBar();

            if (actionBar != null)
                actionBar.setTitle(R.string.create_the_ride);
        }
    }

    @Override
    protected String getFragmentType() {
        Bundle bundle = getArguments();
        return (bundle != null) ? bundle.getString("TAXI TYPE KEY") : "";
    }

    @Override
    protected void initCalendarInfo() {
        setDateTime();
    }

    @Override
    protected void taxiTypeBehavior() {

        // Runs off the main thread, which is why saveTransport is synchronized and setDateTime
        // posts its view changes through runOnUiThread instead of touching the views here.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                mTransport = saveTransport();

                // The id is known only after saveTransport above has read the arguments, so the
                // check has to come after that call.
                if (mTrainCheckInId != 0) {
                    TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest =
                            new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(mTrainCheckInId), String.valueOf(0), allTaxiGroupSuccessListener, taxiErrorListener);

                    RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
                }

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
    protected String getCity() {
        // Called for its side effect of making sure mTransport exists. Without it, the next line
        // could run against a null field.
        saveTransport();
        return mTransport.getCityTo();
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

                TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest =
                        new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(mTrainCheckInId), String.valueOf(0), allTaxiGroupSuccessListener, taxiErrorListener);

                RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
            }
        };
    }

    @Override
    public void btnFirstLocationCL(View v) {
        if (OnlineUtil.isOnline(getActivity())) {

            Bundle bundle = new Bundle();
            bundle.putString("MAP ARG KEY", "MAP ARG FIRST");
            bundle.putString("MA CITY KEY", getCity());
            // Both map dialogs open with type code 2, the same value setTaxiRideIdAndCity stores
            // as the ride's object type.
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

        saveTransport();

        taxiRide.setObjId(mTrainCheckInId);
        RideCity city = new RideCity();
        city.setName(mTransport.getCityTo());
        taxiRide.setCity(city);

        // Type 2 together with before-object flag 0 marks the ride as tied to the train check-in
        // whose id is set above.
        taxiRide.setObjType((short) 2);
        taxiRide.setBeforeObj((short) 0);

        return taxiRide;
    }

    @Override
    protected void addFragment(String taxiType) {

        OrderTaxiFragment fragment = new OrderTaxiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CALL INDIVIDUAL TAXI", taxiType);
        bundle.putBoolean("TRIP PLAN", isTripPlan);
        fragment.setArguments(bundle);

        buttonContainer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        // Hides the fragment's own buttons and header, then overlays the order screen. The order
        // screen gets the trip-plan flag that isTripPlanTaxi read from the arguments.
        getfManager().beginTransaction().add(R.id.list_fragment_container, fragment, OrderTaxiFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void isTripPlanTaxi() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isTripPlan = bundle.getBoolean("TRIP PLAN");
        }
    }

    @Override
    public void boardTaxiRequest(Address address) {

    }

    @Override
    protected void refreshView() {

    }

    /**
     * Lazily creates the train transport from the fragment arguments
     */

    synchronized private Transport saveTransport() {

        // Only the first call reads the arguments. If there are no arguments, an empty Train is
        // still created and the check-in id stays 0.
        if (mTransport == null) {

            Bundle bndl = getArguments();

            mTransport = new Train();

            if (bndl != null) {
                mTransport.setFullNumber(bndl.getString("full_number"));
                mTransport.setCityFrom(bndl.getString("from"));
                mTransport.setCityTo(bndl.getString("to"));
                mTransport.setArriveTime(bndl.getLong("arrive_time"));
                mTransport.setDepartTime(bndl.getLong("depart_time"));
                // A missing key gives 0 here, and bundle getLong gives 0 for the times. A missing
                // arrive_time therefore puts the ride 15 minutes after the epoch.
                mTrainCheckInId = bndl.getInt("checkin_id");
            }

        }

        return mTransport;
    }

    private void setDateTime() {

        saveTransport();

        mCalendar = Calendar.getInstance();
        // The arrival time is in seconds, so it is scaled to milliseconds and 15 minutes are
        // added. For example, arrive_time 1000 gives 1,000,000 + 900,000 = 1,900,000 ms.
        mCalendar.setTime(new Date(mTransport.getArriveTime() * 1000L + TimeUnit.MINUTES.toMillis(15L)));

        SimpleDateFormat sdf = DateFormatUtil.getHhMmDateFormat();
        final String strTime = sdf.format(mCalendar.getTime());
        mTimeOfRide = new Time(mCalendar.getTimeInMillis());

        sdf = DateFormatUtil.getdMyDateFormat();
        final String strDate = sdf.format(mCalendar.getTime());
        mDateOfRide = new LocalDateTime(mCalendar.getTimeInMillis());

        final Activity activity = getActivity();
        // A detached fragment has no activity to post to, so both the labels and hideProgress are
        // skipped in that case.
        if (isAdded() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
