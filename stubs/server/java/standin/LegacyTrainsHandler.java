/*
 * Answers the legacy train calls from TransportHandler's timetable and people lists and holds no
 * state of its own. Each call reads the date as yyyy-MM-dd and answers 400 when it is not one.
 * Lists are cut by page, where offset defaults to 0 and limit to the whole list; five people with
 * offset 2 and limit 2 give the third and fourth. Check-ins are read while holding a lock on the
 * TransportHandler. Seats are listed only while the run's depart time, in seconds, is later than
 * now.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.brirelia.web.params.RestUrls;

/**
 * Stands in for the legacy train endpoints of the tabbed home's train screens
 * (activities.train.SearchActivity and InfoActivity, through web.Requestable): one run of a train
 * with the viewer's check-in, the people of a run, the people going between two cities on a day,
 * and a run's free seats. No state of its own: it answers from TransportHandler's timetable and
 * check-ins (the search itself and the check-in are TransportHandler's).
 */
final class LegacyTrainsHandler {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Store store;
    private final TransportHandler transport;

    LegacyTrainsHandler(Store store, TransportHandler transport) {
        this.store = store;
        this.transport = transport;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.TRAIN_INFO, this::trainInfo);
        server.on("POST", RestUrls.TRAIN_INFO_USERS, this::trainUsers);
        server.on("POST", RestUrls.TRAIN_SEARCH_USERS, this::searchUsers);
        server.on("POST", RestUrls.TRAIN_SEARCH_SEATS, this::seats);
    }

    /**
     * {full_number, date, depart_station?, arrive_station?} → the run that day: {full_number,
     * checkin_id (the viewer's, or null), from, to, depart_station, arrive_station, depart_time,
     * arrive_time (epoch s), friends_count, total_people}; {full_number: null} when the train is
     * not in the timetable.
     */
    private void trainInfo(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject train = train(body);
        LocalDate day = day(call, body);
        if (day == null) {
            return;
        }
        JsonObject answer = new JsonObject();
        if (train == null) {
            answer.add("full_number", null);
            call.send(200, answer);
            return;
        }
        long depart = transport.departTime(train, day);
        JsonArray people = transport.people(Store.text(train, "full_number"), depart);
        int friends = 0;
        for (JsonElement p : people) {
            if (viewer.friends.contains(Store.text(p.getAsJsonObject(), "user_id"))) {
                friends++;
            }
        }
        answer.addProperty("full_number", Store.text(train, "full_number"));
        answer.add("checkin_id", null);
        synchronized (transport) {
            for (TransportHandler.TrainCheckin checkin : transport.checkins) {
                if (checkin.user.equals(viewer.id) && checkin.fullNumber.equals(Store.text(train, "full_number"))
                        && checkin.departTime == depart) {
                    answer.addProperty("checkin_id", checkin.id);
                }
            }
        }
        answer.addProperty("from", Store.text(train, "city_from"));
        answer.addProperty("to", Store.text(train, "city_to"));
        answer.addProperty("depart_station", or(Store.text(body, "depart_station"), Store.text(train, "city_from")));
        answer.addProperty("arrive_station", or(Store.text(body, "arrive_station"), Store.text(train, "city_to")));
        answer.addProperty("depart_time", depart);
        answer.addProperty("arrive_time", depart + train.get("minutes").getAsLong() * 60);
        answer.addProperty("friends_count", friends);
        answer.addProperty("total_people", people.size());
        call.send(200, answer);
    }

    /** {full_number, date, limit, offset} → the people checked in to that day's run. */
    private void trainUsers(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject train = train(body);
        LocalDate day = day(call, body);
        if (day == null) {
            return;
        }
        JsonArray people = train == null ? new JsonArray()
                : transport.people(Store.text(train, "full_number"), transport.departTime(train, day));
        call.send(200, page(people, body));
    }

    /**
     * {date, city_from, city_to, limit, offset} → the other users checked in to that day's runs
     * between the two cities (by name), each with friend (1 or 0) and their check-in.
     */
    private void searchUsers(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonObject body = call.body();
        LocalDate day = day(call, body);
        if (day == null) {
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : transport.trains) {
            JsonObject train = e.getAsJsonObject();
            if (same(Store.text(body, "city_from"), Store.text(train, "city_from"))
                    && same(Store.text(body, "city_to"), Store.text(train, "city_to"))) {
                for (JsonElement p : transport.people(Store.text(train, "full_number"), transport.departTime(train, day))) {
                    JsonObject person = p.getAsJsonObject();
                    String id = Store.text(person, "user_id");
                    if (!viewer.id.equals(id)) {
                        person.addProperty("friend", viewer.friends.contains(id) ? 1 : 0);
                        found.add(person);
                    }
                }
            }
        }
        call.send(200, page(found, body));
    }

    /**
     * {full_number, date, city_from, city_to, limit, offset} → the run's free seats, one entry a
     * class that has any: [{class, subclass, seats}]; none for a run that has left.
     */
    private void seats(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject train = train(body);
        LocalDate day = day(call, body);
        if (day == null) {
            return;
        }
        JsonArray free = new JsonArray();
        if (train != null && train.has("free_tickets")
                && transport.departTime(train, day) * 1000 > System.currentTimeMillis()) {
            for (JsonElement e : train.getAsJsonArray("free_tickets")) {
                if (e.getAsJsonObject().get("seats").getAsInt() > 0) {
                    free.add(e.deepCopy());
                }
            }
        }
        call.send(200, page(free, body));
    }

    private JsonObject train(JsonObject body) {
        String number = Store.text(body, "full_number");
        return number == null ? null : transport.train(number);
    }

    /** The body's date (yyyy-MM-dd); answers 400 and gives null when it is not one. */
    private static LocalDate day(BackendServer.Call call, JsonObject body) throws IOException {
        try {
            return LocalDate.parse(Store.text(body, "date"), DAY);
        } catch (RuntimeException e) {
            call.error(400, "date is yyyy-MM-dd");
            return null;
        }
    }

    /** The part of a list the body's offset and limit ask for. */
    private static JsonArray page(JsonArray all, JsonObject body) {
        int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : all.size();
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && page.size() < limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String or(String value, String otherwise) {
        return value == null || value.trim().isEmpty() ? otherwise : value;
    }
}
