/*
 * Shows the flights of one search and reacts to taps, buy requests and check-ins. update can run
 * before the view exists: its results then wait in pendingFlights, and initView shows them, the
 * no-results text or the loading state. While started, the fragment receives EventBus events, and
 * a tapped row opens AirPlaneBookingFragment with that flight and the search's session id. The
 * static helpers keep the check-in tables in step with the list, where only the first route of
 * each flight carries a stored check-in id.
 */
package org.brirelia.transport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.transport.AirPlaneAdapter;
import org.brirelia.transport.api.AirplaneSearchRequest;
import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.transport.api.entities.Segment;
import org.brirelia.transport.events.ItemClickEvent;
import org.brirelia.transport.events.RussiaAirPlaneTicketEvent;

/**
 * The flights tab of the transport results. A tapped flight opens its booking; in Russia the buy
 * button opens the outside ticket site given with the results. Check-ins on flights are kept in
 * the local database only (one AirPlaneCheckin row with its segments per flight).
 */
public class AirPlaneResultFragment extends BaseDBFragment implements ISortListener, IAirPlaneCheckin {

    private static final String TAG = AirPlaneResultFragment.class.getSimpleName();

    /**
     * The adapter's own list: AirPlaneAdapter keeps it by reference, so sorting it sorts the rows.
     */
    private final List<Flight> flights = new ArrayList<Flight>();
    private AirPlaneAdapter adapter;

    /**
     * Results that came before the view was made; shown by initView.
     */
    private List<Flight> pendingFlights;
    /**
     * Set by the first update; until then initView shows the loading state.
     */
    private boolean resultReceived;
    /**
     * Also set by showNoResults, so initView can show the text for results that arrived before the
     * view.
     */
    private boolean noResults;
    private boolean isRussia;
    /**
     * The session of the last search; every booking opened from this tab uses it.
     */
    private String sessionId;
    private String buyUrl;

    public static AirPlaneResultFragment newInstance() {
        return new AirPlaneResultFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_tickets_results;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ListView listView = (ListView) getView().findViewById(R.id.listView);
        adapter = new AirPlaneAdapter(flights, getActivity());
        adapter.setCheckInListener(this);
        adapter.setIsRussiaTickets(isRussia);
        listView.setAdapter(adapter);
        // Pending results come first. showFlights also sets the no-results state from their size,
        // so an empty pending list shows the text.
        if (pendingFlights != null) {
            showFlights(pendingFlights);
            pendingFlights = null;
        } else if (noResults) {
            showNoResults(true);
        } else if (!resultReceived) {
            showLoading(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the flights of a search. The URL is the outside ticket site that the buy button opens
     * when the tickets are sold outside the app (Russia). No flights show the no-results text.
     */
    public void update(AirplaneSearchRequest airPlane, String from, String to, long date, String url) {
        resultReceived = true;
        buyUrl = url;
        // A null search leaves the session id as it was and gives an empty list, so the no-results
        // text appears.
        List<Flight> values = new ArrayList<Flight>();
        if (airPlane != null) {
            sessionId = airPlane.getSessionId();
            values.addAll(airPlane.getFlights());
        }
        // Before initView there is no adapter, so the values wait and noResults mirrors whether
        // they are empty.
        if (adapter == null) {
            pendingFlights = values;
            noResults = values.isEmpty();
            return;
        }
        showFlights(values);
    }

    private void showFlights(List<Flight> values) {
        if (getActivity() != null) {
            // Check-in ids are refreshed from the database only while attached to an activity;
            // otherwise the flights keep the ids they came with.
            markCheckedFlights(getHelper(), values);
        }
        adapter.updateAll(values);
        showLoading(false);
        noResults = values.isEmpty();
        showNoResults(noResults);
    }

    /**
     * True shows the buy button of the outside ticket site on flights that have not left yet.
     */
    public void buyOnOzonTravelBehavior(boolean isRussia) {
        this.isRussia = isRussia;
        if (adapter != null) {
            adapter.setIsRussiaTickets(isRussia);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Remembered, so a call before the view exists still shows the text once it does; dark text on
     * the white page.
     */
    @Override
    public void showNoResults(boolean show) {
        noResults = show;
        super.showNoResults(show, null, Color.DKGRAY);
    }

    @Override
    public void sort(Comparator comparator) {
        if (comparator != null && adapter != null && !flights.isEmpty()) {
            try {
                Collections.sort(flights, comparator);
            } catch (IllegalArgumentException e) {
                // A flight without routes or segments has no sort value.
                Log.e(TAG, "flights not sorted : " + e);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "flights not sorted : " + e);
            }
            // The list is redrawn even after a failed sort, showing whatever order the flights are
            // in.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A row of this tab was tapped: its flight is booked in the session of the search.
     */
    public void onEventMainThread(ItemClickEvent event) {
        // Taps are ignored while detached or when the position lies outside the adapter, so a
        // stale position cannot reach getItem.
        if (adapter == null || !isAdded() || event.getPosition() < 0 || event.getPosition() >= adapter.getCount()) {
            return;
        }
        Flight flight = adapter.getItem(event.getPosition());
        addFragment(AirPlaneBookingFragment.newInstance(flight, sessionId), true);
    }

    /**
     * The buy button of a flight sold outside the app (in this tab or the ALL tab).
     */
    public void onEventMainThread(RussiaAirPlaneTicketEvent event) {
        // With no URL the results came without an outside site, and the event is ignored.
        if (!isAdded() || TextUtils.isEmpty(buyUrl)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl)));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.can_t_parse_url);
        }
    }

    @Override
    public void checkin(AirPlaneCheckin result, Flight flight) {
        // saveCheckin returns 0 on failure, and the flight is then left unmarked. Only the first
        // route holds the id, the same route that markCheckedFlights sets.
        int id = saveCheckin(getHelper(), result);
        if (id != 0 && flight != null && !flight.getRoutes().isEmpty()) {
            flight.getRoutes().get(0).setCheckinId(id);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteCheckin(AirPlaneCheckin result) {
        deleteCheckin(getHelper(), result.getFlightId());
        // Clears the mark on every listed flight with that id. A check-in without a flight id only
        // runs the database delete, which returns at once.
        for (Flight flight : flights) {
            if (result.getFlightId() != null && result.getFlightId().equals(flight.getFlight_id())
                    && !flight.getRoutes().isEmpty()) {
                flight.getRoutes().get(0).setCheckinId(0);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores a flight check-in with its segments, replacing an earlier one of the same flight;
     * returns the new row id, 0 when it could not be stored.
     */
    static int saveCheckin(DatabaseHelper helper, AirPlaneCheckin checkin) {
        if (checkin == null || checkin.getFlightId() == null) {
            return 0;
        }
        try {
            // The flight's old check-in and its segments are removed first, so a flight keeps at
            // most one stored check-in.
            deleteCheckin(helper, checkin.getFlightId());
            // What gets stored is a snapshot of the segments, taken before the check-in row is
            // created.
            List<Segment> segments = new ArrayList<Segment>(checkin.getSegments());
            Dao<AirPlaneCheckin, Integer> dao = helper.getAirPlaneCheckinDao();
            dao.create(checkin);
            Dao<Segment, Integer> segmentDao = helper.getSegmentDao();
            for (Segment segment : segments) {
                segment.setAirPlaneCheckin(checkin);
                segment.setFlightId(checkin.getFlightId());
                // Each segment takes the check-in's id after create, when the new row id is set.
                segment.setCheckinId(checkin.getId());
                segmentDao.createOrUpdate(segment);
            }
            return checkin.getId();
        } catch (SQLException e) {
            Log.e(TAG, "check-in not saved : " + e);
        }
        return 0;
    }

    /**
     * Removes every stored check-in of the flight and its segments.
     */
    static void deleteCheckin(DatabaseHelper helper, String flightId) {
        if (flightId == null) {
            return;
        }
        try {
            // Segments are matched by their flight_id column and deleted before the check-ins,
            // which are matched by the flight column.
            DeleteBuilder<Segment, Integer> segments = helper.getSegmentDao().deleteBuilder();
            segments.where().eq("flight_id", flightId);
            segments.delete();
            DeleteBuilder<AirPlaneCheckin, Integer> checkins = helper.getAirPlaneCheckinDao().deleteBuilder();
            checkins.where().eq("flight", flightId);
            checkins.delete();
        } catch (SQLException e) {
            Log.e(TAG, "check-in not deleted : " + e);
        }
    }

    /**
     * Gives the first route of every flight the id of its stored check-in, 0 when there is none.
     */
    static void markCheckedFlights(DatabaseHelper helper, List<Flight> values) {
        try {
            Dao<AirPlaneCheckin, Integer> dao = helper.getAirPlaneCheckinDao();
            for (Flight flight : values) {
                // Flights without routes or without an id are skipped and keep their current
                // check-in id.
                if (flight.getRoutes().isEmpty() || flight.getFlight_id() == null) {
                    continue;
                }
                // One query per flight; the first stored check-in of that flight supplies the id.
                AirPlaneCheckin stored = dao.queryBuilder().where().eq("flight", flight.getFlight_id()).queryForFirst();
                flight.getRoutes().get(0).setCheckinId(stored != null ? stored.getId() : 0);
            }
        } catch (SQLException e) {
            Log.e(TAG, "check-ins not read : " + e);
        }
    }
}
