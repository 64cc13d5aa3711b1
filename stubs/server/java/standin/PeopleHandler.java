package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * People area of the stand-in backend: the signed-in user's friends (and the friend request, which
 * makes the pair friends at once), the feed of what the friends
 * did (newest first, a page at a time), the tag lists a profile is tagged with (lines of
 * business, countries, hobbies) and the city search of the profile editor. What users did (Store.Deed) also gives a profile its events and
 * train check-ins (ProfileHandler).
 */
final class PeopleHandler {

    private static final int TYPE_TRAIN = 1;
    private static final int TYPE_EVENT = 2;

    /** A feed page without a "limit" holds this many items. */
    private static final int DEFAULT_LIMIT = 20;

    private final Store store;
    private final ProfileHandler profiles;

    PeopleHandler(Store store) {
        this.store = store;
        this.profiles = new ProfileHandler(store);
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.FRIENDS, this::friends);
        server.on("POST", RestUrls.FRIEND_REQUEST, this::friendRequest);
        server.on("GET", RestUrls.FEED, this::feed);
        server.on("GET", RestUrls.TAGS_BUSINESS, call -> tags(call, "business"));
        server.on("GET", RestUrls.TAGS_COUNTRIES, call -> tags(call, "countries"));
        server.on("GET", RestUrls.TAGS_HOBBIES, call -> tags(call, "hobbies"));
        server.on("GET", RestUrls.AUTOCOMPLETE, this::cities);
    }

    /** The signed-in user's friends: [profile], each as ProfileDeserializer reads it. */
    private void friends(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        for (String id : friendsOf(viewer)) {
            Store.User friend = store.user(id);
            if (friend != null) {
                answer.add(profiles.json(friend, viewer));
            }
        }
        call.send(200, answer);
    }

    /** {user_id}: the signed-in user and that user become friends, both ways, as the seed's are. */
    private void friendRequest(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Store.User other = store.user(Store.text(call.body(), "user_id"));
        if (other == null) {
            call.error(404, "No user " + Store.text(call.body(), "user_id"));
            return;
        }
        synchronized (store) {
            viewer.friends.add(other.id);
            other.friends.add(viewer.id);
        }
        call.send(200, new JsonObject());
    }

    /**
     * ?filter=&limit=&timestamp=: what the signed-in user's friends did before timestamp (epoch
     * s; now when absent), newest first, at most limit items: [{activity, user, date (epoch ms),
     * action, type}], action and type as text codes (Feed's enums). The app pages on with the
     * date of the last item it has. filter is always 7 (every kind of item) and not read.
     */
    private void feed(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Long limit = number(call.query("limit"));
        Long timestamp = number(call.query("timestamp"));
        if ((call.query("limit") != null && (limit == null || limit < 1))
                || (call.query("timestamp") != null && timestamp == null)) {
            call.error(400, "limit and timestamp must be whole numbers");
            return;
        }
        long before = timestamp != null ? timestamp : System.currentTimeMillis() / 1000;
        List<String> friends = friendsOf(viewer);
        List<Store.Deed> found = new ArrayList<>();
        for (Store.Deed deed : store.deeds()) {
            if (friends.contains(deed.user) && deed.date / 1000 < before) {
                found.add(deed);
            }
        }
        found.sort(Comparator.comparingLong((Store.Deed d) -> d.date).reversed());
        JsonArray answer = new JsonArray();
        for (Store.Deed deed : found.subList(0, (int) Math.min(found.size(), limit != null ? limit : DEFAULT_LIMIT))) {
            Store.User user = store.user(deed.user);
            if (user == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("activity", deed.activity.deepCopy());
            item.add("user", profiles.json(user, viewer));
            item.addProperty("date", deed.date);
            item.addProperty("action", String.valueOf(deed.action));
            item.addProperty("type", String.valueOf(deed.type));
            answer.add(item);
        }
        call.send(200, answer);
    }

    /** One tag list, [{id, name}]. */
    private void tags(BackendServer.Call call, String list) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonArray tags = store.tags(list);
        call.send(200, tags != null ? tags : new JsonArray());
    }

    /**
     * ?input=&lang=&limit=: the cities whose name begins with input (any case), at most limit
     * (5 when absent), as [{id, name}] (the profile editor's city field).
     */
    private void cities(BackendServer.Call call) throws IOException {
        String input = call.query("input");
        Long limit = number(call.query("limit"));
        JsonArray answer = new JsonArray();
        if (input != null && !input.trim().isEmpty()) {
            String prefix = input.trim().toLowerCase();
            for (Store.City city : store.cities()) {
                if (answer.size() < (limit != null ? limit : 5) && city.name.toLowerCase().startsWith(prefix)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", city.id);
                    item.addProperty("name", city.name);
                    answer.add(item);
                }
            }
        }
        call.send(200, answer);
    }

    /**
     * The events the user has a ticket for or checked in to, as a profile lists them: {event_id,
     * name, city, when, where, address, checkin_date (epoch s), is_my (the viewer has been there
     * too), total_people (users who have)}; the latest deed per event, newest first.
     */
    static JsonArray events(Store store, Store.User user, Store.User viewer) {
        List<Store.Deed> deeds = store.deeds();
        Map<Long, Store.Deed> latest = latestPerSubject(deeds, user, TYPE_EVENT);
        JsonArray events = new JsonArray();
        for (Map.Entry<Long, Store.Deed> e : latest.entrySet()) {
            Store.Deed deed = e.getValue();
            List<String> people = new ArrayList<>();
            for (Store.Deed other : deeds) {
                if (other.type == TYPE_EVENT && other.activity.get("id").getAsLong() == e.getKey()
                        && !people.contains(other.user)) {
                    people.add(other.user);
                }
            }
            JsonObject event = new JsonObject();
            event.addProperty("event_id", e.getKey());
            copy(deed.activity, "title", event, "name");
            copy(deed.details, "city", event, "city");
            copy(deed.activity, "date_start", event, "when");
            copy(deed.details, "where", event, "where");
            copy(deed.activity, "address", event, "address");
            event.addProperty("checkin_date", deed.date / 1000);
            event.addProperty("is_my", people.contains(viewer.id));
            event.addProperty("total_people", people.size());
            events.add(event);
        }
        return events;
    }

    /**
     * The user's train check-ins and tickets, as a profile lists them: {checkin_id, full_number,
     * from, to, depart_station, arrive_station, depart_time, arrive_time (epoch s: Requestable
     * adds the milliseconds), checkin_date (epoch s)}, newest first.
     */
    static JsonArray trains(Store store, Store.User user) {
        JsonArray trains = new JsonArray();
        for (Map.Entry<Long, Store.Deed> e : latestPerSubject(store.deeds(), user, TYPE_TRAIN).entrySet()) {
            Store.Deed deed = e.getValue();
            JsonObject train = new JsonObject();
            train.addProperty("checkin_id", e.getKey());
            for (String key : new String[]{"full_number", "from", "to", "depart_station", "arrive_station", "arrive_time"}) {
                copy(deed.details, key, train, key);
            }
            copy(deed.activity, "date_start", train, "depart_time");
            train.addProperty("checkin_date", deed.date / 1000);
            trains.add(train);
        }
        return trains;
    }

    /**
     * Copies a member that has a value; Requestable.getProfile reads every member present as a
     * value, so an unknown one is left out rather than sent as null.
     */
    private static void copy(JsonObject from, String key, JsonObject to, String as) {
        if (from.has(key) && !from.get(key).isJsonNull()) {
            to.add(as, from.get(key).deepCopy());
        }
    }

    /** The user's latest deed of the type per subject id, newest first. */
    private static Map<Long, Store.Deed> latestPerSubject(List<Store.Deed> deeds, Store.User user, int type) {
        List<Store.Deed> own = new ArrayList<>();
        for (Store.Deed deed : deeds) {
            if (deed.type == type && deed.user.equals(user.id)) {
                own.add(deed);
            }
        }
        own.sort(Comparator.comparingLong((Store.Deed d) -> d.date).reversed());
        Map<Long, Store.Deed> latest = new LinkedHashMap<>();
        for (Store.Deed deed : own) {
            latest.putIfAbsent(deed.activity.get("id").getAsLong(), deed);
        }
        return latest;
    }

    private List<String> friendsOf(Store.User user) {
        synchronized (store) {
            return new ArrayList<>(user.friends);
        }
    }

    private static Long number(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
