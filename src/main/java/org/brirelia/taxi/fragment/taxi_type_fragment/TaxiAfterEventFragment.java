/*
 * Screen for rides to be taken after an event; each ride is tied to the event by object type 1 and
 * before flag 0. The event lives in mEvent, and loadEvent falls back to the EventProxy's open
 * event until mEvent is set. When the taxi type is set, the fragment requests the full event from
 * the server and the rides for its id, and fills the "from" address from the event map. When the
 * full event arrives, it is saved to the proxy and the date and time are recomputed. The ride time
 * defaults to now, then moves to 15 minutes after the event ends when the host intent marks an
 * event parent. Location dialogs receive the city, object type 1 and the event.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.taxi.api.TaxiForObjectIdAndObjectTypeRequest;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.OrderTaxiFragment;
import org.brirelia.taxi.utility.util.AddressUtil;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class TaxiAfterEventFragment extends BaseTaxiFragment {

    public final static String FRAGMENT_TAG = TaxiBeforeEventFragment.class.getSimpleName();

    /**
     * Once set, this wins over the proxy in loadEvent, so later proxy changes are not seen here.
     */
    private Event mEvent;
    /**
     * Fetched lazily from Model on first use by getEventProxy.
     */
    private EventProxy mEventProxy;
    /**
     * Only isTripPlanTaxi sets this, from the arguments; addFragment passes it on to the order
     * fragment.
     */
    private boolean isTripPlan = false;


    public static TaxiAfterEventFragment newInstance(String parentType, boolean isTripPlan) {

        Bundle arg = new Bundle();
        arg.putString("TAXI TYPE KEY", parentType);
        arg.putBoolean("TRIP PLAN", isTripPlan);
        TaxiAfterEventFragment myEventFragment = new TaxiAfterEventFragment();
        myEventFragment.setArguments(arg);

        return myEventFragment;
    }

    /**
     * The caller's bundle is copied, so adding the type key does not change it; any TRIP PLAN
     * value it holds carries over.
     */
    public static TaxiAfterEventFragment newInstance(String parentType, Bundle bundle) {

        TaxiAfterEventFragment myEventFragment = new TaxiAfterEventFragment();
        Bundle bun = new Bundle(bundle);
        bun.putString("TAXI TYPE KEY", parentType);
        myEventFragment.setArguments(bun);

        return myEventFragment;
    }

    @Override
    protected void initActionBarTitle(Activity activity) {

        if(activity instanceof MainTaxiActivity){
            ActionBar actionBar = (((MainTaxiActivity) activity).getSupportActionBar());
            if(actionBar != null){
                actionBar.setTitle(R.string.create_the_ride);
            }
        }
    }

    @Override
    protected String getFragmentType() {
        Bundle bundle = getArguments();
        // With no arguments, the type is an empty string rather than null.
        return bundle != null ? bundle.getString("TAXI TYPE KEY") : "";
    }

    @Override
    protected void initCalendarInfo() {

        // The event is reloaded before the date is set, so a newly cached event is picked up.
        mEvent = loadEvent();
        setDateTime(mEvent);
    }

    @Override
    protected void taxiTypeBehavior() {
        // Two server calls start here: one for the full event, which comes back through
        // getSuccessEventListener, and one for the rides, which eventBehavior sends at once using
        // the event already held.
        mEvent = loadEvent();
        if (mEvent != null) {
            loadFullEventInfo(mEvent.getEventId());
            eventBehavior(mEvent);
        }
    }

    @Override
    protected void setDefaultDateTime() {
        mEvent = loadEvent();
        setDateTime(mEvent);
    }

    @Override
    protected String getCity() {
        return getCityFromEvent(loadEvent());
    }

    @Override
    protected VolleySuccessListener<Event, JSONObject> getSuccessEventListener() {
        // saveEvent runs even if the fragment is detached; only the date recompute and progress
        // hide need it attached.
        return new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                //server response
                Log.e(getTag(), "Event response : " + event);
                saveEvent(event);

                if(isAdded()) {
                    // Recomputing the date starts a new background thread, which uses the open
                    // event's end time when the host is an event.
                    initCalendarInfo();
                    hideProgress();
                }
            }
        };
    }

    @Override
    protected String getCityFromEvent(Event event) {

        // event may be null. Order of fallback: the given event's city, then the cached
        // event's city, then the user's current city when the result is null or empty.
        String city = event != null ? event.getCity() : null;

        // Only null falls back to the cached event; an empty city does not.
        if(city == null && mEvent != null) city = mEvent.getCity();

        if (city == null) {
            city = UserPreferences.getCurrentCity();
        }
        else if(city.length() == 0){
            city = UserPreferences.getCurrentCity();
        }

        return city;
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener setRefreshListener() {

        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Event event = loadEvent();
                if (event != null) {
                    // before_obj 0: the rides after the event, as setTaxiRideIdAndCity stores them
                    TaxiForObjectIdAndObjectTypeRequest
                            taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(
                            String.valueOf(event.getEventId()), String.valueOf(0),
                            allTaxiGroupSuccessListener, taxiErrorListener);

                    RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
                }
            }
        };
    }

    @Override
    public void btnFirstLocationCL(View view) {

        Bundle arg = new Bundle();
        arg.putString("MAP ARG KEY", "MAP ARG FIRST");
        arg.putString("MA CITY KEY", getCity());
        // Type 1 matches the object type stored on rides by setTaxiRideIdAndCity.
        arg.putShort("TAXI TYPE KEY", (short) 1);
        arg.putParcelable("TAXI EVENT", mEvent);

        startDialogFragment(arg);
    }

    @Override
    public void btnSecondLocationCL(View view) {

        Bundle arg = new Bundle();
        arg.putString("MAP ARG KEY", "MAP ARG SECOND");
        arg.putString("MA CITY KEY", getCity());
        arg.putShort("TAXI TYPE KEY", (short) 1);
        arg.putParcelable("TAXI EVENT", mEvent);

        startDialogFragment(arg);
    }

    @Override
    protected TaxiRide setTaxiRideIdAndCity(TaxiRide taxiRide) {

        // This expects loadEvent to return an event, because both the city and the object id are
        // read from it.
        Event event = loadEvent();

        RideCity city = new RideCity();
        city.setName(event.getCity());
        taxiRide.setCity(city);
        taxiRide.setObjId(event.getEventId());
        taxiRide.setObjType((short) 1);
        taxiRide.setBeforeObj((short) 0);

        return taxiRide;
    }

    @Override
    protected void addFragment(String parentType) {

        OrderTaxiFragment tripPlanFragment = new OrderTaxiFragment();
        Bundle arguments = new Bundle();
        arguments.putString("CALL INDIVIDUAL TAXI", parentType);
        arguments.putBoolean("TRIP PLAN", isTripPlan);
        tripPlanFragment.setArguments(arguments);

        buttonContainer.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        // This stops any swipe spinner still running before the list is covered.
        mSwipeRefreshLayout.setRefreshing(false);

        getfManager().beginTransaction().add(R.id.list_fragment_container, tripPlanFragment,
                OrderTaxiFragment.FRAGMENT_TAG).commitAllowingStateLoss();
    }

    @Override
    protected void isTripPlanTaxi() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key reads as false, as does a missing bundle, since the field stays at its
            // default.
            isTripPlan = bundle.getBoolean("TRIP PLAN");
        }
    }

    /**
     * Refresh is handled by the listener from setRefreshListener, which requests rides for the
     * event.
     */
    @Override
    protected void refreshView() {

    }

    @Override
    protected void startWorkAddressDialog(Bundle arg) {
        // The bundle is passed to the superclass first; the type key is then added and the dialog
        // is started here.
        super.startWorkAddressDialog(arg);
        arg.putShort("TAXI TYPE KEY", (short) 1);
        startDialogFragment(arg);
    }

    @Override
    protected void startHomeAddressDialog(Bundle arg) {
        super.startHomeAddressDialog(arg);
        arg.putShort("TAXI TYPE KEY", (short) 1);
        startDialogFragment(arg);
    }

    @Override
    public void boardTaxiRequest(Address address) {

    }


    private void setDateTime(final Event event) {

        // The fields are set on a plain background thread; the views change only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Set default time to current date and time
                mDateOfRide = new LocalDateTime();

                mTimeOfRide = new Time(mDateOfRide.getHourOfDay(), mDateOfRide.getMinuteOfHour(), 0);

                mCalendar = Calendar.getInstance();
                DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("d/M/y");
                DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
                final String date = dateFormatter.print(mDateOfRide);
                final String time = timeFormatter.print(mDateOfRide);

                // The activity is read once, so it cannot become null between the check and the call.
                final Activity activity = getActivity();
                if(isAdded() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dateTextView != null) dateTextView.setText(date);
                            if (timeTextView != null) timeTextView.setText(time);
                        }
                    });
                }
                // The event-based time is posted after the "now" values, and UI runnables run in
                // the order they are posted, so for an event parent the event time is what stays
                // on screen.
                setEventDateTime();
            }
        }).start();
    }

    private void setEventDateTime() {
        final Activity activity = getActivity();
        if (activity == null) return;
        // An intent without this extra gives -1, so only an explicit 1 moves the ride after the
        // event end.
        int isEvent = activity.getIntent().getIntExtra("PARENT TYPE", -1);

        if (isEvent == 1) {
            // The end date is in seconds; the 1000L multiplier converts it to milliseconds in long
            // arithmetic.
            Date dateOfEvent = new Date(getEventProxy().getOpenEvent().getEndDate() * 1000L);

            mDateOfRide = new LocalDateTime(dateOfEvent.getTime()).plusMinutes(15);

            // The ride is 15 minutes after the end, and the shown time is the same. Example: an
            // end at 22:50 gives 23:05.
            mTimeOfRide = new Time(mDateOfRide.getHourOfDay(), mDateOfRide.getMinuteOfHour(), 0);

            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("d/M/y");
            DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
            final String date = dateFormatter.print(mDateOfRide);
            final String time = timeFormatter.print(mDateOfRide);

            // The two views are set together on the UI thread, replacing the "now" values posted
            // earlier.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dateTextView.setText(date);
                    timeTextView.setText(time);
                }
            });
        }
    }

    private Event loadEvent() {

        // The proxy's open event is used until saveEvent or one of the hooks stores an event in
        // mEvent.
        return mEvent == null ? getEventProxy().getOpenEvent() : mEvent;
    }

    private EventProxy getEventProxy() {

        if (mEventProxy == null) {
            // The proxy is looked up by this key and cast; the result is cached in mEventProxy.
            mEventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        }
        return mEventProxy;
    }

    private void loadFullEventInfo(long eventId) {
        // When offline, no request is made and the progress indicator is hidden at once.
        if (OnlineUtil.isOnline(getActivity())) {
            EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId,
                    getSuccessEventListener(), taxiErrorListener);
            RequestQueueUtil.addRequest(getActivity(), eventJSObjRequest);
        } else {
            hideProgress();
        }
    }

    private void eventBehavior(Event event) {
        // When offline or detached, nothing is requested and only the progress indicator is
        // hidden.
        if (OnlineUtil.isOnline(getActivity()) && isAdded()) {
            if (event != null) {
                TaxiForObjectIdAndObjectTypeRequest
                        taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(
                        String.valueOf(event.getEventId()), String.valueOf(0),
                        allTaxiGroupSuccessListener, taxiErrorListener);
                RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);

                if (event.getMap() != null) {

                    // This is a reverse geocode of the event map coordinates, run on the calling
                    // thread. If it finds an address, the "from" text becomes "first line,
                    // locality" and mFirstLocation takes the geocoded coordinates.
                    Address address = AddressUtil.getAddressLatLon(new LatLng(event.getMap().getMapLat(),
                            event.getMap().getMapLng()), getGeoCoder());
                    if (address != null) {

                        setDontShowStatus();

                        fromEditView.setText(String.format("%s, %s", address.getAddressLine(0),
                                address.getLocality()));

                        mFirstLocation = new LatLng(address.getLatitude(), address.getLongitude());
                    }
                }
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Both branches store the event locally and in the proxy. Only when no event was held before
     * does it also run eventBehavior. An event already loaded from the proxy therefore does not
     * cause a second ride request or address fill.
     */
    private void saveEvent(Event event){
        if(mEvent == null) {
            mEvent = event;
            EventProxy eventProxy = getEventProxy();
            eventProxy.setOpenEvent(event);

            eventBehavior(event);
        } else {
            mEvent = event;
            EventProxy eventProxy = getEventProxy();
            eventProxy.setOpenEvent(event);
        }
    }

}
