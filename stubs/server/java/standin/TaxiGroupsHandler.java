/*
 * Adds group-ride routes on top of the parent's ride handling. Each route first checks sign-in
 * through the store, then looks the ride up in the shared rides map and edits its JSON in place.
 * It answers with the parent's json view of the ride, or with an error from taxiError. All ride
 * handlers synchronize on this one object, so joins, cancels and ratings on the same map never
 * interleave. The positions function must be assigned before a user/geo request is served, because
 * position applies it directly.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.function.Function;

/**
 * Stand-in for the group rides of the taxi server (R.string.taxi_server_url + /v3/taxi/...), on
 * TaxiHandler's rides: their passengers (each with a pickup address, a phone, a comment and the
 * ratings the fellow passengers gave), joining and leaving a ride, the car the owner names, a
 * user's ride history and the ride's online status; the position each user last sent (GET /v3/user/geo/,
 * read from ScansAndPositionsHandler, which takes the POST);
 * and the route between two points that the Google Directions API would give (one straight step).
 * Errors answer {"error": {"comment", "message"}} with the taxi API's codes: 400 no phone, 403
 * already in the ride, 404 no such ride.
 */
final class TaxiGroupsHandler extends TaxiHandler {

    /** A user's position, as ScansAndPositionsHandler keeps it from what user/geo/ was posted; or null. */
    Function<String, JsonObject> positions;

    TaxiGroupsHandler(Store store) throws IOException {
        super(store);
    }

    void register(BackendServer server) {
        super.register(server);
        server.on("POST", BASE + "taxi/join", this::join);
        server.on("POST", BASE + "taxi/cancel", this::cancel);
        server.on("GET", BASE + "taxi/all_my_history", this::history);
        server.on("POST", BASE + "taxi/ride_info", this::rideInfo);
        server.on("GET", BASE + "taxi/my_online_info/*", this::onlineInfo);
        server.on("GET", BASE + "user/geo", this::position);
        server.on("POST", "https://maps.googleapis.com/maps/api/directions/json", this::directions);
        // linking an Uber account, which group rides can be ordered through
        try {
            new UberHandler(store).register(server);
        } catch (IOException e) {
            throw new IllegalStateException("Uber stand-in: " + e, e);
        }
    }

    private JsonObject ride(BackendServer.Call call, String id) throws IOException {
        JsonObject ride = id == null ? null : ride(id);
        if (ride == null) {
            taxiError(call, 404, "No ride with id " + id);
        }
        return ride;
    }

    private static JsonObject passenger(JsonObject ride, String userId) {
        for (JsonElement e : ride.getAsJsonArray("passengers")) {
            if (userId.equals(Store.text(e.getAsJsonObject(), "user_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** {id, phone_number, from_address, comment}: the caller rides along, picked up there. */
    synchronized void join(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject ride = ride(call, Store.text(body, "id"));
        if (ride == null) {
            return;
        }
        String phone = Store.text(body, "phone_number");
        if (phone == null || phone.trim().isEmpty()) {
            taxiError(call, 400, "A phone number is needed to join a ride");
            return;
        }
        if (ride.get("status").getAsInt() != 1) {
            taxiError(call, 404, "The ride is no longer open");
            return;
        }
        if (passenger(ride, user.id) != null) {
            taxiError(call, 403, "You are already in this ride");
            return;
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_id", user.id);
        p.addProperty("from_address", Store.text(body, "from_address"));
        p.addProperty("phone_number", phone);
        String comment = Store.text(body, "comment");
        p.addProperty("comment", comment == null ? "" : comment);
        ride.getAsJsonArray("passengers").add(p);
        call.send(200, json(ride));
    }

    /** {id}: the owner cancels the ride (status 0); a passenger leaves it. */
    private synchronized void cancel(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject ride = ride(call, Store.text(call.body(), "id"));
        if (ride == null) {
            return;
        }
        if (user.id.equals(Store.text(ride, "owner_id"))) {
            ride.addProperty("status", 0);
        } else {
            JsonObject p = passenger(ride, user.id);
            if (p == null) {
                taxiError(call, 404, "You are not in this ride");
                return;
            }
            ride.getAsJsonArray("passengers").remove(p);
        }
        call.send(200, json(ride));
    }

    /** Every ride the caller owns or rides in, newest first. */
    private synchronized void history(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonArray riders = new JsonArray();
        for (JsonObject ride : rides.values()) {
            if (passenger(ride, user.id) != null || user.id.equals(Store.text(ride, "owner_id"))) {
                riders.add(json(ride));
            }
        }
        if (riders.size() == 0) {
            taxiError(call, 404, "No rides");
            return;
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = riders.size() - 1; i >= 0; i--) {
            newestFirst.add(riders.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", newestFirst.size());
        out.addProperty("limit", newestFirst.size());
        out.addProperty("offset", 0);
        out.add("riders", newestFirst);
        call.send(200, out);
    }

    /**
     * Two bodies on one URL: {ride_id, like (1 or -1), user_rate_id} rates a fellow passenger of a
     * ride the caller was in (once per rater and passenger); {ride_id, taxi_service_name,
     * car_identifier} is the owner naming the taxi and the car.
     */
    private synchronized void rideInfo(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject ride = ride(call, Store.text(body, "ride_id"));
        if (ride == null) {
            return;
        }
        boolean member = passenger(ride, user.id) != null || user.id.equals(Store.text(ride, "owner_id"));
        if (body.has("like")) {
            JsonObject rated = passenger(ride, Store.text(body, "user_rate_id"));
            if (!member || rated == null || user.id.equals(Store.text(rated, "user_id"))) {
                taxiError(call, 404, "No such fellow passenger in this ride");
                return;
            }
            JsonArray raters = rated.has("rated_by") ? rated.getAsJsonArray("rated_by") : new JsonArray();
            for (JsonElement r : raters) {
                if (user.id.equals(r.getAsString())) {
                    taxiError(call, 403, "You have rated this passenger already");
                    return;
                }
            }
            raters.add(user.id);
            rated.add("rated_by", raters);
            String key = body.get("like").getAsInt() > 0 ? "rank_plus" : "rank_minus";
            rated.addProperty(key, (rated.has(key) ? rated.get(key).getAsInt() : 0) + 1);
            JsonObject out = new JsonObject();
            out.addProperty("rank_plus", rated.has("rank_plus") ? rated.get("rank_plus").getAsInt() : 0);
            out.addProperty("rank_minus", rated.has("rank_minus") ? rated.get("rank_minus").getAsInt() : 0);
            call.send(200, out);
            return;
        }
        if (!user.id.equals(Store.text(ride, "owner_id"))) {
            taxiError(call, 403, "Only the ride's owner names the car");
            return;
        }
        for (String key : new String[]{"taxi_service_name", "car_identifier"}) {
            if (body.has(key)) {
                ride.addProperty(key, Store.text(body, key));
            }
        }
        call.send(200, json(ride));
    }

    /** {ride: {status, car_identifier}} of a ride the caller is in. */
    private synchronized void onlineInfo(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject ride = ride(call, call.param(0));
        if (ride == null) {
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", Store.text(ride, "status"));
        info.addProperty("car_identifier", Store.text(ride, "car_identifier"));
        JsonObject out = new JsonObject();
        out.add("ride", info);
        call.send(200, out);
    }

    /** {show_location (1 or 0), ride_id}: whether the caller's fellow passengers see where they are. */
    synchronized void showLocation(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject ride = ride(call, Store.text(call.body(), "ride_id"));
        if (ride == null) {
            return;
        }
        JsonObject p = passenger(ride, user.id);
        if (p == null) {
            taxiError(call, 404, "You are not in this ride");
            return;
        }
        p.addProperty("show_location", call.body().get("show_location").getAsInt());
        call.send(200, p);
    }

    /** The last two positions the user (?user_id=) sent. */
    private synchronized void position(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject pos = positions.apply(call.query("user_id"));
        if (pos == null) {
            taxiError(call, 404, "No position of user " + call.query("user_id"));
            return;
        }
        call.send(200, pos);
    }

    /** ?origin=lat,lng&destination=lat,lng: one route of one leg, one straight step. */
    private void directions(BackendServer.Call call) throws IOException {
        String origin = call.query("origin");
        String destination = call.query("destination");
        if (origin == null || destination == null) {
            JsonObject out = new JsonObject();
            out.add("routes", new JsonArray());
            out.addProperty("status", "INVALID_REQUEST");
            call.send(200, out);
            return;
        }
        // Unlike the Google Directions API, which follows the roads and gives every leg and step
        // its distance, duration and polyline, this always answers exactly one route. That route
        // has one leg holding a single step straight from origin to destination, and carries
        // nothing but the start and end locations.
        JsonObject step = new JsonObject();
        step.add("start_location", point(origin));
        step.add("end_location", point(destination));
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        leg.add("start_location", point(origin));
        leg.add("end_location", point(destination));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject out = new JsonObject();
        out.add("routes", routes);
        out.addProperty("status", "OK");
        call.send(200, out);
    }

    private static JsonObject point(String latLng) throws IOException {
        // Only a "lat,lng" pair is read here. The Directions API also accepts an address or a
        // place id as origin or destination, but here such text makes parseDouble throw instead of
        // being geocoded.
        String[] parts = URLDecoder.decode(latLng, "UTF-8").split(",");
        JsonObject p = new JsonObject();
        p.addProperty("lat", Double.parseDouble(parts[0].trim()));
        p.addProperty("lng", Double.parseDouble(parts[1].trim()));
        return p;
    }
}
