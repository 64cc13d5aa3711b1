/*
 * Keeps all taxi state in memory: cities and carriers are read once from the store's "taxi" seed,
 * and an empty seed leaves all three collections empty. Rides sit in an insertion-ordered map
 * keyed by id, and nextRideId continues past the largest seeded id, so seeded ids 1 and 7 make new
 * rides start at 8. Every route handler is synchronized on the handler, checks sign-in first and
 * reports failures through taxiError. Rides are stored as raw JSON and reshaped only by json,
 * which copies their fields and joins each passenger with that user's profile names and avatar. A
 * ride's city is never stored. cityOf finds it each time as the nearest seeded city within 50 km
 * of the pickup point, so carrier lookup and the city filter both depend on the pickup
 * coordinates. A fare is min_cost plus avg_cost times the great-circle distance in km, rounded to
 * whole units.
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

/**
 * Stand-in for the taxi server (R.string.taxi_server_url + /v3/taxi/...): the taxi services
 * (carriers) of each city with their fares, the rides the users set up (individual or group, for
 * an event or a train or for none) and their passengers. Seed key "taxi": cities (name and centre,
 * to tell a ride's city from its pickup point), carriers (id, name, city, fares; a carrier with
 * products prices each of them, as Uber does) and rides, which the group rides' routes
 * (TaxiGroupsHandler) share. Errors answer {"error": {"comment", "message"}} with the taxi API's
 * codes: 400 no phone, 403 the ride exists, 404 no such ride or no rides.
 */
class TaxiHandler {

    static final String BASE = "https://api2.eventhub.example/api/v3/";
    private static final double CITY_RANGE_KM = 50;

    final Store store;
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<JsonObject> carriers = new ArrayList<>();
    final Map<Long, JsonObject> rides = new LinkedHashMap<>();
    private long nextRideId = 1;

    TaxiHandler(Store store) throws IOException {
        this.store = store;
        JsonObject seed = store.seedObject("taxi");
        if (seed.size() == 0) {
            return;
        }
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            cities.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("carriers")) {
            carriers.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("rides")) {
            JsonObject ride = e.getAsJsonObject().deepCopy();
            long id = ride.get("id").getAsLong();
            rides.put(id, ride);
            nextRideId = Math.max(nextRideId, id + 1);
        }
    }

    void register(BackendServer server) {
        server.on("GET", BASE + "taxi/all", this::all);
        server.on("GET", BASE + "taxi/all_by_radius", this::allByRadius);
        server.on("GET", BASE + "taxi/get/*", this::get);
        server.on("POST", BASE + "taxi/order", this::order);
        server.on("GET", BASE + "taxi/carrier/allByCity", this::carriersOfCity);
        server.on("POST", BASE + "taxi/carrier/calculate", this::calculate);
    }

    /** Active rides by city (?city=), or of an event or train (?obj_id=[&before_obj=]). */
    private synchronized void all(BackendServer.Call call) throws IOException {
        if (store.signedIn(call, TaxiHandler::taxiError) == null) {
            return;
        }
        String city = call.query("city");
        String objId = call.query("obj_id");
        String before = call.query("before_obj");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ride : rides.values()) {
            if (!statusMatches(call, ride)) {
                continue;
            }
            if (city != null && !city.equalsIgnoreCase(cityOf(ride).get("name").getAsString())) {
                continue;
            }
            if (objId != null && !objId.equals(ride.get("obj_id").getAsString())) {
                continue;
            }
            if (objId != null && before != null && !before.equals(Store.text(ride, "before_obj"))) {
                continue;
            }
            found.add(ride);
        }
        sendRides(call, found);
    }

    /** Active rides whose pickup lies within radius km of lat,lng, or whose pickup is the address. */
    private synchronized void allByRadius(BackendServer.Call call) throws IOException {
        if (store.signedIn(call, TaxiHandler::taxiError) == null) {
            return;
        }
        double radius = call.query("radius") != null ? Double.parseDouble(call.query("radius")) : 2.0;
        String lat = call.query("lat");
        String lng = call.query("lng");
        String address = call.query("address");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ride : rides.values()) {
            if (!statusMatches(call, ride)) {
                continue;
            }
            if (lat != null && lng != null) {
                if (km(Double.parseDouble(lat), Double.parseDouble(lng),
                        ride.get("from_lat").getAsDouble(), ride.get("from_lng").getAsDouble()) <= radius) {
                    found.add(ride);
                }
            } else if (address != null && address.equalsIgnoreCase(Store.text(ride, "ride_from_address"))) {
                found.add(ride);
            }
        }
        sendRides(call, found);
    }

    private synchronized void get(BackendServer.Call call) throws IOException {
        if (store.signedIn(call, TaxiHandler::taxiError) == null) {
            return;
        }
        JsonObject ride = ride(call.param(0));
        if (ride == null) {
            taxiError(call, 404, "No such ride");
            return;
        }
        call.send(200, json(ride));
    }

    /**
     * A new ride of the signed-in user: a group ride, or an order placed with a carrier
     * (carrier_id, for Uber also uber_id), which waits for the carrier's car (status 3).
     */
    synchronized void order(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call, TaxiHandler::taxiError);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String phone = Store.text(body, "phone_number");
        if (phone == null || phone.trim().isEmpty()) {
            taxiError(call, 400, "Enter your phone number");
            return;
        }
        String from = Store.text(body, "ride_from_address");
        String to = Store.text(body, "ride_to_address");
        if (from == null || to == null || !body.has("from_lat") || !body.has("to_lat")) {
            taxiError(call, 400, "Enter the pickup and the destination");
            return;
        }
        long time = body.has("time") ? body.get("time").getAsLong() : 0;
        for (JsonObject ride : rides.values()) {
            if (user.id.equals(Store.text(ride, "owner_id")) && isActive(ride)
                    && ride.get("time").getAsLong() == time && from.equals(Store.text(ride, "ride_from_address"))) {
                taxiError(call, 403, "You already have this ride");
                return;
            }
        }
        JsonObject ride = new JsonObject();
        ride.addProperty("id", nextRideId++);
        ride.addProperty("owner_id", user.id);
        ride.addProperty("obj_id", body.has("obj_id") ? body.get("obj_id").getAsLong() : 0);
        ride.addProperty("obj_type", body.has("obj_type") ? body.get("obj_type").getAsInt() : 0);
        ride.addProperty("before_obj", body.has("before_obj") ? body.get("before_obj").getAsInt() : 0);
        ride.addProperty("ride_from_address", from);
        ride.addProperty("ride_to_address", to);
        for (String key : new String[]{"from_lat", "from_lng", "to_lat", "to_lng"}) {
            ride.addProperty(key, body.get(key).getAsDouble());
        }
        ride.addProperty("passenger_count", body.has("passenger_count") ? body.get("passenger_count").getAsInt() : 1);
        // an order placed with a carrier sends only the time (epoch s): its date and time of day in UTC
        java.time.ZonedDateTime at = java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneOffset.UTC);
        ride.addProperty("date_of_ride", Store.text(body, "date_of_ride") != null ? Store.text(body, "date_of_ride")
                : at.getYear() + "-" + at.getMonthValue() + "-" + at.getDayOfMonth());
        ride.addProperty("time_of_ride", Store.text(body, "time_of_ride") != null ? Store.text(body, "time_of_ride")
                : String.format("%02d:%02d:%02d", at.getHour(), at.getMinute(), at.getSecond()));
        ride.addProperty("time", time);
        ride.addProperty("car_identifier", "");
        JsonObject carrier = body.has("carrier_id") ? carrier(body.get("carrier_id").getAsInt(), ride) : null;
        if (body.has("carrier_id") && carrier == null) {
            taxiError(call, 404, "No such taxi service");
            return;
        }
        if (carrier != null) {
            ride.addProperty("taxi_service_name", carrier.get("name").getAsString());
            ride.addProperty("cost", fare(carrier, Store.text(body, "uber_id"), ride));
            ride.addProperty("status", 3);
        } else {
            ride.addProperty("taxi_service_name", "");
            ride.addProperty("cost", Store.text(body, "cost") != null ? Store.text(body, "cost") : "");
            ride.addProperty("status", 1);
        }
        JsonArray passengers = new JsonArray();
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", user.id);
        owner.addProperty("phone_number", phone);
        owner.addProperty("from_address", from);
        passengers.add(owner);
        ride.add("passengers", passengers);
        rides.put(ride.get("id").getAsLong(), ride);
        call.send(200, json(ride));
    }

    /** {"collection": [carrier]} of the city named by ?city= (any case); 404 for an unknown city. */
    private synchronized void carriersOfCity(BackendServer.Call call) throws IOException {
        if (store.signedIn(call, TaxiHandler::taxiError) == null) {
            return;
        }
        String city = call.query("city");
        JsonArray collection = new JsonArray();
        for (JsonObject carrier : carriers) {
            if (city != null && city.equalsIgnoreCase(carrier.get("city").getAsString())) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "name", "city_id", "cover", "android_url", "min_cost", "avg_cost", "phones"}) {
                    if (carrier.has(key)) {
                        item.add(key, carrier.get(key).deepCopy());
                    }
                }
                collection.add(item);
            }
        }
        if (collection.size() == 0) {
            taxiError(call, 404, "No taxi services in " + city);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("collection", collection);
        call.send(200, answer);
    }

    /**
     * The fare of the route with each asked carrier: {"carriers": [{id, price}]}, or for a carrier
     * with products {id, prices: [{name, uber_id, currency, price, distance}]}; min_cost plus
     * avg_cost per km of the straight-line distance.
     */
    private synchronized void calculate(BackendServer.Call call) throws IOException {
        if (store.signedIn(call, TaxiHandler::taxiError) == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject route = new JsonObject();
        for (String key : new String[]{"from_lat", "from_lng", "to_lat", "to_lng"}) {
            route.addProperty(key, body.has(key) ? body.get(key).getAsDouble() : 0);
        }
        JsonArray answer = new JsonArray();
        JsonArray ids = body.has("carrier_ids") ? body.getAsJsonArray("carrier_ids") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject carrier = carrier(id.getAsInt(), route);
            if (carrier == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id.getAsInt());
            if (carrier.has("products")) {
                JsonArray prices = new JsonArray();
                for (JsonElement p : carrier.getAsJsonArray("products")) {
                    JsonObject product = p.getAsJsonObject();
                    JsonObject price = new JsonObject();
                    price.addProperty("name", product.get("name").getAsString());
                    price.addProperty("uber_id", product.get("uber_id").getAsString());
                    price.addProperty("currency", 1);
                    price.addProperty("price", fare(carrier, product.get("uber_id").getAsString(), route));
                    price.addProperty("distance", String.format(java.util.Locale.US, "%.1f", distance(route)));
                    prices.add(price);
                }
                item.add("prices", prices);
            } else {
                item.addProperty("price", fare(carrier, null, route));
            }
            answer.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("carriers", answer);
        call.send(200, result);
    }

    /** The carrier of that id in the route's city (one service id stands in several cities). */
    private JsonObject carrier(int id, JsonObject route) {
        String city = cityOf(route).get("name").getAsString();
        for (JsonObject carrier : carriers) {
            if (carrier.get("id").getAsInt() == id && city.equalsIgnoreCase(carrier.get("city").getAsString())) {
                return carrier;
            }
        }
        return null;
    }

    /** The fare in whole units: the carrier's (or its product's) minimum plus its price per km. */
    private static String fare(JsonObject carrier, String productId, JsonObject route) {
        double min = carrier.has("min_cost") ? carrier.get("min_cost").getAsDouble() : 0;
        double perKm = carrier.has("avg_cost") ? carrier.get("avg_cost").getAsDouble() : 0;
        if (productId != null && carrier.has("products")) {
            for (JsonElement p : carrier.getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                if (productId.equals(product.get("uber_id").getAsString())) {
                    min = product.get("min_cost").getAsDouble();
                    perKm = product.get("avg_cost").getAsDouble();
                }
            }
        }
        return String.valueOf(Math.round(Math.max(min, min + perKm * distance(route))));
    }

    private static double distance(JsonObject route) {
        return km(route.get("from_lat").getAsDouble(), route.get("from_lng").getAsDouble(),
                route.get("to_lat").getAsDouble(), route.get("to_lng").getAsDouble());
    }

    JsonObject ride(String id) {
        try {
            return rides.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isActive(JsonObject ride) {
        int status = ride.get("status").getAsInt();
        return status == 1 || status == 3;
    }

    private static boolean statusMatches(BackendServer.Call call, JsonObject ride) {
        String status = call.query("status");
        return status == null || status.equals(ride.get("status").getAsString());
    }

    /** The seed city nearest to the pickup point (within 50 km): {id, name}; name "" for none. */
    private JsonObject cityOf(JsonObject ride) {
        JsonObject nearest = null;
        double nearestKm = CITY_RANGE_KM;
        for (JsonObject city : cities) {
            double d = km(ride.get("from_lat").getAsDouble(), ride.get("from_lng").getAsDouble(),
                    city.get("lat").getAsDouble(), city.get("lng").getAsDouble());
            if (d <= nearestKm) {
                nearest = city;
                nearestKm = d;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", nearest != null ? nearest.get("id").getAsLong() : 0);
        answer.addProperty("name", nearest != null ? nearest.get("name").getAsString() : "");
        return answer;
    }

    /** {count, limit, offset, riders}; no ride is a 404, as the taxi API answers. */
    private void sendRides(BackendServer.Call call, List<JsonObject> found) throws IOException {
        if (found.isEmpty()) {
            taxiError(call, 404, "No rides found");
            return;
        }
        JsonArray riders = new JsonArray();
        for (JsonObject ride : found) {
            riders.add(json(ride));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", found.size());
        answer.addProperty("limit", found.size());
        answer.addProperty("offset", 0);
        answer.add("riders", riders);
        call.send(200, answer);
    }

    /** A ride as TaxiRideDeserializer reads it, its passengers with their profiles' names. */
    JsonObject json(JsonObject ride) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "obj_id", "obj_type", "owner_id", "ride_from_address", "ride_to_address",
                "passenger_count", "cost", "date_of_ride", "time_of_ride", "time", "taxi_service_name",
                "car_identifier", "status"}) {
            answer.add(key, ride.get(key).deepCopy());
        }
        JsonObject coordinates = new JsonObject();
        for (String key : new String[]{"from_lat", "from_lng", "to_lat", "to_lng"}) {
            coordinates.add(key, ride.get(key).deepCopy());
        }
        answer.add("coordinates", coordinates);
        answer.add("city", cityOf(ride));
        JsonArray passengers = new JsonArray();
        for (JsonElement e : ride.getAsJsonArray("passengers")) {
            JsonObject seat = e.getAsJsonObject();
            Store.User user = store.user(seat.get("user_id").getAsString());
            JsonObject passenger = new JsonObject();
            passenger.addProperty("user_id", seat.get("user_id").getAsString());
            for (String key : new String[]{"rank_plus", "rank_minus", "show_location"}) {
                passenger.addProperty(key, seat.has(key) ? seat.get(key).getAsInt() : 0);
            }
            passenger.addProperty("from_address", Store.text(seat, "from_address"));
            passenger.addProperty("avatar", user != null ? Store.text(user.profile, "avatar_url") : "");
            passenger.addProperty("is_owner", seat.get("user_id").getAsString().equals(Store.text(ride, "owner_id")) ? 1 : 0);
            passenger.addProperty("first_name", user != null ? Store.text(user.profile, "first_name") : "");
            passenger.addProperty("last_name", user != null ? Store.text(user.profile, "last_name") : "");
            passenger.addProperty("phone_number", Store.text(seat, "phone_number"));
            passenger.addProperty("comment", Store.text(seat, "comment") != null ? Store.text(seat, "comment") : "");
            passengers.add(passenger);
        }
        answer.add("passengers", passengers);
        return answer;
    }

    static void taxiError(BackendServer.Call call, int status, String comment) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("comment", comment);
        error.addProperty("message", comment);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        call.send(status, answer);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
