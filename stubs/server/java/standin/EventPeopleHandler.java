package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brirelia.web.params.RestUrls;

/**
 * Event screen area of the stand-in backend: the people checked in to an event (as the viewer
 * sees them: friend, favourite, city), the check-out, the viewer's favourite people and the
 * organiser's push to an event's people. Check-ins are the events' own (Store.Event.checkins, as
 * the seed and EventsHandler's check-in keep them); favourites start from the seed's
 * "event_people".favorites ({user id: [user ids]}); the pushes sent are kept in the order sent.
 */
final class EventPeopleHandler {

    /** Push code of an organiser's message to an event's people (gcm.MessageGenerator 33). */
    private static final String EVENT_MESSAGE_PUSH = "33";

    private final Store store;
    private final Pushes pushes;
    /** user id → the ids of the people they marked as favourite */
    private final Map<String, Set<String>> favorites = new LinkedHashMap<>();
    /** the pushes sent: {event_id, sender, msg, app_id, recipients} */
    private final List<JsonObject> sent = new ArrayList<>();

    EventPeopleHandler(Store store, Pushes pushes) throws IOException {
        this.store = store;
        this.pushes = pushes;
        JsonObject area = store.seedObject("event_people");
        if (area.has("favorites")) {
            for (Map.Entry<String, JsonElement> e : area.getAsJsonObject("favorites").entrySet()) {
                Set<String> ids = new LinkedHashSet<>();
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    ids.add(id.getAsString());
                }
                favorites.put(e.getKey(), ids);
            }
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.EVENT_INFO + "*/people", this::people);
        server.on("DELETE", RestUrls.EVENT_DELETE_PLANNED + "*", this::checkOut);
        server.on("POST", RestUrls.PEOPLE_FAVORITE, call -> favorite(call, true));
        server.on("DELETE", RestUrls.PEOPLE_FAVORITE, call -> favorite(call, false));
        server.on("POST", RestUrls.EVENT_PUSH_FOR_USER + "*/push", this::push);
    }

    /**
     * events/{id}/people/?maybe=2|only_friends=1|filter_from=1|only_favorite=1&limit=&offset=: the
     * people checked in, in the order they checked in, as CheckInPeopleResponse reads them. An
     * event that hides its visitors shows them only to its people and organisers (403).
     */
    private void people(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Store.Event event = event(call.param(0));
        if (event == null) {
            call.error(404, "No event " + call.param(0));
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (store) {
            boolean showVisitors = event.data.has("show_visitors") && event.data.get("show_visitors").getAsBoolean();
            if (!showVisitors && !event.checkins.containsKey(viewer.id) && !event.owners.contains(viewer.id)) {
                call.error(403, "The organiser keeps the guest list of event " + event.id + " private");
                return;
            }
            Set<String> mine = favorites(viewer.id);
            long homeCity = cityId(viewer);
            int offset = (int) number(call.query("offset"), 0);
            int limit = (int) number(call.query("limit"), Integer.MAX_VALUE);
            int skipped = 0;
            for (String userId : event.checkins.keySet()) {
                Store.User user = store.user(userId);
                if (user == null
                        || ("1".equals(call.query("only_friends")) && !viewer.friends.contains(userId))
                        || ("1".equals(call.query("only_favorite")) && !mine.contains(userId))
                        || ("1".equals(call.query("filter_from")) && (user == viewer || cityId(user) != homeCity))) {
                    continue;
                }
                if (skipped++ < offset) {
                    continue;
                }
                if (answer.size() >= limit) {
                    break;
                }
                answer.add(person(event, user, viewer.friends.contains(userId), mine.contains(userId)));
            }
        }
        call.send(200, answer);
    }

    /** DELETE events/checkin/{event id}: checks the signed-in user out of the event. */
    private void checkOut(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        Store.Event event = event(call.param(0));
        if (event == null) {
            call.error(404, "No event " + call.param(0));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            if (event.checkins.remove(user.id) == null) {
                call.error(404, "User " + user.id + " is not checked in to event " + event.id);
                return;
            }
            event.checkinIds.remove(user.id);
            answer.addProperty("event_id", event.id);
            answer.addProperty("total_people", event.checkins.size());
        }
        call.send(200, answer);
    }

    /** POST (add) or DELETE (remove) people/{user id}/favorite/: {user_id, favorite: 0|1}. */
    private void favorite(BackendServer.Call call, boolean add) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Store.User user = store.user(call.param(0));
        if (user == null) {
            call.error(404, "No user " + call.param(0));
            return;
        }
        synchronized (store) {
            if (add) {
                favorites(viewer.id).add(user.id);
            } else {
                favorites(viewer.id).remove(user.id);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", user.id);
        answer.addProperty("favorite", add ? 1 : 0);
        call.send(200, answer);
    }

    /**
     * events/{id}/push {msg, appId}: an organiser's message to the people checked in to the event
     * (push 33 to each of their devices, the sender's aside); answers [user ids it went to].
     */
    private void push(BackendServer.Call call) throws IOException {
        Store.User sender = store.signedIn(call);
        if (sender == null) {
            return;
        }
        Store.Event event = event(call.param(0));
        if (event == null) {
            call.error(404, "No event " + call.param(0));
            return;
        }
        String message = Store.text(call.body(), "msg");
        if (message == null || message.trim().isEmpty()) {
            call.error(400, "msg is required");
            return;
        }
        List<Store.User> recipients = new ArrayList<>();
        JsonObject data = new JsonObject();
        synchronized (store) {
            if (!event.owners.contains(sender.id)) {
                call.error(403, "Only the organisers of event " + event.id + " send pushes to its people");
                return;
            }
            for (String userId : event.checkins.keySet()) {
                Store.User user = store.user(userId);
                if (user != null && user != sender) {
                    recipients.add(user);
                }
            }
            data.addProperty("push_code", EVENT_MESSAGE_PUSH);
            data.addProperty("event_id", String.valueOf(event.id));
            data.addProperty("event_name", Store.text(event.data, "name"));
            data.addProperty("message", message.trim());
        }
        JsonArray answer = new JsonArray();
        for (Store.User user : recipients) {
            pushes.send(user, data.deepCopy());
            answer.add(user.id);
        }
        JsonObject record = data.deepCopy();
        record.addProperty("sender", sender.id);
        record.addProperty("app_id", Store.text(call.body(), "appId"));
        record.add("recipients", answer.deepCopy());
        synchronized (sent) {
            sent.add(record);
        }
        call.send(200, answer);
    }

    /** One person as CheckInPeopleResponse reads them. */
    private JsonObject person(Store.Event event, Store.User user, boolean friend, boolean favorite) {
        JsonObject profile = user.profile;
        JsonObject out = new JsonObject();
        out.addProperty("id", event.checkinIds.containsKey(user.id) ? event.checkinIds.get(user.id) : 0);
        out.addProperty("user_id", Long.parseLong(user.id));
        String first = Store.text(profile, "first_name");
        String last = Store.text(profile, "last_name");
        out.addProperty("name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        out.addProperty("friend", friend ? 1 : 0);
        out.addProperty("favorite", favorite ? 1 : 0);
        out.addProperty("avatar_url", Store.text(profile, "avatar_url"));
        out.addProperty("avatar", Store.text(profile, "avatar", "avatar_url"));
        out.addProperty("status", Store.text(profile, "status"));
        out.addProperty("help", Store.text(profile, "help"));
        out.addProperty("company", Store.text(profile, "company"));
        out.addProperty("position", Store.text(profile, "position"));
        Store.City city = store.city(cityId(user));
        out.addProperty("city", city == null ? null : city.name);
        out.addProperty("city_id", city == null ? 0 : city.id);
        out.addProperty("role_id", event.owners.contains(user.id) ? 1 : 0);
        JsonObject checkin = new JsonObject();
        checkin.addProperty("event_id", event.id);
        out.add("event_checkin", checkin);
        return out;
    }

    private Set<String> favorites(String userId) {
        Set<String> ids = favorites.get(userId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            favorites.put(userId, ids);
        }
        return ids;
    }

    private Store.Event event(String id) {
        long eventId = number(id, -1);
        return eventId < 0 ? null : store.event(eventId);
    }

    private static long cityId(Store.User user) {
        return number(Store.text(user.profile, "city_id"), -1);
    }

    private static long number(String text, long fallback) {
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
