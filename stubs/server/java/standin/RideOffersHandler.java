package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.web.params.RestUrls;

/**
 * Ride offers of the stand-in backend: the offers users make (TripOfferCreateJSONRequest, the
 * owner's list, deletion) and the owner's confirm or reject of the seats others asked for in them.
 * Asking for seats has no screen in the app, so the requests come from the seed only. Seeded from
 * the seed's "ride_offers" key: time_zone, offers (owner_id, days_from_today, time, hours, …),
 * requests (request_id, trip_offer_id, user_id, seats, status).
 */
final class RideOffersHandler {

    private static final String[] KINDS = {"train", "plane", "bus", "car"};
    /** A request's status (TripOfferRequest.STATUS): 0 not decided yet, 1 confirmed. */
    private static final int ASKED = 0;
    private static final int CONFIRMED = 1;

    private final Store store;
    private final ZoneId zone;
    /** Ride offers the users made (TripOffer's keys), with the owner's user id under "owner_id". */
    private final List<JsonObject> offers = new ArrayList<>();
    /** Requests for seats: request_id, trip_offer_id, user_id, seats, status. */
    private final List<JsonObject> requests = new ArrayList<>();
    private long lastOfferId = 9000;

    RideOffersHandler(Store store) {
        this.store = store;
        JsonObject seed = store.seedObject("ride_offers");
        zone = ZoneId.of(seed.has("time_zone") ? seed.get("time_zone").getAsString() : "UTC");
        LocalDate today = LocalDate.now(zone);
        for (JsonElement e : array(seed, "offers")) {
            JsonObject given = e.getAsJsonObject();
            JsonObject offer = given.deepCopy();
            long start = today.plusDays(given.get("days_from_today").getAsLong())
                    .atTime(LocalTime.parse(Store.text(given, "time"))).atZone(zone).toEpochSecond();
            offer.remove("days_from_today");
            offer.remove("time");
            offer.remove("hours");
            offer.addProperty("start_date", start);
            offer.addProperty("end_date", start + given.get("hours").getAsLong() * 3600);
            offers.add(offer);
            lastOfferId = Math.max(lastOfferId, offer.get("trip_offer_id").getAsLong());
        }
        for (JsonElement e : array(seed, "requests")) {
            requests.add(e.getAsJsonObject().deepCopy());
        }
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.TRIP_OFFER, this::createOffer);
        server.on("POST", RestUrls.TRIP_OFFER_SEARCH, this::myOffers);
        server.on("DELETE", RestUrls.TRIP_OFFER + "*", this::deleteOffer);
        server.on("POST", RestUrls.TRIP_OFFER_REQUEST_CONFIRM, this::confirm);
        server.on("POST", RestUrls.TRIP_OFFER_REQUEST_REJECT, this::reject);
    }

    // ---------------------------------------------------------------- offers

    /**
     * TripOfferCreateJSONRequest: {city_from, city_to, start_date, end_date (epoch seconds), seats?,
     * price_per_seat?, car_model?, message, transport:{train, plane, bus, car}} → the stored offer
     * with its id and owner. Cities, a start in the future and a transport are required.
     */
    private void createOffer(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        long start;
        long end;
        try {
            start = Long.parseLong(Store.text(body, "start_date"));
            end = Long.parseLong(or(Store.text(body, "end_date"), String.valueOf(start)));
        } catch (RuntimeException e) {
            call.error(400, "start_date and end_date are epoch seconds");
            return;
        }
        JsonObject transport = body.has("transport") && body.get("transport").isJsonObject()
                ? body.getAsJsonObject("transport") : new JsonObject();
        boolean anyTransport = false;
        for (String kind : KINDS) {
            anyTransport |= transport.has(kind) && transport.get(kind).getAsBoolean();
        }
        if (or(Store.text(body, "city_from"), "").trim().isEmpty() || or(Store.text(body, "city_to"), "").trim().isEmpty()
                || start * 1000 < System.currentTimeMillis() || end < start || !anyTransport) {
            call.error(400, "An offer needs both cities, a start in the future, an end after it and a transport");
            return;
        }
        JsonObject offer = new JsonObject();
        synchronized (this) {
            offer.addProperty("trip_offer_id", ++lastOfferId);
            offer.addProperty("owner_id", user.id);
            for (String key : new String[]{"city_from", "city_to", "car_model", "message"}) {
                offer.addProperty(key, Store.text(body, key));
            }
            offer.addProperty("start_date", start);
            offer.addProperty("end_date", end);
            offer.add("seats", body.has("seats") ? body.get("seats") : null);
            offer.add("price_per_seat", body.has("price_per_seat") ? body.get("price_per_seat") : null);
            offer.add("transport", transport.deepCopy());
            offers.add(offer);
        }
        call.send(200, offerJson(offer, true));
    }

    /**
     * TripOfferMyJSONRequest: {user_id} → that user's offers, the latest start first; the owner
     * also gets the open and confirmed requests of each.
     */
    private void myOffers(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        String owner = Store.text(call.body(), "user_id");
        JsonArray answer = new JsonArray();
        synchronized (this) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject offer : offers) {
                if (Store.text(offer, "owner_id").equals(owner)) {
                    found.add(offer);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("start_date").getAsLong(), a.get("start_date").getAsLong()));
            for (JsonObject offer : found) {
                answer.add(offerJson(offer, viewer.id.equals(owner)));
            }
        }
        call.send(200, answer);
    }

    /** TripOfferDeleteJSONRequest: DELETE tripoffers/{id}, by its owner; its requests go with it. */
    private void deleteOffer(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        synchronized (this) {
            JsonObject offer = offer(call.param(0));
            if (offer == null) {
                call.error(404, "No offer " + call.param(0));
                return;
            }
            if (!Store.text(offer, "owner_id").equals(user.id)) {
                call.error(403, "Not your offer");
                return;
            }
            offers.remove(offer);
            requests.removeIf(r -> Store.text(r, "trip_offer_id").equals(Store.text(offer, "trip_offer_id")));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("trip_offer_id", Long.parseLong(call.param(0)));
        call.send(200, answer);
    }

    // ---------------------------------------------------------------- requests

    /** TripOfferRequestConfirmSONRequest: the offer's owner gives the seats asked, if still free. */
    private void confirm(BackendServer.Call call) throws IOException {
        decide(call, true);
    }

    /**
     * TripOfferRequestRejectSONRequest: the offer's owner takes back a yes; the request is not
     * decided again, as TripOfferDetailsFragment shows it (STATUS.NOT_CONCIDERED).
     */
    private void reject(BackendServer.Call call) throws IOException {
        decide(call, false);
    }

    private void decide(BackendServer.Call call, boolean yes) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject request = null;
        synchronized (this) {
            for (JsonObject r : requests) {
                if (Store.text(r, "request_id").equals(call.param(0))) {
                    request = r;
                }
            }
            if (request == null) {
                call.error(404, "No request " + call.param(0));
                return;
            }
            JsonObject offer = offer(Store.text(request, "trip_offer_id"));
            if (!Store.text(offer, "owner_id").equals(user.id)) {
                call.error(403, "Not your offer");
                return;
            }
            if (yes && request.get("status").getAsInt() == ASKED) {
                Integer free = freeSeats(offer);
                if (free != null && request.get("seats").getAsInt() > free) {
                    call.error(400, "Only " + free + " seats are free");
                    return;
                }
                request.addProperty("status", CONFIRMED);
            } else if (!yes) {
                request.addProperty("status", ASKED);
            }
        }
        call.send(200, requestJson(request));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject offer(String id) {
        for (JsonObject offer : offers) {
            if (Store.text(offer, "trip_offer_id").equals(id)) {
                return offer;
            }
        }
        return null;
    }

    /** The seats not yet confirmed to anyone; null when the owner gave no number. */
    private Integer freeSeats(JsonObject offer) {
        if (!offer.has("seats") || offer.get("seats").isJsonNull()) {
            return null;
        }
        int free = offer.get("seats").getAsInt();
        for (JsonObject r : requests) {
            if (Store.text(r, "trip_offer_id").equals(Store.text(offer, "trip_offer_id"))
                    && r.get("status").getAsInt() == CONFIRMED) {
                free -= r.get("seats").getAsInt();
            }
        }
        return free;
    }

    /**
     * The offer in TripOffer's keys, "seats" being the seats still free; its owner sees the open
     * and confirmed requests, others none.
     */
    private JsonObject offerJson(JsonObject offer, boolean forOwner) {
        JsonObject json = offer.deepCopy();
        json.remove("owner_id");
        Integer free = freeSeats(offer);
        json.add("seats", free == null ? null : new JsonPrimitive(free));
        json.add("owner", person(store.user(Store.text(offer, "owner_id"))));
        JsonArray asked = new JsonArray();
        if (forOwner) {
            for (JsonObject r : requests) {
                if (Store.text(r, "trip_offer_id").equals(Store.text(offer, "trip_offer_id"))) {
                    asked.add(requestJson(r));
                }
            }
        }
        json.add("requests", asked);
        return json;
    }

    private JsonObject requestJson(JsonObject request) {
        JsonObject json = new JsonObject();
        json.add("request_id", request.get("request_id"));
        json.add("status", request.get("status"));
        json.add("seats", request.get("seats"));
        json.add("user", person(store.user(Store.text(request, "user_id"))));
        return json;
    }

    private static JsonObject person(Store.User user) {
        JsonObject person = new JsonObject();
        person.addProperty("user_id", user.id);
        person.addProperty("first_name", Store.text(user.profile, "first_name"));
        person.addProperty("last_name", Store.text(user.profile, "last_name"));
        person.addProperty("avatar_url", Store.text(user.profile, "avatar_url"));
        person.addProperty("position", Store.text(user.profile, "position"));
        return person;
    }

    private static String or(String value, String otherwise) {
        return value == null || value.trim().isEmpty() ? otherwise : value;
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
