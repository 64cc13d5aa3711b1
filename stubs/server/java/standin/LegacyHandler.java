package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Stands in for the legacy endpoints only the tabbed home's screens (activities.HomeActivity and
 * its tabs, web.Requestable) call: the events the signed-in user has planned, with her friends'
 * and the others, and the people of one event. Answers are computed from Store's events (their
 * check-ins) and users (their friends).
 */
final class LegacyHandler {

    private final Store store;

    LegacyHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.EVENT_ALL_PLANNED, this::plannedEvents);
        server.on("GET", RestUrls.PEOPLE_LIST, this::people);
    }

    /**
     * ?all=1: every event, as Requestable.getAllPlannedEvents reads it: [{event_id, name, city,
     * when (epoch s), where, address, friends_count, total_people, is_my (the user is checked in),
     * is_friend (a friend is), is_recommend (neither)}].
     */
    private void plannedEvents(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        for (Store.Event event : store.events()) {
            int friends = 0;
            for (String user : event.checkins.keySet()) {
                if (viewer.friends.contains(user)) {
                    friends++;
                }
            }
            boolean mine = event.checkins.containsKey(viewer.id);
            JsonObject item = new JsonObject();
            item.addProperty("event_id", event.id);
            item.addProperty("name", Store.text(event.data, "name"));
            Store.City city = store.city(event.number("city_id"));
            if (city != null) {
                item.addProperty("city", city.name);
            }
            item.addProperty("when", String.valueOf(event.start()));
            item.addProperty("where", Store.text(event.data, "where"));
            item.addProperty("address", Store.text(event.data, "address"));
            item.addProperty("friends_count", friends);
            item.addProperty("total_people", event.checkins.size());
            item.addProperty("is_my", mine);
            item.addProperty("is_friend", friends > 0);
            item.addProperty("is_recommend", !mine && friends == 0);
            answer.add(item);
        }
        call.send(200, answer);
    }

    /**
     * ?event_id=: the users checked in to the event, the signed-in user left out, as
     * Requestable.getAllUsers reads them: {people: [{user_id, first_name, last_name, avatar_url,
     * is_member, friend (1 or 0), target: {id, name, date (epoch s)}}]}.
     */
    private void people(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Store.Event event;
        try {
            event = store.event(Long.parseLong(call.query("event_id")));
        } catch (NumberFormatException e) {
            call.error(400, "event_id must be a number");
            return;
        }
        if (event == null) {
            call.error(404, "No event " + call.query("event_id"));
            return;
        }
        JsonArray people = new JsonArray();
        for (Map.Entry<String, Long> checkin : event.checkins.entrySet()) {
            Store.User user = store.user(checkin.getKey());
            if (user == null || user.id.equals(viewer.id)) {
                continue;
            }
            JsonObject person = new JsonObject();
            person.addProperty("user_id", Long.parseLong(user.id));
            person.addProperty("first_name", Store.text(user.profile, "first_name"));
            person.addProperty("last_name", Store.text(user.profile, "last_name"));
            String avatar = Store.text(user.profile, "avatar_url");
            if (avatar != null) {
                person.addProperty("avatar_url", avatar);
            }
            person.addProperty("is_member", true);
            person.addProperty("friend", viewer.friends.contains(user.id) ? 1 : 0);
            JsonObject target = new JsonObject();
            target.addProperty("id", event.id);
            target.addProperty("name", Store.text(event.data, "name"));
            target.addProperty("date", event.start());
            person.add("target", target);
            people.add(person);
        }
        JsonObject answer = new JsonObject();
        answer.add("people", people);
        call.send(200, answer);
    }
}
