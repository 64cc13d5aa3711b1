/*
 * Shows the user's train and airplane tickets in one list, filled first from the local database
 * and then from two network requests. When offline, initView loads stored train tickets into
 * ticketList, builds the adapter, then appends stored airplane tickets. The train and airplane
 * requests each store their result in ticketListTrain or ticketListAirPlane, and whichever
 * callback runs second sees the other list non-null and calls mergeTransport, which rebuilds
 * ticketList as trains followed by planes. Successful responses are also written back to the
 * database. Item clicks read ticketList by position and send the host a code based on the ticket's
 * class.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.tickets.MyTicketsListAdapter;
import org.brirelia.transport.api.AirPlaneBookingDetailsJSONRequest;
import org.brirelia.transport.api.GetMyTicketsJSONRequest;
import org.brirelia.transport.api.entities.AirPlaneUserBooking;
import org.brirelia.transport.api.entities.TicketAirPlane;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class MyTicketsFragment extends BaseDBFragment {

    /**
     * Holds the train tickets parsed from the most recent successful response.
     */
    private ArrayList<TrainTicket> listTicketsLoaded;
    private MyTicketsListAdapter adapter;
    private GetMyTicketsJSONRequest request;
    private AirPlaneBookingDetailsJSONRequest airPlaneRequest;
    /**
     * Item clicks index into this list, so its order must match the rows shown.
     */
    private List<IMyTicketType> ticketList;

    /**
     * Status value a train ticket must have to be saved locally.
     */
    private final int PURCHASED = 1;
    /**
     * Null until that request answers. Success and error both set a list, possibly empty, so the
     * other callback can merge.
     */
    List<IMyTicketType> ticketListTrain = null;
    List<IMyTicketType> ticketListAirPlane = null;

    @Override
    protected int getContentView() {
        return R.layout.fragment_my_tickets;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ///GoogleAnalytics
        String id = getResources().getString(R.string.ga_trackingId);
        // A new tracker is built and one open-screen event is sent on every view creation.
        Tracker tracker =  GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MyTicketsFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")  // category of event
                .setAction("open_screen")       // action
                .setLabel("My Tickets Fragment")    // label
                .build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Created first because every loader below adds to it.
        ticketList = new ArrayList<>();

        showLoading(true);
        loadTicketsFromServer();
        // loadTickets calls the adapter created inside loadFromDB, so this order must be kept.
        loadFromDB();
        loadTickets();
        loadMyTicketsAndSave();
    }

    private void loadTicketsFromServer() {
    }

    private void loadFromDB() {
        if (getActivity() != null) {
            if (!OnlineUtil.isOnline(getActivity())) {
                try {
                    // The ascending flag is false, so cached tickets come newest departure first.
                    List<TrainTicket> listTrainTickets = getHelper().getTicketsDao().queryBuilder().orderBy("depart_time", false).query();
                    for (TrainTicket trainTicket : listTrainTickets) {
                        ticketList.add(trainTicket);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            listTicketsLoaded = new ArrayList<>();
            adapter = new MyTicketsListAdapter(getActivity());
            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            Profile profile = profileProxy.getProfile();
            // The owner name falls back to the saved preference names when the profile proxy has
            // no profile.
            if (profile != null) {
                adapter.setOwnerName(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
            } else {
                adapter.setOwnerName(String.format("%s %s", UserPreferences.getUserFirstName(), UserPreferences.getUserLastName()));
            }
            ListView listView = (ListView) getView().findViewById(R.id.listView);
            View emptyView = getView().findViewById(R.id.empty);
            listView.setEmptyView(emptyView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            adapter.fillOutArr();
            int ticketsCount = 0;
            if (ticketList != null)  ticketsCount = ticketList.size();
            // Both branches hide loading; an empty list leaves the empty view showing.
            if (ticketsCount > 0) {
                adapter.updateCollection((ArrayList) ticketList);
                showLoading(false);
            } else {
                showLoading(false);
            }
        }

    }

    private void loadTickets() {
        try {
            // Read whether online or not, and appended after any cached train tickets.
            List<TicketAirPlane> listTickets = getHelper().getTicketsAirPlaneDao().queryBuilder().query();
            for (TicketAirPlane ticket : listTickets) {
                ticketList.add(ticket);
            }
            adapter.notifyDataSetChanged();
            L.e("listTicketAirPlaneList.toString(): " + ticketList.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadMyTicketsAndSave() {
        // The spinner is shown again only when nothing came from storage.
        if(ticketList.isEmpty()){
            showLoading(true);
        }

        request = new GetMyTicketsJSONRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e(getTag(), "response : " + response);
                Type listType = new TypeToken<List<TrainTicket>>() {
                }.getType();
                // Gson builds an ArrayList for a List type, which is what the cast relies on.
                listTicketsLoaded = (ArrayList<TrainTicket>) GsonUtils.getGson().fromJson(response.toString(), listType);
                adapter.updateCollection(listTicketsLoaded);
                ticketListTrain = new ArrayList<>();
                ticketListTrain.addAll(listTicketsLoaded);
                // If the airplane answer has not arrived, trains are appended to ticketList as it
                // is. When it does arrive, mergeTransport reorders them ahead of the planes.
                if (ticketListAirPlane != null) {
                    mergeTransport(ticketListTrain, ticketListAirPlane);
                } else {
                    ticketList.addAll(ticketListTrain);
                }
                try {
                    saveTickets(listTicketsLoaded);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An empty train list lets the airplane callback still merge.
                ticketListTrain = new ArrayList<>();
                if (ticketListAirPlane != null) {
                    mergeTransport(ticketListTrain, ticketListAirPlane);
                }
                error.printStackTrace();

            }
        });
        requestQueue.add(request);
        airPlaneRequest = new AirPlaneBookingDetailsJSONRequest("", new VolleySuccessListener<AirPlaneUserBooking, JSONObject>() {
            @Override
            public void onResult(AirPlaneUserBooking response) {
                ticketListAirPlane = new ArrayList<>();
                // Route grouping gives one ticket per route, not per flight leg.
                List<TicketAirPlane> airPlaneTickets = getAirPlaneTicket(response);
                ticketListAirPlane.addAll(airPlaneTickets);
                if (ticketListTrain != null) {
                    mergeTransport(ticketListTrain, ticketListAirPlane);
                }
                try {
                    saveAirPlaneTickets(airPlaneTickets);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("error");
                ticketListAirPlane = new ArrayList<>();
                if (ticketListTrain != null) {
                    mergeTransport(ticketListTrain, ticketListAirPlane);
                }
                error.printStackTrace();
            }
        });
        requestQueue.add(airPlaneRequest);
    }

    private void saveAirPlaneTickets(List<TicketAirPlane> listTicketsLoaded) throws SQLException {
        Dao<TicketAirPlane, Integer> dao = getHelper().getTicketsAirPlaneDao();
        // A null list gives zero iterations. A ticket counts as existing when the same locator and
        // index are already stored.
        for (int i = 0, nsize = (listTicketsLoaded != null ? listTicketsLoaded.size() : 0); i < nsize; i++) {
            TicketAirPlane ticket = listTicketsLoaded.get(i);
            if (dao.queryBuilder().where().eq("locator", ticket.getLocator()).and()
                    .eq("index", ticket.getIndex()).countOf() > 0) {
                dao.update(ticket);
            } else {
                dao.create(ticket);
            }
        }
    }

    /**
     * For each booking, one ticket is made per location, and the tickets are grouped by routeId.
     * Each group then collapses to a single ticket. For example, routeId 1 with legs A→B and B→C,
     * plus routeId 2 with C→A, yields the tickets A→C and C→A. Each ticket takes the booking's USD
     * price, locator, status and reservation id.
     */
    private List<TicketAirPlane> getAirPlaneTicket(AirPlaneUserBooking value) {
        List<TicketAirPlane> result = new ArrayList<>();
        if (!value.getBookings().isEmpty()) {
            for (AirPlaneUserBooking.Booking booking : value.getBookings()) {
                List<AirPlaneUserBooking.Location> location = booking.getLocations();
                SparseArray<List<TicketAirPlane>> values = new SparseArray<>();
                for (int i = 0; i < location.size(); i++) {
                    AirPlaneUserBooking.Location locationItem = location.get(i);
                    TicketAirPlane ticketAirPlane = new TicketAirPlane();
                    ticketAirPlane.setLocator(booking.getLocator());
                    ticketAirPlane.setIndex(locationItem.getIndex());
                    ticketAirPlane.setReservationId(booking.getReservationId());
                    ticketAirPlane.setStatus(booking.getStatus());
                    ticketAirPlane.setBookingDate(booking.getBookingDate());
                    ticketAirPlane.setDepartureCityName(locationItem.getDepartureCityName());
                    ticketAirPlane.setArrivalCityName(locationItem.getArrivalCityName());
                    ticketAirPlane.setDepartureTime(locationItem.getDepartureTime());
                    ticketAirPlane.setArrivalTime(locationItem.getArrivalTime());
                    ticketAirPlane.setPrice(booking.getPrice().getUsd());
                    if (values.get(locationItem.getRouteId()) != null) {
                        values.get(locationItem.getRouteId()).add(ticketAirPlane);
                    } else {
                        List<TicketAirPlane> ticketList = new ArrayList<>();
                        ticketList.add(ticketAirPlane);
                        values.put(locationItem.getRouteId(), ticketList);
                    }
                }
                result.addAll(convertAirTicketList(values));
            }
        }
        return result;
    }

    private List<TicketAirPlane> convertAirTicketList(SparseArray<List<TicketAirPlane>> listTicketsLoaded) {
        List<TicketAirPlane> result = new ArrayList<>();
        // SparseArray iterates in ascending key order, so routes come out sorted by routeId.
        for (int i = 0, nsize = listTicketsLoaded.size(); i < nsize; i++) {
            List<TicketAirPlane> value = listTicketsLoaded.valueAt(i);
            if (!value.isEmpty()) {
                // The first leg's object is reused. It keeps its own departure, index and times,
                // and takes its arrival city and time from the last leg.
                TicketAirPlane ticketAirPlane = value.get(0);
                ticketAirPlane.setArrivalCityName(value.get(value.size() - 1).getArrivalCityName());
                ticketAirPlane.setArrivalTime(value.get(value.size() - 1).getArrivalTime());
                result.add(ticketAirPlane);
            }
        }
        return result;
    }

    private void mergeTransport(List<IMyTicketType> ticketListTrain, List<IMyTicketType> ticketListAirPlane) {
        showLoading(false);
        // When both lists are empty, ticketList is left as it is, so tickets loaded from storage
        // stay on screen.
        if (!(ticketListTrain.isEmpty() && ticketListAirPlane.isEmpty())) {
            showLoading(false);
            ticketList.clear();
            // The list is rebuilt rather than appended, so train tickets added earlier without a
            // merge are not duplicated.
            ticketList.addAll(ticketListTrain);
            ticketList.addAll(ticketListAirPlane);
            if (ticketList.isEmpty()) {
                showNoResults(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void saveTickets(List<TrainTicket> listTicketsLoaded) throws SQLException {
        Dao<TrainTicket, Integer> dao = getHelper().getTicketsDao();
        for (int i = 0, nsize = (listTicketsLoaded != null ? listTicketsLoaded.size() : 0); i < nsize; i++) {
            TrainTicket trainTicket = listTicketsLoaded.get(i);
            // Only purchased tickets are stored. An existing row with the same reservation_id is
            // updated, and a new one is created otherwise.
            if (trainTicket.getStatus() == PURCHASED) {
                if (dao.queryBuilder().where().eq("reservation_id", trainTicket.getReservationId()).countOf() > 0) {
                    dao.update(trainTicket);
                } else {
                    dao.create(trainTicket);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle args = new Bundle();
            // Positions past the end of ticketList are ignored.
            if (ticketList.size() > position) {
                // Train tickets send code 108 with their reservation id. Any other item is cast to
                // TicketAirPlane and sends code 123 with its locator.
                if (ticketList.get(position) instanceof TrainTicket) {
                    args.putInt("order_id", ((TrainTicket) ticketList.get(position)).getReservationId());
                    mListener.onFragmentInteraction(108, args);
                } else {
                    TicketAirPlane ticket = (TicketAirPlane) ticketList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("air.plane.locator.value", ticket.getLocator());
                    mListener.onFragmentInteraction(123, bundle);
                }
            }
        }
    };

    public static MyTicketsFragment newInstance() {
        return new MyTicketsFragment();
    }
}
