/*
 * Keeps the meetings in the Store and the users' last positions here, both seeded at construction.
 * A seeded start time is today's GMT midnight plus start_in_days days plus the "at" time; for
 * example, 2 and "09:30" give midnight + 172800 + 34200 s. invite, answer and geo change a
 * meeting's response or sharing flags while holding a lock on the store, then push to the other
 * side. schedule keys another user's meetings by their half-hour GMT slot, so 09:30 falls in slot
 * 34200 / 1800 = 19. location answers only when the caller and that user have an accepted meeting
 * in which that user shares the position.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Meetings area of the stand-in backend, the calls that reach the other side by a push
 * (gcm.MessageGenerator reads the pushes' keys): a meeting invitation (push 31 to the invited
 * user), its answer (push 32 to the inviting one) and a side's switch of position sharing
 * (push 36 to the other side); and the planner's reads: a user's schedule (SCHEDULE) and the
 * position of a meeting partner who shares it (USER_LOCATION). The seed's "meeting_planner" holds
 * the meetings to start with (times as days from today and a GMT time of day, so that they stay in
 * the planner's window) and the users' last known positions.
 */
final class MeetingsHandler {

    private static final long DAY = 24 * 60 * 60;
    private static final long SLOT = 30 * 60;

    private final Store store;
    private final Pushes pushes;
    /** user id → {lat, lng}: where the user's device last was. */
    private final Map<String, JsonObject> positions = new HashMap<>();

    MeetingsHandler(Store store, Pushes pushes) {
        this.store = store;
        this.pushes = pushes;
        seed();
    }

    /** Reads the seed's "meeting_planner": {meetings: [...], positions: [...]}. */
    private void seed() {
        JsonObject planner = store.seedObject("meeting_planner");
        long today = System.currentTimeMillis() / 1000 / DAY * DAY;
        if (planner.has("meetings")) {
            for (JsonElement e : planner.getAsJsonArray("meetings")) {
                JsonObject m = e.getAsJsonObject();
                String[] at = Store.text(m, "at").split(":");
                long start = today + m.get("start_in_days").getAsLong() * DAY
                        + Long.parseLong(at[0]) * 3600 + Long.parseLong(at[1]) * 60;
                JsonObject request = new JsonObject();
                request.addProperty("user_id", Store.text(m, "invited"));
                request.addProperty("msg", Store.text(m, "msg"));
                request.addProperty("where", Store.text(m, "where"));
                request.addProperty("timeStart", start);
                request.addProperty("timeEnd", start + m.get("minutes").getAsLong() * 60);
                Store.Meeting meeting = store.addMeeting(store.user(Store.text(m, "owner")),
                        store.user(Store.text(m, "invited")), request);
                meeting.response = m.has("response") && !m.get("response").isJsonNull() ? m.get("response").getAsInt() : null;
                meeting.ownerGeo = m.has("owner_geo") ? m.get("owner_geo").getAsInt() : 0;
                meeting.invitedGeo = m.has("invited_geo") ? m.get("invited_geo").getAsInt() : 0;
            }
        }
        if (planner.has("positions")) {
            for (JsonElement e : planner.getAsJsonArray("positions")) {
                JsonObject p = e.getAsJsonObject();
                positions.put(Store.text(p, "user_id"), p);
            }
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.SCHEDULE, this::schedule);
        server.on("GET", RestUrls.USER_LOCATION, this::location);
        server.on("POST", RestUrls.PROFILE_MEETING_REQ, this::invite);
        server.on("POST", RestUrls.PROFILE_MEETING_RES, this::answer);
        server.on("POST", RestUrls.MEETING_GEO_CHANGE, this::geo);
    }

    /**
     * SendMeetingJsonRequest: {user_id (invited), msg, timeStart, timeEnd, company, position, appId,
     * where, geo (the owner shares the position), lat?, lng?} → {request_id}.
     */
    private void invite(BackendServer.Call call) throws IOException {
        Store.User owner = store.signedIn(call);
        if (owner == null) {
            return;
        }
        JsonObject body = call.body();
        Store.User invited = store.user(Store.text(body, "user_id"));
        if (invited == null) {
            call.error(404, "Unknown user");
            return;
        }
        if (invited == owner) {
            call.error(400, "A meeting needs another user");
            return;
        }
        String geo = Store.text(body, "geo");
        Store.Meeting meeting = store.addMeeting(owner, invited, body);
        synchronized (store) {
            meeting.ownerGeo = "true".equals(geo) || "1".equals(geo) ? 1 : 0;
        }
        JsonObject push = new JsonObject();
        push.addProperty("push_code", "31");
        push.addProperty("user_id", owner.id);
        push.addProperty("first_name", Store.text(owner.profile, "first_name"));
        push.addProperty("last_name", Store.text(owner.profile, "last_name"));
        push.addProperty("avatar_url", Store.text(owner.profile, "avatar_url"));
        push.addProperty("company", Store.text(owner.profile, "company"));
        push.addProperty("position", Store.text(owner.profile, "position"));
        push.addProperty("phone", Store.text(owner.profile, "phone"));
        push.addProperty("where", Store.text(body, "where"));
        push.addProperty("msg", Store.text(body, "msg"));
        push.addProperty("timeStart", Store.text(body, "timeStart"));
        push.addProperty("request_id", String.valueOf(meeting.requestId));
        pushes.send(invited, push);
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", meeting.requestId);
        call.send(200, answer);
    }

    /** Requestable.sendMeetingResponse: {request_id, response (1 accept, 0 decline), msg}, by the invited user. */
    private void answer(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        Store.Meeting meeting = meeting(Store.text(body, "request_id"));
        String response = Store.text(body, "response");
        if (meeting == null) {
            call.error(404, "Unknown meeting request");
            return;
        }
        if (!meeting.invited.equals(user.id)) {
            call.error(403, "Only the invited user answers");
            return;
        }
        if (!"1".equals(response) && !"0".equals(response)) {
            call.error(400, "response is 1 or 0");
            return;
        }
        synchronized (store) {
            meeting.response = Integer.valueOf(response);
        }
        JsonObject push = new JsonObject();
        push.addProperty("push_code", "32");
        push.addProperty("request_id", String.valueOf(meeting.requestId));
        push.addProperty("response", response);
        push.addProperty("first_name", Store.text(user.profile, "first_name"));
        push.addProperty("last_name", Store.text(user.profile, "last_name"));
        push.addProperty("msg", Store.text(body, "msg"));
        pushes.send(store.user(meeting.owner), push);
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", meeting.requestId);
        answer.addProperty("response", meeting.response);
        call.send(200, answer);
    }

    /** ChangeGpsLocationRequest: POST meetings/{request id}/geo/ {value: 1 or 0}, by either side. */
    private void geo(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        Store.Meeting meeting = meeting(call.param(0));
        if (meeting == null) {
            call.error(404, "Unknown meeting request");
            return;
        }
        String value = Store.text(call.body(), "value");
        if (!"1".equals(value) && !"0".equals(value)) {
            call.error(400, "value is 1 or 0");
            return;
        }
        String other;
        synchronized (store) {
            if (meeting.owner.equals(user.id)) {
                meeting.ownerGeo = Integer.parseInt(value);
                other = meeting.invited;
            } else if (meeting.invited.equals(user.id)) {
                meeting.invitedGeo = Integer.parseInt(value);
                other = meeting.owner;
            } else {
                other = null;
            }
        }
        if (other == null) {
            call.error(403, "Not a side of this meeting");
            return;
        }
        JsonObject push = new JsonObject();
        push.addProperty("push_code", "36");
        push.addProperty("request_id", String.valueOf(meeting.requestId));
        push.addProperty("geo", value);
        pushes.send(store.user(other), push);
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", meeting.requestId);
        answer.addProperty("geo", Integer.parseInt(value));
        call.send(200, answer);
    }

    /**
     * Requestable.getMyShedule / getNotificationShedule / getUserShedule. Without user_id: the
     * caller's meetings starting within [timeStart, timeEnd] (all of them without a window; with
     * unresponded=1 only the invitations to the caller not yet answered), keyed by request id, as
     * the caller sees them (the other side's name, is_owner, status 0 unanswered, 1 accepted,
     * 2 declined). With user_id: that user's meetings in the window, keyed by their half-hour
     * slot of the GMT day (0 for 00:00 to 47 for 23:30), with their status only.
     */
    private void schedule(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        Long from = number(call.query("timeStart"));
        Long to = number(call.query("timeEnd"));
        String subjectId = call.query("user_id");
        Store.User subject = subjectId == null ? user : store.user(subjectId);
        if (subject == null) {
            call.error(404, "Unknown user");
            return;
        }
        boolean unresponded = "1".equals(call.query("unresponded"));
        JsonObject answer = new JsonObject();
        for (Store.Meeting meeting : store.meetings()) {
            boolean owner = meeting.owner.equals(subject.id);
            if (!owner && !meeting.invited.equals(subject.id)) {
                continue;
            }
            long start = number(Store.text(meeting.request, "timeStart")) == null ? 0
                    : number(Store.text(meeting.request, "timeStart"));
            if (from != null && start < from || to != null && start > to) {
                continue;
            }
            int status;
            synchronized (store) {
                status = meeting.response == null ? 0 : meeting.response == 1 ? 1 : 2;
            }
            if (unresponded && (owner || status != 0)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("status", status);
            if (subjectId != null) {
                answer.add(String.valueOf((start % DAY + DAY) % DAY / SLOT), item);
                continue;
            }
            Store.User other = store.user(owner ? meeting.invited : meeting.owner);
            item.addProperty("request_id", meeting.requestId);
            item.addProperty("user_id", Long.parseLong(other.id));
            item.addProperty("first_name", Store.text(other.profile, "first_name"));
            item.addProperty("last_name", Store.text(other.profile, "last_name"));
            item.addProperty("avatar_url", Store.text(other.profile, "avatar_url"));
            item.addProperty("request_msg", Store.text(meeting.request, "msg"));
            item.addProperty("timeStart", start);
            item.addProperty("is_owner", owner);
            item.addProperty("where", Store.text(meeting.request, "where"));
            synchronized (store) {
                item.addProperty("geo", meeting.ownerGeo);
                item.addProperty("invited_geo", meeting.invitedGeo);
            }
            if (meeting.request.has("lat")) {
                item.add("lat", meeting.request.get("lat"));
                item.add("lng", meeting.request.get("lng"));
            }
            answer.add(String.valueOf(meeting.requestId), item);
        }
        call.send(200, answer);
    }

    /**
     * UserLocationRequest: GET user/location/?user_id= → {user_id, pos_lat_crnt, pos_lng_crnt}, the
     * partner's last position, only for a side of an accepted meeting with that user in which the
     * user shares the position.
     */
    private void location(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        String partner = call.query("user_id");
        boolean shared = false;
        for (Store.Meeting meeting : store.meetings()) {
            synchronized (store) {
                if (meeting.response == null || meeting.response != 1) {
                    continue;
                }
                if (meeting.owner.equals(user.id) && meeting.invited.equals(partner) && meeting.invitedGeo == 1
                        || meeting.invited.equals(user.id) && meeting.owner.equals(partner) && meeting.ownerGeo == 1) {
                    shared = true;
                }
            }
        }
        if (!shared) {
            call.error(403, "The user does not share the position with you");
            return;
        }
        JsonObject position = positions.get(partner);
        if (position == null) {
            call.error(404, "No position of the user");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", partner);
        answer.add("pos_lat_crnt", position.get("lat"));
        answer.add("pos_lng_crnt", position.get("lng"));
        call.send(200, answer);
    }

    private static Long number(String text) {
        return text == null || !text.trim().matches("-?\\d+") ? null : Long.parseLong(text.trim());
    }

    private Store.Meeting meeting(String requestId) {
        if (requestId == null || !requestId.trim().matches("\\d+")) {
            return null;
        }
        return store.meeting(Long.parseLong(requestId.trim()));
    }
}
