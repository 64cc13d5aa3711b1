/*
 * Merges three kinds of stored items into one list. initView builds one adapter per kind over the
 * shared lists, plus AllAdapter, which maps each position through rows to one of them. refreshList
 * reads the database on a Task and posts the result to the UI thread. There, showLists refills the
 * lists in place, rebuilds and sorts rows, and notifies the adapters. Each of the three downloads
 * stores its result through SaveDataListTask and then calls refreshList again, and the reads
 * counter keeps an older read from replacing a newer one.
 */
package org.brirelia.useractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.BaseListFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.api.entities.BookingResponse;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.transport.api.GetCheckinsJSONRequest;
import org.brirelia.transport.api.GetEventsJSONRequest;
import org.brirelia.transport.api.GetMyTicketsJSONRequest;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.utils.GsonUtils;

/**
 * The "all" tab of My activity: the train check-ins, the user's own events and the hotels of the
 * other three tabs in one list, newest first, each row drawn and opened as in its own tab.
 * The stored rows are shown at once; the check-ins, tickets and events are then downloaded,
 * stored and shown again.
 */
public class AllActivitiesListFragment extends BaseListFragment {

    /**
     * These values are also the view types: getItemViewType returns them and getViewTypeCount is
     * 3, so they must stay 0, 1 and 2.
     */
    private static final int TYPE_TRANSPORT = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_HOTEL = 2;

    /**
     * The per-type adapters draw the rows and hold these lists, so the lists are only refilled.
     */
    private final List<Checkin> checkins = new ArrayList<Checkin>();
    private final List<Event> events = new ArrayList<Event>();
    private final List<HotelHistoryItem> hotels = new ArrayList<HotelHistoryItem>();
    /**
     * Each row points into one of the three lists by index, so showLists rebuilds rows every time
     * it refills those lists.
     */
    private final List<Row> rows = new ArrayList<Row>();

    private TransportAdapter transportAdapter;
    private EventsAdapter eventsAdapter;
    private HotelsAdapter hotelsAdapter;
    private AllAdapter adapter;
    /**
     * initView has just read the lists when the fragment first resumes.
     */
    private boolean resumed;
    /**
     * How many reads refreshList has started; reads may end in any order, so only the newest
     * one's result is shown.
     */
    private int reads;

    public static AllActivitiesListFragment newInstance() {
        return new AllActivitiesListFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The spinner stays on until showLists finds rows or a download has been saved.
        showLoading(true);

        transportAdapter = new TransportAdapter(getActivity(), checkins);
        eventsAdapter = new EventsAdapter(getActivity(), events);
        hotelsAdapter = new HotelsAdapter(getActivity(), hotels);
        adapter = new AllAdapter();
        setAdapter(adapter);

        // The stored rows go up before the downloads start, so the list has content while they
        // run.
        refreshList();
        loadCheckins();
        loadTickets();
        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen may have added a check-in, an event or a hotel meanwhile.
        if (resumed) {
            refreshList();
        }
        resumed = true;
    }

    /**
     * Reads the stored check-ins (with their tickets), the user's events and the hotels again and
     * shows them. Does nothing before the list exists or after the fragment has left.
     */
    public void refreshList() {
        if (!isAdded() || getView() == null || adapter == null) {
            return;
        }
        // The helper is taken here on the main thread and handed to the background read.
        final DatabaseHelper helper = getHelper();
        // Example: reads 1 and 2 start and 2 ends first, so it is shown; when 1 ends later, read
        // is 1 but reads is 2, so its older lists are dropped.
        final int read = ++reads;
        new Task<Lists>() {
            @Override
            public void run() {
                onResult(readLists(helper));
            }

            @Override
            protected void onResult(final Lists result) {
                // A null result is a failed read, so the rows already on screen stay; a null
                // activity means the fragment has left.
                if (result == null || getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (read == reads) {
                            showLists(result);
                        }
                    }
                });
            }
        }.execute();
    }

    private static Lists readLists(DatabaseHelper helper) {
        Lists lists = new Lists();
        try {
            lists.checkins = helper.getDao(Checkin.class).queryBuilder()
                    .orderBy("depart_time_passenger", false).query();
            List<TrainTicket> tickets = helper.getDao(TrainTicket.class).queryForAll();
            attachTickets(lists.checkins, tickets);
            // Only events with is_my set are the user's own.
            lists.events = helper.getDao(Event.class).queryBuilder().where().eq("is_my", true).query();
            // Newest first, as on the hotels tab; the stable sort below keeps that order among
            // hotels without a date.
            lists.hotels = helper.getDao(HotelHistoryItem.class).queryBuilder().orderBy("id", false).query();
        } catch (Exception e) {
            // The database may be gone when the screen closes during the read.
            e.printStackTrace();
            return null;
        }
        return lists;
    }

    /**
     * A check-in gets the ticket of the same train and times; ticket times are in milliseconds,
     * check-in times in seconds.
     */
    private static void attachTickets(List<Checkin> checkins, List<TrainTicket> tickets) {
        for (Checkin checkin : checkins) {
            for (TrainTicket ticket : tickets) {
                // Example: a check-in departing at 1500000000 s matches a ticket departing at
                // 1500000000000 ms. 1000L makes the product a long. If several tickets match, the
                // last one in the list stays attached.
                if (ticket.getDepartTime() == 1000L * checkin.getDepartTime()
                        && ticket.getArriveTime() == 1000L * checkin.getArriveTime()
                        && ticket.getTrainNumer() != null
                        && ticket.getTrainNumer().equals(checkin.getFullNumber())) {
                    checkin.setTrainTicket(ticket);
                }
            }
        }
    }

    private void showLists(Lists lists) {
        checkins.clear();
        // The lists are refilled in place because the per-type adapters hold these same list
        // objects.
        checkins.addAll(lists.checkins);
        events.clear();
        events.addAll(lists.events);
        hotels.clear();
        hotels.addAll(lists.hotels);

        rows.clear();
        for (int i = 0; i < checkins.size(); i++) {
            // All row dates are in seconds: departure for check-ins, start date for events and
            // arrival for hotels.
            rows.add(new Row(TYPE_TRANSPORT, i, checkins.get(i).getDepartTime()));
        }
        for (int i = 0; i < events.size(); i++) {
            rows.add(new Row(TYPE_EVENT, i, events.get(i).getStartDate()));
        }
        for (int i = 0; i < hotels.size(); i++) {
            rows.add(new Row(TYPE_HOTEL, i, getArrivalSeconds(hotels.get(i))));
        }
        // Newest first; hotels without a booking have no date and go last.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row lhs, Row rhs) {
                // Compares rather than subtracts, since a long difference cast to int can change
                // sign. Example: dates 200 and 100 give -1, so 200 comes first. Collections.sort
                // is stable, so rows with equal dates keep the order check-ins, events, hotels.
                return lhs.date > rhs.date ? -1 : (lhs.date == rhs.date ? 0 : 1);
            }
        });

        // AllAdapter draws through the per-type adapters, so all four are notified.
        transportAdapter.notifyDataSetChanged();
        eventsAdapter.notifyDataSetChanged();
        hotelsAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

        // With nothing stored the spinner stays until a download has been saved.
        if (!rows.isEmpty()) {
            showLoading(false);
        }
    }

    private static long getArrivalSeconds(HotelHistoryItem hotel) {
        BookingResponse booking = hotel.getBookingResponse();
        if (booking == null || booking.getArrivalDate() == null) {
            // 0 sorts after every dated row, which puts these hotels last.
            return 0;
        }
        try {
            // A DateFormat keeps parse state and is not thread-safe; locking the shared static
            // instance keeps this parse from interleaving with other code that locks it.
            synchronized (BookingResponse.dateFormat) {
                // Milliseconds become seconds to match the other rows; for example, 1500000000000
                // ms becomes 1500000000.
                return TimeUnit.MILLISECONDS.toSeconds(
                        BookingResponse.dateFormat.parse(booking.getArrivalDate()).getTime());
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    private void loadCheckins() {
        requestQueue.add(new GetCheckinsJSONRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<Checkin>>() {
                }.getType();
                List<Checkin> list = GsonUtils.getGson().fromJson(response.toString(), type);
                // The same check-ins the transport tab keeps: arriving after 2000 and within a
                // year from now.
                List<Checkin> suitable = new ArrayList<Checkin>();
                // The upper bound is now plus 365 days, in milliseconds.
                long latest = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
                for (Checkin checkin : list) {
                    // Arrival seconds become milliseconds, so both bounds compare in one unit.
                    long arrive = checkin.getArriveTime() * 1000L;
                    if (arrive < latest && arrive > TransportListFragment.TESTDATE2000) {
                        suitable.add(checkin);
                    }
                }
                // Only the kept check-ins are stored; the rest of the response is dropped.
                save(suitable, Checkin.class);
            }
        }, errorListener));
    }

    private void loadTickets() {
        requestQueue.add(new GetMyTicketsJSONRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<TrainTicket>>() {
                }.getType();
                List<TrainTicket> list = GsonUtils.getGson().fromJson(response.toString(), type);
                save(list, TrainTicket.class);
            }
        }, errorListener));
    }

    private void loadEvents() {
        requestQueue.add(new GetEventsJSONRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type type = new TypeToken<List<Event>>() {
                }.getType();
                List<Event> list = GsonUtils.getGson().fromJson(response.toString(), type);
                save(list, Event.class);
                // The maps are stored as their own rows next to the events they belong to.
                save(maps(list), org.brirelia.activities.event.fragment.entity.Map.class);
            }
        }, errorListener));
    }

    /**
     * The events' map rows, each with its event's id, as SaveEventsThread keeps them; saved with
     * the events, so the stored events keep their maps.
     */
    static List<org.brirelia.activities.event.fragment.entity.Map> maps(List<Event> events) {
        List<org.brirelia.activities.event.fragment.entity.Map> maps =
                new ArrayList<org.brirelia.activities.event.fragment.entity.Map>();
        for (Event event : events) {
            if (event.getMap() != null) {
                // Each map row takes its event's id and a link back to that event.
                event.getMap().setId(event.getEventId());
                event.getMap().setEvent(event);
                maps.add(event.getMap());
            }
        }
        return maps;
    }

    private void save(List<?> list, Class<?> dataClass) {
        // Every save ends in refreshList and a hidden spinner whatever its Boolean result, so the
        // three downloads can start three reads, and the reads counter shows only the newest.
        new SaveDataListTask(getHelper(), list, dataClass) {
            @Override
            protected void onResult(Boolean result) {
                // Nothing happens once the fragment has left its activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                            showLoading(false);
                        }
                    });
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Positions outside rows are ignored.
        if (position < 0 || position >= rows.size()) {
            return;
        }
        Row row = rows.get(position);
        switch (row.type) {
            case TYPE_TRANSPORT:
                // row.index is valid here because rows and the three lists are always rebuilt
                // together.
                openCheckin(checkins.get(row.index));
                break;
            case TYPE_EVENT:
                openEvent(events.get(row.index));
                break;
            case TYPE_HOTEL:
                openHotel(hotels.get(row.index));
                break;
            default:
                break;
        }
    }

    /**
     * The host shows the train's details for code 111, as from the transport tab.
     */
    private void openCheckin(Checkin checkin) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("checkin", checkin);
            mListener.onFragmentInteraction(111, bundle);
        }
    }

    private void openEvent(Event event) {
        // The proxy holds the event for EventDetailsActivity to pick up. The request goes through
        // the activity, so result 101 reaches the activity's onActivityResult, not this
        // fragment's.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        eventProxy.setOpenEvent(event);
        getActivity().startActivityForResult(new Intent(getActivity(), EventDetailsActivity.class), 101);
    }

    /**
     * A booked hotel opens its booking (code 125 to the host), any other its details.
     */
    private void openHotel(HotelHistoryItem hotel) {
        Integer bookingId = hotel.getBookingResponseId();
        // A null id or -1 means the hotel has no booking.
        if (bookingId != null && bookingId.intValue() != -1) {
            if (mListener != null) {
                Bundle args = new Bundle();
                args.putInt("hotelHistoryId", hotel.getId().intValue());
                mListener.onFragmentInteraction(125, args);
            }
        } else {
            Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
            intent.putExtra("hotelId", hotel.getHotelId().longValue());
            intent.putExtra("name", hotel.getHotelName());
            intent.putExtra("hotelRating", hotel.getStars());
            startActivity(intent);
        }
    }

    /**
     * The three lists read in one pass.
     */
    private static class Lists {
        List<Checkin> checkins;
        List<Event> events;
        List<HotelHistoryItem> hotels;
    }

    /**
     * One list row: which tab's item it is, its index in that tab's list and its date in seconds.
     */
    private static class Row {
        final int type;
        final int index;
        final long date;

        Row(int type, int index, long date) {
            this.type = type;
            this.index = index;
            this.date = date;
        }
    }

    /**
     * Hands each row to the adapter of its type; one view type per adapter, so recycled rows
     * always come from the same adapter.
     */
    private class AllAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            Row row = rows.get(position);
            // getItem and getItemId both answer with the per-type adapter's item at the row's own
            // index.
            return typeAdapter(row.type).getItem(row.index);
        }

        @Override
        public long getItemId(int position) {
            Row row = rows.get(position);
            return typeAdapter(row.type).getItemId(row.index);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            // Because getItemViewType is the row type, convertView was made by the same adapter
            // that now reuses it.
            return typeAdapter(row.type).getView(row.index, convertView, parent);
        }

        private BaseAdapter typeAdapter(int type) {
            switch (type) {
                case TYPE_TRANSPORT:
                    return transportAdapter;
                case TYPE_EVENT:
                    return eventsAdapter;
                // Any type other than 0 or 1 falls to the hotels adapter.
                default:
                    return hotelsAdapter;
            }
        }
    }
}
