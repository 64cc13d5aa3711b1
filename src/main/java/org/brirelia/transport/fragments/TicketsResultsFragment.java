/*
 * Shows one tab of transport search results in a list, keeping only the trains and flights of the
 * tab's kind. Results can arrive through update or addAirPlaneValues before initView has built the
 * adapter. In that case they wait in pendingValues, and resultReceived tells initView whether to
 * show them or a loading state. Before every display, flights are matched against saved check-ins
 * and the passenger stations are handed to the adapter. Row taps go through openTicket, and the
 * adapter's check-in callbacks write to the database and stamp the flight's first route.
 */
package org.brirelia.transport.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.transport.AllTransportAdapter;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.AirplaneSearchRequest;
import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.transport.api.entities.Transport;

/**
 * One ticket tab of the transport results: every kind (type -1) or only the kind whose
 * TransportResultsFragment.TransportEnum ordinal is the type. A train row opens the ticket
 * purchase (code 108), a flight row the flight booking. Values that come before the view exists
 * are kept and shown once it does.
 */
public class TicketsResultsFragment extends BaseDBFragment implements ISortListener, IAirPlaneCheckin {

    private static final String TAG = TicketsResultsFragment.class.getSimpleName();

    private static final String ARG_IS_TRIPPLAN = "is_tripplan";
    private static final String ARG_TICKETS_TYPE = "tickets_type";

    /**
     * Milliseconds in a second; train times are epoch seconds.
     */
    private static final long MILLIS = 1000;

    /**
     * The value -1 means every kind. onCreate reads it back from the arguments, so it survives
     * recreation.
     */
    private int transportTicketsType = -1;
    private AllTransportAdapter adapter;
    /**
     * Holds results that arrived while adapter was null. They are only appended here, and the list
     * is emptied once initView has shown them.
     */
    private final List<ITransportType> pendingValues = new ArrayList<ITransportType>();
    /**
     * Set by both update paths even when no value matches the tab, so initView shows an empty
     * result instead of a loading state.
     */
    private boolean resultReceived;
    private boolean isRussia;
    private String from;
    private String to;
    /**
     * The session of the latest flight search, handed to AirPlaneBookingFragment when a flight row
     * is tapped.
     */
    private String sessionId;

    /**
     * The bundle is copied, since the results screen gives one bundle to all its ticket tabs.
     */
    public static TicketsResultsFragment newInstance(Bundle bundle) {
        TicketsResultsFragment fragment = new TicketsResultsFragment();
        // A null bundle still gets an empty one, so setTransportTicketsType and onCreate always
        // have arguments to use.
        fragment.setArguments(bundle != null ? new Bundle(bundle) : new Bundle());
        return fragment;
    }

    /**
     * -1 for every kind of ticket, else a TransportResultsFragment.TransportEnum ordinal.
     */
    public void setTransportTicketsType(int type) {
        transportTicketsType = type;
        if (getArguments() != null) {
            // Stored in the arguments so that onCreate after recreation reads this type rather
            // than the -1 default.
            getArguments().putInt(ARG_TICKETS_TYPE, type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the fallback, for arguments that never received the
            // key.
            transportTicketsType = getArguments().getInt(ARG_TICKETS_TYPE, transportTicketsType);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_tickets_results;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        boolean isTrip = getArguments() != null && getArguments().getBoolean(ARG_IS_TRIPPLAN);
        // from and to are null here if no update has come yet; showValues passes them to the
        // adapter again on every call.
        adapter = new AllTransportAdapter(getActivity(), getHelper(), from, to, this, isTrip);
        adapter.setIsRussiaTickets(isRussia);
        ListView listView = (ListView) getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTicket(adapter.getItem(position));
            }
        });
        // Pending values can only be shown once the adapter exists. Clearing them afterwards keeps
        // a later initView from adding them a second time.
        if (resultReceived) {
            showValues(pendingValues);
            pendingValues.clear();
        } else {
            // Loading stays on until update or addAirPlaneValues delivers a result.
            showLoading(true);
        }
    }

    /**
     * Adds the search results of this tab's kind; the stations are the passenger's, shown on every
     * train row. Null values end the loading with no rows.
     */
    public void update(List<ITransportType> values, String from, String to, long date) {
        // A null station keeps the earlier one, so a call without stations does not blank the
        // rows.
        if (from != null) {
            this.from = from;
        }
        if (to != null) {
            this.to = to;
        }
        resultReceived = true;
        List<ITransportType> filtered = new ArrayList<ITransportType>();
        if (values != null) {
            for (ITransportType value : values) {
                if (isOfThisTab(value)) {
                    filtered.add(value);
                }
            }
        }
        // Before initView there is no adapter, so values from several calls pile up in
        // pendingValues.
        if (adapter == null) {
            pendingValues.addAll(filtered);
            return;
        }
        showValues(filtered);
    }

    /**
     * Adds the flights of a search to this tab; the session of the search is kept for booking.
     */
    public void addAirPlaneValues(AirplaneSearchRequest airPlane) {
        if (airPlane == null) {
            return;
        }
        // The latest search's session replaces the earlier one, including for flights already
        // shown from an earlier call.
        sessionId = airPlane.getSessionId();
        List<ITransportType> values = new ArrayList<ITransportType>();
        for (Flight flight : airPlane.getFlights()) {
            if (isOfThisTab(flight)) {
                values.add(flight);
            }
        }
        resultReceived = true;
        if (adapter == null) {
            pendingValues.addAll(values);
            return;
        }
        showValues(values);
    }

    /**
     * Anything that is not a train counts as a plane. Example: with the TRAIN ordinal a Flight
     * gives false, and with the BUS ordinal every value gives false.
     */
    private boolean isOfThisTab(ITransportType value) {
        if (transportTicketsType < 0) {
            return true;
        }
        if (value.getTransportType() == ITransportType.TransportType.TRAIN) {
            return transportTicketsType == TransportResultsFragment.TransportEnum.TRAIN.ordinal();
        }
        return transportTicketsType == TransportResultsFragment.TransportEnum.PLANE.ordinal();
    }

    private void showValues(List<ITransportType> values) {
        List<Flight> flights = new ArrayList<Flight>();
        for (ITransportType value : values) {
            if (value instanceof Flight) {
                flights.add((Flight) value);
            }
        }
        if (!flights.isEmpty()) {
            // Flights with a saved check-in are marked before the adapter draws them.
            AirPlaneResultFragment.markCheckedFlights(getHelper(), flights);
        }
        adapter.setDepartStationPassenger(from);
        adapter.setArriveStationPassenger(to);
        adapter.updateTransports(values);
        showLoading(false);
        // The count is taken after the update, so the empty message reflects all rows in the
        // adapter, not only this call's values.
        showNoResults(adapter.getCount() == 0);
    }

    /**
     * True shows the outside ticket site's buy button on trains and flights that have not left.
     */
    public void buyOnOzonTravelBehavior(boolean isRussia) {
        this.isRussia = isRussia;
        if (adapter != null) {
            adapter.setIsRussiaTickets(isRussia);
            // Redraws the rows already shown so their buy buttons follow the new setting.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dark text on the white page.
     */
    @Override
    public void showNoResults(boolean show) {
        super.showNoResults(show, null, Color.DKGRAY);
    }

    @Override
    public void sort(Comparator comparator) {
        // Sorting is skipped before initView has run and when there are no rows.
        if (comparator != null && adapter != null && adapter.getCount() > 0) {
            try {
                adapter.sort(comparator);
            } catch (IllegalArgumentException e) {
                // A flight without routes or segments has no sort value.
                Log.e(TAG, "tickets not sorted : " + e);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "tickets not sorted : " + e);
            }
        }
    }

    /**
     * A train that has not left opens the purchase of its ticket; a flight opens its booking.
     * Tickets sold outside the app (Russia) are bought through the row's button only.
     */
    private void openTicket(ITransportType item) {
        // With isRussia set, a tap does nothing. Without a listener, the purchase cannot be passed
        // on.
        if (isRussia || mListener == null) {
            return;
        }
        if (item instanceof Transport) {
            Transport train = (Transport) item;
            // Depart times are seconds and are scaled to milliseconds for the comparison. Example:
            // 60 s becomes 60 000 ms. A train whose time has passed is ignored.
            if (train.getDepartTime() * MILLIS < System.currentTimeMillis()) {
                return;
            }
            Intent intent = getActivity().getIntent();
            Bundle args = new Bundle();
            args.putString(TicketDetailsFragment.ARG_FULL_NUMBER, train.getFullNumber());
            args.putLong(TicketDetailsFragment.ARG_DATE, train.getDepartTime() * MILLIS);
            args.putString(TicketDetailsFragment.ARG_FROM, from);
            args.putString(TicketDetailsFragment.ARG_TO, to);
            // The station codes come from the intent that opened the results activity, and are 0
            // when it carries none.
            args.putLong(TicketDetailsFragment.ARG_FROM_CODE, intent.getLongExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, 0));
            args.putLong(TicketDetailsFragment.ARG_TO_CODE, intent.getLongExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, 0));
            mListener.onFragmentInteraction(108, args);
        } else if (item instanceof Flight) {
            // Uses the sessionId of the latest addAirPlaneValues call, which is null if none has
            // come.
            addFragment(AirPlaneBookingFragment.newInstance((Flight) item, sessionId), true);
        }
    }

    @Override
    public void checkin(AirPlaneCheckin result, Flight flight) {
        // The id from saveCheckin goes onto the flight's first route so the row can show it. An id
        // of 0 is treated as nothing saved.
        int id = AirPlaneResultFragment.saveCheckin(getHelper(), result);
        if (id != 0 && flight != null && !flight.getRoutes().isEmpty()) {
            flight.getRoutes().get(0).setCheckinId(id);
        }
    }

    @Override
    public void deleteCheckin(AirPlaneCheckin result) {
        AirPlaneResultFragment.deleteCheckin(getHelper(), result.getFlightId());
        if (adapter == null) {
            return;
        }
        // Every shown flight with the same flight id is reset to check-in id 0 on its first route.
        for (int i = 0; i < adapter.getCount(); i++) {
            ITransportType item = adapter.getItem(i);
            if (item instanceof Flight && result.getFlightId() != null
                    && result.getFlightId().equals(((Flight) item).getFlight_id())
                    && !((Flight) item).getRoutes().isEmpty()) {
                ((Flight) item).getRoutes().get(0).setCheckinId(0);
            }
        }
    }
}
