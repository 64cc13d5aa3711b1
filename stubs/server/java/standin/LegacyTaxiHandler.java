/*
 * Keeps the seeded districts and shared-taxi groups in memory and answers the legacy taxi calls
 * from them. New order numbers follow the highest seeded one, starting from at least 3100, so a
 * seeded 3120 makes the next new one 3121. create and join first look at the body and pass a call
 * without district_id or order_number to the handlers given at construction. A group's free places
 * are can_pickup minus its members; the owner counts as a rider but not as a member. The methods
 * that read or change orders are synchronized on this handler, and districts is only filled in the
 * constructor.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Stands in for the legacy shared taxi from the station (activities.taxi.*, through
 * web.Requestable): the districts of a city, the groups going from a city's station to its
 * districts (the owner's order with the places they can take, and who joined), creating, joining,
 * leaving and deleting a group. Seed: "legacy_taxi" {districts: {city: [{id, name}]}, orders:
 * [{order_number, owner_id, city, from, district_id, phone_number, can_pickup, comment,
 * members: [{user_id, phone_number, comment}]}]}.
 *
 * POST taxi/order/ and taxi/join/ share their paths with the taxi server's own (TaxiHandler,
 * TaxiGroupsHandler): a body of the legacy form (district_id; order_number) is answered here,
 * any other goes on to theirs.
 */
final class LegacyTaxiHandler {

    private final Store store;
    private final BackendServer.Handler otherOrders;
    private final BackendServer.Handler otherJoins;
    /** City name (lower case) → district id → name. */
    private final Map<String, Map<String, String>> districts = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private int lastOrderNumber = 3100;

    LegacyTaxiHandler(Store store, BackendServer.Handler otherOrders, BackendServer.Handler otherJoins) {
        this.store = store;
        this.otherOrders = otherOrders;
        this.otherJoins = otherJoins;
        JsonObject seed = store.seedObject("legacy_taxi");
        if (seed.has("districts")) {
            for (Map.Entry<String, JsonElement> city : seed.getAsJsonObject("districts").entrySet()) {
                Map<String, String> names = new LinkedHashMap<>();
                for (JsonElement d : city.getValue().getAsJsonArray()) {
                    names.put(Store.text(d.getAsJsonObject(), "id"), Store.text(d.getAsJsonObject(), "name"));
                }
                districts.put(city.getKey().trim().toLowerCase(), names);
            }
        }
        if (seed.has("orders")) {
            for (JsonElement e : seed.getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject().deepCopy();
                if (!order.has("members")) {
                    order.add("members", new JsonArray());
                }
                order.addProperty("to", district(Store.text(order, "city"), Store.text(order, "district_id")));
                lastOrderNumber = Math.max(lastOrderNumber, order.get("order_number").getAsInt());
                orders.add(order);
            }
        }
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.DISCTRICTS, this::districts);
        server.on("POST", RestUrls.TAXI_ALL_ORDERS, this::groups);
        server.on("POST", RestUrls.TAXI_ORDER, this::create);
        server.on("DELETE", RestUrls.DELETE_TAXI_ORDER + "*", this::delete);
        server.on("POST", RestUrls.JOIN_TO_TAXI, this::join);
        server.on("DELETE", RestUrls.CANCEL_TAXI_JOIN + "*", this::leave);
        server.on("GET", RestUrls.TAXI_COMPANIONS + "*", this::companions);
    }

    /** {city} → {district id: name} of that city (none for a city the seed does not know). */
    private void districts(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject answer = new JsonObject();
        String city = Store.text(call.body(), "city");
        Map<String, String> names = city == null ? null : districts.get(city.trim().toLowerCase());
        if (names != null) {
            names.forEach(answer::addProperty);
        }
        call.send(200, answer);
    }

    /**
     * {city} → the groups from that city's station, by district: [{from, district_name, orders:
     * [{order_number, comment, free_places, people: [{user_id, name, avatar}]}]}].
     */
    private synchronized void groups(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        String city = Store.text(call.body(), "city");
        Map<String, JsonObject> byDistrict = new LinkedHashMap<>();
        for (JsonObject order : orders) {
            if (city == null || !city.trim().equalsIgnoreCase(Store.text(order, "city"))) {
                continue;
            }
            String to = Store.text(order, "to");
            JsonObject group = byDistrict.get(to);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("from", Store.text(order, "city"));
                group.addProperty("district_name", to);
                group.add("orders", new JsonArray());
                byDistrict.put(to, group);
            }
            JsonObject item = new JsonObject();
            item.addProperty("order_number", order.get("order_number").getAsInt());
            item.addProperty("comment", Store.text(order, "comment") == null ? "" : Store.text(order, "comment"));
            item.addProperty("free_places", freePlaces(order));
            JsonArray people = new JsonArray();
            for (String id : riders(order)) {
                JsonObject person = person(id);
                if (person != null) {
                    people.add(person);
                }
            }
            item.add("people", people);
            group.getAsJsonArray("orders").add(item);
        }
        JsonArray answer = new JsonArray();
        byDistrict.values().forEach(answer::add);
        call.send(200, answer);
    }

    /**
     * {city (the arrival station), from (the train's departure), district_id ("-": the user's
     * own, named in "to"), to, phone_number, can_pickup, comment} → {order_number}.
     */
    private synchronized void create(BackendServer.Call call) throws IOException {
        JsonObject body = call.body();
        if (!body.has("district_id")) {
            otherOrders.handle(call);
            return;
        }
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        String city = Store.text(body, "city");
        String districtId = Store.text(body, "district_id");
        String to = "-".equals(districtId) ? Store.text(body, "to") : district(city, districtId);
        String phone = Store.text(body, "phone_number");
        if (city == null || to == null || to.trim().isEmpty() || phone == null || phone.trim().isEmpty()) {
            call.error(400, "city, district and phone_number are needed");
            return;
        }
        int places;
        try {
            places = Integer.parseInt(Store.text(body, "can_pickup").trim());
        } catch (RuntimeException e) {
            call.error(400, "can_pickup is a number");
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_number", ++lastOrderNumber);
        order.addProperty("owner_id", user.id);
        order.addProperty("city", city);
        order.addProperty("from", Store.text(body, "from"));
        order.addProperty("district_id", districtId);
        order.addProperty("to", to);
        order.addProperty("phone_number", phone);
        order.addProperty("can_pickup", places);
        order.addProperty("comment", Store.text(body, "comment"));
        order.add("members", new JsonArray());
        orders.add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_number", lastOrderNumber);
        call.send(200, answer);
    }

    /** DELETE taxi/order/{number}/: the owner takes the group down. */
    private synchronized void delete(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        JsonObject order = user == null ? null : order(call, call.param(0));
        if (order == null) {
            return;
        }
        if (!user.id.equals(Store.text(order, "owner_id"))) {
            call.error(403, "Not your group");
            return;
        }
        orders.remove(order);
        call.send(200, new JsonObject());
    }

    /** {order_number, phone_number, comment}: the user joins a group that has a free place. */
    private synchronized void join(BackendServer.Call call) throws IOException {
        JsonObject body = call.body();
        if (!body.has("order_number")) {
            otherJoins.handle(call);
            return;
        }
        Store.User user = store.signedIn(call);
        JsonObject order = user == null ? null : order(call, Store.text(body, "order_number"));
        if (order == null) {
            return;
        }
        if (riders(order).contains(user.id)) {
            call.error(400, "Already in this group");
            return;
        }
        if (freePlaces(order) <= 0) {
            call.error(400, "No free places");
            return;
        }
        JsonObject member = new JsonObject();
        member.addProperty("user_id", user.id);
        member.addProperty("phone_number", Store.text(body, "phone_number"));
        member.addProperty("comment", Store.text(body, "comment"));
        order.getAsJsonArray("members").add(member);
        JsonObject answer = new JsonObject();
        answer.addProperty("order_number", order.get("order_number").getAsInt());
        answer.addProperty("free_places", freePlaces(order));
        call.send(200, answer);
    }

    /** DELETE taxi/join/{number}/: the user leaves the group. */
    private synchronized void leave(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        JsonObject order = user == null ? null : order(call, call.param(0));
        if (order == null) {
            return;
        }
        JsonArray members = order.getAsJsonArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (user.id.equals(Store.text(members.get(i).getAsJsonObject(), "user_id"))) {
                members.remove(i);
                call.send(200, new JsonObject());
                return;
            }
        }
        call.error(404, "Not in this group");
    }

    /**
     * GET taxi/companions/{number}/ → who joined, then the owner: [{user_id, name (first name),
     * avatar (under the media address), phone_number, comment, owner (1 or 0)}]; none for a group
     * that is gone.
     */
    private synchronized void companions(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonObject order : orders) {
            if (String.valueOf(order.get("order_number").getAsInt()).equals(call.param(0))) {
                for (JsonElement m : order.getAsJsonArray("members")) {
                    JsonObject member = m.getAsJsonObject();
                    answer.add(companion(Store.text(member, "user_id"), Store.text(member, "phone_number"),
                            Store.text(member, "comment"), false));
                }
                answer.add(companion(Store.text(order, "owner_id"), Store.text(order, "phone_number"),
                        Store.text(order, "comment"), true));
            }
        }
        call.send(200, answer);
    }

    private JsonObject companion(String userId, String phone, String comment, boolean owner) {
        JsonObject companion = person(userId);
        if (companion == null) {
            companion = new JsonObject();
            companion.addProperty("user_id", userId);
            companion.addProperty("name", "");
            companion.addProperty("avatar", "");
        }
        companion.addProperty("phone_number", phone == null ? "" : phone);
        companion.addProperty("comment", comment == null ? "" : comment);
        companion.addProperty("owner", owner ? 1 : 0);
        return companion;
    }

    /** {user_id, name, avatar}: the avatar's path under the media address the app prefixes. */
    private JsonObject person(String userId) {
        Store.User user = store.user(userId);
        if (user == null) {
            return null;
        }
        String avatar = Store.text(user.profile, "avatar_url");
        int media = avatar == null ? -1 : avatar.indexOf("/media/");
        JsonObject person = new JsonObject();
        person.addProperty("user_id", user.id);
        person.addProperty("name", Store.text(user.profile, "first_name"));
        person.addProperty("avatar", media < 0 ? "" : avatar.substring(media + "/media/".length()));
        return person;
    }

    private static List<String> riders(JsonObject order) {
        List<String> riders = new ArrayList<>();
        riders.add(Store.text(order, "owner_id"));
        for (JsonElement m : order.getAsJsonArray("members")) {
            riders.add(Store.text(m.getAsJsonObject(), "user_id"));
        }
        return riders;
    }

    private static int freePlaces(JsonObject order) {
        return order.get("can_pickup").getAsInt() - order.getAsJsonArray("members").size();
    }

    private String district(String city, String id) {
        Map<String, String> names = city == null ? null : districts.get(city.trim().toLowerCase());
        return names == null ? null : names.get(id);
    }

    private JsonObject order(BackendServer.Call call, String number) throws IOException {
        for (JsonObject order : orders) {
            if (String.valueOf(order.get("order_number").getAsInt()).equals(number == null ? null : number.trim())) {
                return order;
            }
        }
        call.error(404, "No group " + number);
        return null;
    }

}
