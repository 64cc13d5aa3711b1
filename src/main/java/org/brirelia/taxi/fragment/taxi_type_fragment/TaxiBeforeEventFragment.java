/*
 * Builds a taxi-ride screen for travel to an event, taking the event from the shared event proxy
 * and refreshing it with full details from the server. The event is cached in mEvent, and
 * loadEvent falls back to the proxy's open event until the cache is set. taxiTypeBehavior requests
 * the full event and runs eventBehavior. eventBehavior asks for taxi groups for the event and
 * reverse-geocodes the event's map point into the destination field. When the full event arrives,
 * saveEvent stores it in both the cache and the proxy, and the ride date and time are recomputed
 * to one hour before the event starts. The city comes from the event, then the cached event, then
 * the user's current city.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDateTime;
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
import org.brirelia.utils.DateFormatUtil;

/**
 * Overrides the BaseTaxiFragment hooks for a ride before an event. The event's id is used with
 * type code 1 in requests, ride fields and dialog arguments.
 */
public class TaxiBeforeEventFragment extends BaseTaxiFragment {

    public static final String FRAGMENT_TAG = TaxiBeforeEventFragment.class.getSimpleName();

    /**
     * Cached event. taxiTypeBehavior, initCalendarInfo and setDefaultDateTime set it from
     * loadEvent, and saveEvent replaces it when server data arrives.
     */
    private Event mEvent;
    private EventProxy mEventProxy;
    private boolean isTripPlan = false;


    public TaxiBeforeEventFragment() {

    }

    public static TaxiBeforeEventFragment newInstance(String taxiType, boolean isTripPlan) {

        Bundle arg = new Bundle();
        arg.putString("TAXI TYPE KEY", taxiType);
        arg.putBoolean("TRIP PLAN", isTripPlan);

        TaxiBeforeEventFragment fragment = new TaxiBeforeEventFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Copies the caller's bundle before adding the taxi type, so the caller's bundle is not
     * modified.
     */
    public static TaxiBeforeEventFragment newInstance(String taxiType, Bundle bundle) {

        TaxiBeforeEventFragment fragment = new TaxiBeforeEventFragment();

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
        mEvent = loadEvent();
        setDateTime(mEvent);
    }

    @Override
    protected void taxiTypeBehavior() {

        // Caching the event first means saveEvent later takes its else branch when the proxy
        // already had an open event. In that case eventBehavior runs only once, from the call
        // below.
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
        return new VolleySuccessListener<Event, JSONObject>() {
            // Runs when the full-event request succeeds. The event is saved even if the fragment
            // has been detached, but the date, time and progress are updated only while it is
            // still added.
            @Override
            public void onResult(Event type) {
                Log.e(getTag(), "Event response : " + type);
                saveEvent(type);

                if (isAdded()) {
                    initCalendarInfo();
                    hideProgress();
                }
            }
        };
    }

    @Override
    protected String getCityFromEvent(Event event) {

        // Callers such as getCity pass loadEvent(), which can return null, so a null event gives
        // no city here.
        String city = (event != null) ? event.getCity() : null;

        // Fallbacks run in order: event city, then cached event city, then the user's current
        // city. An empty string from the event is not null, so it skips the cached event and goes
        // straight to the current city.
        if (city == null && mEvent != null)
            city = mEvent.getCity();


        if (city == null)
            city = UserPreferences.getCurrentCity();
        else if (city.length() == 0)
            city = UserPreferences.getCurrentCity();

        return city;
    }

    @Override
    protected SwipeRefreshLayout.OnRefreshListener setRefreshListener() {

        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Event event = loadEvent();

                // No event means there is no id to query, so the refresh sends nothing.
                if (event != null) {
                    TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest =
                            new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(event.getEventId()), String.valueOf(1), allTaxiGroupSuccessListener, taxiErrorListener);

                    RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
                }

            }
        };
    }

    @Override
    public void btnFirstLocationCL(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("MAP ARG KEY", "MAP ARG FIRST");
        bundle.putString("MA CITY KEY", getCity());
        bundle.putShort("TAXI TYPE KEY", (short) 1);
        // Passes the cached event to the map dialog along with type code 1. It can be null if no
        // event has been cached yet.
        bundle.putParcelable("TAXI EVENT", mEvent);
        startDialogFragment(bundle);
    }

    @Override
    public void btnSecondLocationCL(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("MAP ARG KEY", "MAP ARG SECOND");
        bundle.putString("MA CITY KEY", getCity());
        bundle.putShort("TAXI TYPE KEY", (short) 1);
        bundle.putParcelable("TAXI EVENT", mEvent);
        startDialogFragment(bundle);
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
        // Stops any running refresh spinner before the order screen covers the list.
        mSwipeRefreshLayout.setRefreshing(false);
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

    @Override
    protected TaxiRide setTaxiRideIdAndCity(TaxiRide taxiRide) {

        Event event = loadEvent();

        RideCity city = new RideCity();
        city.setName(getCityFromEvent(event));
        taxiRide.setCity(city);
        // Uses the same event that supplied the city. The ride gets type 1 and before-object flag
        // 1.
        taxiRide.setObjId(event.getEventId());
        taxiRide.setObjType((short) 1);
        taxiRide.setBeforeObj((short) 1);

        return taxiRide;
    }

    @Override
    protected void startWorkAddressDialog(Bundle bundle) {
        super.startWorkAddressDialog(bundle);
        // The type code is added after the base class handles the bundle, and the same bundle then
        // opens the dialog.
        bundle.putShort("TAXI TYPE KEY", (short) 1);
        startDialogFragment(bundle);
    }

    @Override
    protected void startHomeAddressDialog(Bundle bundle) {
        super.startHomeAddressDialog(bundle);
        bundle.putShort("TAXI TYPE KEY", (short) 1);
        startDialogFragment(bundle);
    }

    private void setDateTime(Event event) {

        if (event != null) {

            // A null event leaves the earlier calendar, time and date untouched. For example, a
            // start of 7200 s gives 7,200,000 − 3,600,000 = 3,600,000 ms. The labels are set
            // directly, so this must run on the main thread.
            mCalendar = Calendar.getInstance();
            // ride starts one hour before the event
            mCalendar.setTime(new Date(event.getStartDate() * 1000L - 3600000L));

            SimpleDateFormat sdf = DateFormatUtil.getHhMmDateFormat();
            String strDate = sdf.format(mCalendar.getTime());
            mTimeOfRide = new Time(mCalendar.getTimeInMillis());

            if (timeTextView != null)
                timeTextView.setText(strDate);

            sdf = DateFormatUtil.getdMyDateFormat();
            strDate = sdf.format(mCalendar.getTime());
            mDateOfRide = new LocalDateTime(mCalendar.getTimeInMillis());

            if (dateTextView != null)
                dateTextView.setText(strDate);
        }
    }

    private Event loadEvent() {
        // Returns the cache if set, otherwise the proxy's open event, which may itself be null.
        return (mEvent == null) ? getEventProxy().getOpenEvent() : mEvent;
    }

    private EventProxy getEventProxy() {

        if (mEventProxy == null) {
            // Looks up the proxy by key on first use and keeps it for later calls.
            mEventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        }

        return mEventProxy;
    }

    /**
     * Sends request to the server for getting complete event data.
     */

    private void loadFullEventInfo(long eventId) {
        if (OnlineUtil.isOnline(getActivity())) {
            EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId, getSuccessEventListener(), taxiErrorListener);

            RequestQueueUtil.addRequest(getActivity(), eventJSObjRequest);
        } else {
            // When offline no request is sent, so no response will ever hide the progress
            // indicator; it is hidden here instead.
            hideProgress();
        }
    }

    /**
     * Behavior for the event type of taxi
     */

    private void eventBehavior(Event event) {

        // Offline or detached, nothing is requested and progress is hidden. Online with a null
        // event, the method does nothing.
        if (OnlineUtil.isOnline(getActivity()) && isAdded()) {
            if (event != null) {

                TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest =
                        new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(event.getEventId()), String.valueOf(1), allTaxiGroupSuccessListener, taxiErrorListener);

                RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);


                if (event.getMap() != null) {

                    Address address = AddressUtil.getAddressLatLon(new LatLng(event.getMap().getMapLat(), event.getMap().getMapLng()), getGeoCoder());

                    if (address != null) {
                        setDontShowStatus();
                        destinationEditView.setText(String.format("%s, %s", address.getAddressLine(0), address.getLocality()));
                        mSecondLocation = new LatLng(address.getLatitude(), address.getLongitude());
                    }
                }

            }
        } else {
            hideProgress();
        }

    }

    private void saveEvent(Event event) {

        // Only the first saved event triggers eventBehavior. Later saves just update the cache and
        // the proxy's open event.
        if (mEvent == null) {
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
