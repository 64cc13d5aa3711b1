/*
 * run works in a fixed order: an optional server refresh, then one builder per included kind
 * appends to a single list, the list is sorted by UserActivityItem's own ordering, and the today
 * index and the list are delivered unless the task was cancelled. Transport items come from the
 * CheckinDao and TicketDao tables, event items from the static plannedEvents snapshot that every
 * task shares, and trip items from TripProxy's history joined with both. Events and trips are
 * wrapped in Checkin objects so every item has the same shape for the list.
 */
package org.brirelia.useractivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.trip.TripItemType;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.event.trip.TripVO;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.tickets.Ticket;
import org.brirelia.tickets.db.TicketDao;
import org.brirelia.tickets.db.TicketVO;
import org.brirelia.train.CheckinDao;
import org.brirelia.utils.L;

/**
 * Builds the legacy activity list for one filter (the spinner positions of UserActivityScreen):
 * train check-ins with their tickets, tickets without a check-in, planned events and stored trips,
 * newest first. Without loadCashed the server's check-ins, tickets and planned events are fetched
 * and stored first; with it only what was stored before is read.
 * <p>
 * onTodayItemIndex is called before onResult with the index of the first item that has already
 * started, so a list can open at the closest upcoming item.
 */
public abstract class LoadActivitiesTask extends Task<List<UserActivityItem>> {

    /**
     * FILTER_ALL makes includes true for every kind; each of the other three selects exactly one
     * kind.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_TRANSPORT = 1;
    public static final int FILTER_EVENTS = 2;
    public static final int FILTER_TRIPS = 3;

    /**
     * Planned events of the last server answer. The legacy database has no events table, so this
     * is what a cached load reads.
     */
    private static volatile List<Event> plannedEvents = Collections.emptyList();

    /**
     * A value other than the four constants includes no kind and yields an empty list.
     */
    private final int filterType;
    private final boolean loadCashed;

    public LoadActivitiesTask(int filterType, boolean loadCashed) {
        this.filterType = filterType;
        this.loadCashed = loadCashed;
    }

    /**
     * Override to learn the index of the first item that has already started (the list size when
     * every item is still ahead).
     */
    protected void onTodayItemIndex(int itemIndex) {
    }

    @Override
    public void run() {
        // The refresh runs before the reads, so a non-cached load lists what it has just stored.
        if (!loadCashed) {
            refreshFromServer();
        }

        List<UserActivityItem> result = new ArrayList<UserActivityItem>();
        if (includes(FILTER_TRANSPORT)) {
            addTransport(result);
        }
        if (includes(FILTER_EVENTS)) {
            addEvents(result);
        }
        if (includes(FILTER_TRIPS)) {
            addTrips(result);
        }
        Collections.sort(result);

        // Cancellation is checked only once all the work is done; a cancelled task delivers
        // neither callback.
        if (isCancelled()) {
            return;
        }
        // The index is computed on the sorted list, so it points into exactly the list that
        // onResult receives.
        onTodayItemIndex(getTodayIndex(result));
        onResult(result);
    }

    private boolean includes(int filter) {
        // With filterType FILTER_EVENTS only includes(FILTER_EVENTS) is true; with FILTER_ALL
        // every call is true.
        return filterType == FILTER_ALL || filterType == filter;
    }

    /**
     * A failed request leaves the stored data as it is.
     */
    private void refreshFromServer() {
        if (includes(FILTER_TRANSPORT)) {
            // Only RuntimeException is caught. Check-ins and tickets share one try, so a failed
            // check-in request also skips the ticket request, while the event request below still
            // runs.
            try {
                List<Checkin> checkins = BaseApplication.poster.getCheckinList(UserPreferences.getToken());
                // A null answer stores nothing, and rows are only saved or updated one by one,
                // never deleted here, so check-ins missing from the answer stay stored.
                if (checkins != null) {
                    CheckinDao checkinDao = new CheckinDao();
                    for (Checkin checkin : checkins) {
                        checkinDao.saveOrUpdateSafe(checkin);
                    }
                }
                List<Ticket> tickets = BaseApplication.poster.getMyTicketsList();
                if (tickets != null) {
                    TicketDao ticketDao = new TicketDao();
                    for (Ticket ticket : tickets) {
                        ticketDao.saveOrUpdateSafe(ticket);
                    }
                }
            } catch (RuntimeException e) {
                L.e("transport not loaded: " + e);
            }
        }
        // Trips name their event, so the events are needed for them as well.
        if (includes(FILTER_EVENTS) || includes(FILTER_TRIPS)) {
            try {
                List<Event> events = BaseApplication.poster.getAllPlannedEvents();
                if (events != null) {
                    // The answer is copied and wrapped read-only, and the whole reference is
                    // replaced at once, so a task already iterating the old snapshot is not
                    // affected.
                    plannedEvents = Collections.unmodifiableList(new ArrayList<Event>(events));
                }
            } catch (RuntimeException e) {
                L.e("planned events not loaded: " + e);
            }
        }
    }

    /**
     * A check-in becomes a TRAIN item carrying the ticket of the same train and departure; a
     * ticket that matches no check-in becomes a TICKET item of its own.
     */
    private void addTransport(List<UserActivityItem> result) {
        List<Checkin> checkins = new CheckinDao().getAllSafe();
        // The tickets are copied into an ArrayList so matched ones can be removed from it;
        // whatever remains after the check-ins are processed is the unmatched tickets.
        List<TicketVO> tickets = new ArrayList<TicketVO>(new TicketDao().getAllSafe());

        for (Checkin checkin : checkins) {
            UserActivityItem item = new UserActivityItem();
            item.setActivityType(UserActivityItem.ACTIVITY_TYPE.TRAIN);
            item.setCheckin(checkin);
            TicketVO ticket = findTicket(checkin, tickets);
            if (ticket != null) {
                item.setTicket(ticket);
                // Each ticket pairs with at most one check-in; when several tickets match, the
                // first in list order is taken.
                tickets.remove(ticket);
            }
            result.add(item);
        }

        for (TicketVO ticket : tickets) {
            UserActivityItem item = new UserActivityItem();
            item.setActivityType(UserActivityItem.ACTIVITY_TYPE.TICKET);
            item.setTicket(ticket);
            result.add(item);
        }
    }

    /**
     * Both times are in milliseconds here.
     */
    private static TicketVO findTicket(Checkin checkin, List<TicketVO> tickets) {
        for (TicketVO ticket : tickets) {
            // Departures must be equal to the millisecond and train numbers equal after trimming,
            // ignoring case, so " 12a" matches "12A"; a null number on either side never matches.
            if (ticket.getDepartTime() == checkin.getDepartTime()
                    && sameText(ticket.getTrainNumber(), checkin.getTrainNumber())) {
                return ticket;
            }
        }
        return null;
    }

    private static boolean sameText(String first, String second) {
        return first != null && second != null && first.trim().equalsIgnoreCase(second.trim());
    }

    /**
     * Event items carry the event in a Checkin the way the list and its click handler read it:
     * id = event id, train number = name, depart station = place, arrive station = address,
     * target = logo URL, depart and arrive time = start and end (seconds, as the event has them).
     */
    private void addEvents(List<UserActivityItem> result) {
        // Before any successful refresh the snapshot is the empty list, so a cached load then has
        // no event items.
        for (Event event : plannedEvents) {
            Checkin checkin = new Checkin();
            checkin.setId(event.getEventId());
            checkin.setCheckinId(event.getEventId());
            checkin.setTrainNumber(event.getName());
            checkin.setDepartStation(event.getWhere());
            checkin.setArriveStation(event.getAddress());
            // Only the small logo goes into target; there is no fallback to the big one here.
            checkin.setTarget(event.getLogoSmallUrl());
            checkin.setDepartTime(event.getStartDate());
            checkin.setArriveTime(event.getEndDate());
            checkin.setFriendsCount(event.getFriendsCount());
            checkin.setTotalPeople(event.getTotalPeople());

            UserActivityItem item = new UserActivityItem();
            item.setActivityType(UserActivityItem.ACTIVITY_TYPE.EVENT);
            item.setCheckin(checkin);
            result.add(item);
        }
    }

    /**
     * One TRIP item per stored trip: its id (the check-in id of the item) is the trip's chain id,
     * which the profile screen opens; depart is the first train's departure, arrive the last
     * train's arrival, target and timestamp the event's name and start (milliseconds).
     */
    private void addTrips(List<UserActivityItem> result) {
        TripProxy tripProxy = (TripProxy) Model.instance().getProxy(TripProxy.NAME);
        // Without a registered TripProxy, no trip items are added.
        if (tripProxy == null) {
            return;
        }
        CheckinDao checkinDao = new CheckinDao();
        for (TripVO trip : tripProxy.getTripHistory()) {
            List<TripItemVO> tripItems = trip.getListTripItems();
            // Trips without a chain id or without items are skipped.
            if (trip.getChain() == null || trip.getChain().getId() == null
                    || tripItems == null || tripItems.isEmpty()) {
                continue;
            }

            Checkin tripCheckin = new Checkin();
            long chainId = trip.getChain().getId();
            tripCheckin.setId(chainId);
            tripCheckin.setCheckinId(chainId);

            List<Checkin> trains = new ArrayList<Checkin>();
            for (TripItemVO tripItem : tripItems) {
                if (tripItem.getType() == TripItemType.TRANSPORT) {
                    Checkin train = checkinDao.getCheckin(tripItem.getItemId());
                    // A train row with neither station is left out of the departure and arrival
                    // range.
                    if (train.getDepartStation() != null || train.getArriveStation() != null) {
                        trains.add(train);
                    }
                } else if (tripItem.getType() == TripItemType.EVENT) {
                    Event event = findEvent(tripItem.getItemId());
                    if (event != null) {
                        tripCheckin.setTarget(event.getName());
                        // The start is converted from seconds to milliseconds. When a trip has
                        // several event items, the last one found in the snapshot sets target and
                        // timestamp, and one missing from the snapshot leaves them unset.
                        tripCheckin.setTimestamp(event.getStartDate() * 1000L);
                    }
                }
            }
            if (!trains.isEmpty()) {
                Collections.sort(trains, new Comparator<Checkin>() {
                    @Override
                    public int compare(Checkin lhs, Checkin rhs) {
                        // Trains are sorted ascending by departure time, so first is the earliest
                        // departure and last the latest; the arrival is read from that
                        // latest-departing train.
                        return lhs.getDepartTime() < rhs.getDepartTime() ? -1
                                : (lhs.getDepartTime() == rhs.getDepartTime() ? 0 : 1);
                    }
                });
                Checkin first = trains.get(0);
                Checkin last = trains.get(trains.size() - 1);
                tripCheckin.setDepartStation(first.getDepartStation());
                // Train times are in milliseconds and trip times in seconds: 1,500,999 ms becomes
                // 1,500 s, with integer division dropping the rest.
                tripCheckin.setDepartTime(first.getDepartTime() / 1000L);
                tripCheckin.setArriveStation(last.getArriveStation());
                tripCheckin.setArriveTime(last.getArriveTime() / 1000L);
            }

            // The item is added even when no train was kept, carrying only the id and whatever the
            // event set.
            UserActivityItem item = new UserActivityItem();
            item.setActivityType(UserActivityItem.ACTIVITY_TYPE.TRIP);
            item.setCheckin(tripCheckin);
            result.add(item);
        }
    }

    /**
     * Linear search of the snapshot: the first event with that id wins, and null means the event
     * is not in the last server answer.
     */
    private static Event findEvent(long eventId) {
        for (Event event : plannedEvents) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        return null;
    }

    /**
     * The list is newest first, so the items that have started follow the ones still ahead.
     */
    private static int getTodayIndex(List<UserActivityItem> items) {
        long now = System.currentTimeMillis();
        // Example: starts one hour ahead, one minute ahead and one hour ago give index 2; three
        // items all ahead give 3; an empty list gives 0.
        for (int i = 0, size = items.size(); i < size; i++) {
            if (getStartDate(items.get(i)) <= now) {
                return i;
            }
        }
        return items.size();
    }

    /**
     * Milliseconds, taken the way UserActivityItem sorts: the check-in's departure (its timestamp
     * when it has none), else the ticket's departure.
     */
    private static long getStartDate(UserActivityItem item) {
        if (item.getCheckin() != null) {
            long start = item.getCheckin().getDepartTime();
            // A departure under 1000, such as 0, counts as unset, and the check-in's timestamp is
            // used instead.
            return start < 1000 ? item.getCheckin().getTimestamp() : start;
        }
        // An item with neither a check-in nor a ticket gives 0 and so counts as already started.
        return item.getTicket() != null ? item.getTicket().getDepartTime() : 0;
    }
}
