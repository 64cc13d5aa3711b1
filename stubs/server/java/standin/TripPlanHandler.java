/*
 * Keeps each trip plan's added items in memory, keyed by trip id, and builds answers by merging
 * them with what the store and the hotel, transport and taxi handlers hold at request time. The
 * constructor checks each seeded user in to the seeded event and stores a deep copy of the seeded
 * elements under the id that check-in returns. Update and remove first confirm that the caller
 * owns the trip id by scanning every event's check-ins, then edit the list under this handler's
 * lock. Update matches an item by type plus check-in id, while remove matches by check-in id
 * alone. Reading a plan lists the event first, then each non-taxi item with its held data, and
 * attaches each taxi to the element its parent fields point to. When two taxis share a parent and
 * a side, the later one in the list wins.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Trip plans of the stand-in backend. A user's trip plan for an event is their check-in to it:
 * its id is the check-in's id (what the check-in answers as trip_id), its first element the event
 * (type 1); the hotels (2), transport (3) and taxis (5) the user puts in it follow, as posted
 * (TripPlanRequest: checkin_id, type, is_before, parent_checkin_id, parent_type), each answered with
 * the user's hotel stay or train check-in of that id (a taxi with its ride's time and status), or
 * seeded under "trip_plans" ({user_id, event_id, elements}). A taxi (type 5) goes under its parent
 * element's "taxi" as "before" or "after".
 * <ul>
 * <li>POST TRIPPLAN_BY_EVENT_ID {user_id, event_id}: {trip_id, elements}; trip_id -1 and no
 * elements when the user is not checked in to the event.</li>
 * <li>POST TRIPPLAN_CREATE_TRIP {checkin_id: the event id, type 1}: puts the event into a trip
 * plan, which checks the user in to it; {trip_id}. Other items need a trip plan first.</li>
 * <li>POST TRIPPLAN_UPDATE_TRIP: adds the item to the trip plan, or moves it when it is there.</li>
 * <li>DELETE CHECKIN_DELETE: removes the item with that check-in id.</li>
 * </ul>
 */
final class TripPlanHandler {

    private final Store store;
    private final TransportHandler transport;
    private final HotelsHandler hotels;
    private final TaxiHandler taxis;
    /** trip id → the items after the event, each {checkin_id, type, ...} */
    private final Map<Long, List<JsonObject>> items = new LinkedHashMap<>();

    TripPlanHandler(Store store, TransportHandler transport, HotelsHandler hotels, TaxiHandler taxis) throws IOException {
        this.store = store;
        this.transport = transport;
        this.hotels = hotels;
        this.taxis = taxis;
        JsonArray seed = store.seedArray("trip_plans");
        if (seed.size() > 0) {
            for (JsonElement e : seed) {
                JsonObject plan = e.getAsJsonObject();
                Store.Event event = store.event(plan.get("event_id").getAsLong());
                Store.User user = store.user(Store.text(plan, "user_id"));
                long tripId = store.checkIn(event, user);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement item : plan.getAsJsonArray("elements")) {
                    list.add(item.getAsJsonObject().deepCopy());
                }
                items.put(tripId, list);
            }
        }
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.TRIPPLAN_BY_EVENT_ID, this::byEvent);
        server.on("POST", RestUrls.TRIPPLAN_CREATE_TRIP, this::create);
        server.on("POST", RestUrls.TRIPPLAN_UPDATE_TRIP, this::update);
        server.on("DELETE", RestUrls.CHECKIN_DELETE, this::remove);
    }

    private void byEvent(BackendServer.Call call) throws IOException {
        Store.User caller = store.signedIn(call);
        if (caller == null) {
            return;
        }
        JsonObject body = call.body();
        Store.User user = store.user(Store.text(body, "user_id"));
        Store.Event event = store.event(id(Store.text(body, "event_id")));
        if (user == null || event == null) {
            call.error(404, "No such user or event");
            return;
        }
        Long tripId;
        synchronized (store) {
            tripId = event.checkins.containsKey(user.id) ? event.checkinIds.get(user.id) : null;
        }
        JsonObject answer = new JsonObject();
        JsonArray elements = new JsonArray();
        answer.addProperty("trip_id", tripId == null ? -1 : tripId);
        if (tripId != null) {
            elements.add(withTaxis(eventElement(event, tripId), tripId));
            synchronized (this) {
                for (JsonObject item : items(tripId)) {
                    if (type(item) != 5) {
                        elements.add(withTaxis(held(item, user), tripId));
                    }
                }
            }
        }
        answer.add("elements", elements);
        call.send(200, answer);
    }

    private void create(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        if (type(body) != 1) {
            call.error(400, "A trip plan starts from its event (type 1)");
            return;
        }
        Store.Event event = store.event(id(Store.text(body, "checkin_id")));
        if (event == null) {
            call.error(404, "No event " + Store.text(body, "checkin_id"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trip_id", store.checkIn(event, user));
        call.send(200, answer);
    }

    private void update(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long tripId = id(call.param(0));
        JsonObject body = call.body();
        int type = type(body);
        long checkinId = id(Store.text(body, "checkin_id"));
        if (!owns(user, tripId)) {
            call.error(404, "No trip plan " + call.param(0));
            return;
        }
        if (type != 2 && type != 3 && type != 5 || checkinId <= 0) {
            call.error(400, "A trip plan item is a hotel (2), transport (3) or taxi (5) with its checkin_id");
            return;
        }
        synchronized (this) {
            List<JsonObject> list = items(tripId);
            JsonObject item = null;
            for (JsonObject existing : list) {
                if (type(existing) == type && id(Store.text(existing, "checkin_id")) == checkinId) {
                    item = existing;
                }
            }
            if (item == null) {
                item = new JsonObject();
                item.addProperty("checkin_id", checkinId);
                item.addProperty("type", type);
                list.add(item);
            }
            for (String key : new String[]{"is_before", "parent_checkin_id", "parent_type"}) {
                if (body.has(key)) {
                    item.add(key, body.get(key).deepCopy());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trip_id", tripId);
        call.send(200, answer);
    }

    private void remove(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long tripId = id(call.param(0));
        long checkinId = id(call.param(1));
        if (!owns(user, tripId)) {
            call.error(404, "No trip plan " + call.param(0));
            return;
        }
        boolean removed = false;
        synchronized (this) {
            for (Iterator<JsonObject> it = items(tripId).iterator(); it.hasNext(); ) {
                if (id(Store.text(it.next(), "checkin_id")) == checkinId) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (!removed) {
            call.error(404, "No item " + checkinId + " in trip plan " + tripId);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trip_id", tripId);
        call.send(200, answer);
    }

    /** The user's check-in whose id the trip plan has. */
    private boolean owns(Store.User user, long tripId) {
        synchronized (store) {
            for (Store.Event event : store.events()) {
                Long checkinId = event.checkinIds.get(user.id);
                if (event.checkins.containsKey(user.id) && checkinId != null && checkinId == tripId) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject eventElement(Store.Event event, long tripId) {
        JsonObject element = new JsonObject();
        synchronized (store) {
            element.addProperty("type", 1);
            element.addProperty("event_id", event.id);
            element.addProperty("checkin_id", tripId);
            element.addProperty("name", Store.text(event.data, "name"));
            element.addProperty("when", event.start());
            Store.City city = store.city(event.number("city_id"));
            element.addProperty("city", city == null ? null : city.name);
            element.addProperty("where", Store.text(event.data, "where"));
            element.addProperty("address", Store.text(event.data, "address"));
            element.addProperty("poster_small", Store.text(event.data, "poster_small"));
        }
        return element;
    }

    /** The item with what the server holds for it: the user's hotel stay or train check-in (a seeded item has its own). */
    private JsonObject held(JsonObject item, Store.User user) {
        long checkinId = id(Store.text(item, "checkin_id"));
        JsonObject held = type(item) == 2 ? hotels.tripHotel(user.id, checkinId)
                : LegacyTripsHandler.trainItem(transport.checkin(user.id, checkinId));
        JsonObject element = item.deepCopy();
        if (held != null) {
            for (Map.Entry<String, JsonElement> e : held.entrySet()) {
                element.add(e.getKey(), e.getValue());
            }
        }
        return element;
    }

    /** The element with its "taxi": the taxis whose parent it is, before and after it. */
    private JsonObject withTaxis(JsonObject element, long tripId) {
        JsonObject taxi = new JsonObject();
        synchronized (this) {
            for (JsonObject item : items(tripId)) {
                if (type(item) == 5 && id(Store.text(item, "parent_checkin_id")) == id(Store.text(element, "checkin_id"))
                        && id(Store.text(item, "parent_type")) == type(element)) {
                    JsonObject ride = new JsonObject();
                    ride.addProperty("checkin_id", id(Store.text(item, "checkin_id")));
                    synchronized (taxis) {
                        JsonObject held = taxis.ride(Store.text(item, "checkin_id"));
                        if (held != null) {
                            ride.add("time", held.get("time"));
                            ride.add("status", held.get("status"));
                        }
                    }
                    taxi.add(id(Store.text(item, "is_before")) == 1 ? "before" : "after", ride);
                }
            }
        }
        element.add("taxi", taxi);
        return element;
    }

    private List<JsonObject> items(long tripId) {
        List<JsonObject> list = items.get(tripId);
        if (list == null) {
            list = new ArrayList<>();
            items.put(tripId, list);
        }
        return list;
    }

    private static int type(JsonObject item) {
        return (int) id(Store.text(item, "type"));
    }

    private static long id(String text) {
        try {
            return text == null ? -1 : (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
