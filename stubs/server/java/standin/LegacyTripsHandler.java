/*
 * Holds each user's trips in memory by trip id. POST and PUT first check that every item is an
 * event the store knows (type 1) or one of the poster's own check-ins (type 3), and keep only the
 * id and type of each. POST numbers trips from 601 on, while PUT stores the trip under the id in
 * the path and replaces any trip with that id. GET looks each item up again at listing time, so a
 * check-in that is gone by then gives a train item with only its type. Changes to the map are made
 * while holding a lock on this handler.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Stands in for the backend's trips of the legacy profile screen (RestUrls.Trip): a user's trip is
 * a chain of items, each an event (type 1, an event the store holds) or a train check-in of hers
 * (type 3, one TransportHandler holds). POST trips/ [{id, type}] makes a trip, PUT trips/{id}
 * puts the trip under the id the app gives (the app numbers its trips itself, so a trip it made
 * on the device is first put there), DELETE trips/{id} removes it; GET trips/user/{user id} lists
 * a user's trips with their items as the app reads them. No seed: trips are what the app posted.
 */
final class LegacyTripsHandler {

    private static final int EVENT = 1;
    private static final int TRANSPORT = 3;

    private final Store store;
    private final TransportHandler transport;
    /** Each user's trips by trip id, with the items as posted ({id, type}). */
    private final Map<String, Map<Long, JsonArray>> trips = new LinkedHashMap<>();
    private long lastTripId = 600;

    LegacyTripsHandler(Store store, TransportHandler transport) {
        this.store = store;
        this.transport = transport;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.Trip.TRIP, this::create);
        server.on("PUT", RestUrls.Trip.TRIP + "*", this::put);
        server.on("DELETE", RestUrls.Trip.DELETE_TRIP + "*", this::delete);
        server.on("GET", RestUrls.Trip.USER_TRIP + "*", this::userTrips);
    }

    private void create(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonArray items = items(call, user);
        if (items == null) {
            return;
        }
        long id;
        synchronized (this) {
            id = ++lastTripId;
            mine(user).put(id, items);
        }
        answer(call, id);
    }

    private void put(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long id;
        try {
            id = Long.parseLong(call.param(0));
        } catch (NumberFormatException e) {
            call.error(404, "No trip " + call.param(0));
            return;
        }
        JsonArray items = items(call, user);
        if (items == null) {
            return;
        }
        synchronized (this) {
            mine(user).put(id, items);
        }
        answer(call, id);
    }

    private void delete(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonArray removed;
        synchronized (this) {
            removed = mine(user).remove(parse(call.param(0)));
        }
        if (removed == null) {
            call.error(404, "No trip " + call.param(0));
            return;
        }
        answer(call, parse(call.param(0)));
    }

    /** getUserTripList: [{trip_id, items: [event {type, event_id, name, city, when, where, address, poster_small} | train {type, full_number, from, to, depart_time, arrive_time, depart_station, arrive_station}]}]. */
    private void userTrips(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        Store.User owner = store.user(call.param(0));
        if (owner == null) {
            call.error(404, "No user " + call.param(0));
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (Map.Entry<Long, JsonArray> trip : mine(owner).entrySet()) {
                JsonObject json = new JsonObject();
                json.addProperty("trip_id", trip.getKey());
                JsonArray items = new JsonArray();
                for (JsonElement e : trip.getValue()) {
                    JsonObject item = e.getAsJsonObject();
                    items.add(item.get("type").getAsInt() == EVENT
                            ? eventItem(store.event(item.get("id").getAsLong()))
                            : trainItem(transport.checkin(owner.id, item.get("id").getAsLong())));
                }
                json.add("items", items);
                answer.add(json);
            }
        }
        call.send(200, answer);
    }

    /** The posted items, each an event the store holds or one of the user's check-ins; else null (answered 400). */
    private JsonArray items(BackendServer.Call call, Store.User user) throws IOException {
        JsonElement body;
        try {
            body = JsonParser.parseString(call.rawBody());
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            call.error(400, "A trip is a list of items");
            return null;
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            int type = item.has("type") ? item.get("type").getAsInt() : 0;
            long id = item.has("id") ? item.get("id").getAsLong() : 0;
            boolean known = type == EVENT ? store.event(id) != null
                    : type == TRANSPORT && transport.checkin(user.id, id) != null;
            if (!known) {
                call.error(400, "Item " + id + " of type " + type + " is neither an event nor one of your train check-ins");
                return null;
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("id", id);
            kept.addProperty("type", type);
            items.add(kept);
        }
        return items;
    }

    private Map<Long, JsonArray> mine(Store.User user) {
        Map<Long, JsonArray> mine = trips.get(user.id);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            trips.put(user.id, mine);
        }
        return mine;
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void answer(BackendServer.Call call, long id) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("trip_id", id);
        call.send(200, answer);
    }

    private static JsonObject eventItem(Store.Event event) {
        JsonObject json = new JsonObject();
        json.addProperty("type", EVENT);
        json.addProperty("event_id", event.id);
        json.addProperty("name", Store.text(event.data, "name"));
        json.addProperty("when", event.start());
        for (String key : new String[]{"where", "address", "poster_small"}) {
            json.addProperty(key, Store.text(event.data, key));
        }
        return json;
    }

    static JsonObject trainItem(TransportHandler.TrainCheckin checkin) {
        JsonObject json = new JsonObject();
        json.addProperty("type", TRANSPORT);
        if (checkin != null) {
            json.addProperty("full_number", checkin.fullNumber);
            json.addProperty("from", checkin.trainDepartStation);
            json.addProperty("to", checkin.trainArriveStation);
            json.addProperty("depart_time", checkin.departTime);
            json.addProperty("arrive_time", checkin.arriveTime);
            json.addProperty("depart_station", checkin.departStation);
            json.addProperty("arrive_station", checkin.arriveStation);
        }
        return json;
    }
}
