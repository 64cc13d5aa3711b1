package standin;

import com.google.gson.JsonObject;

import java.io.IOException;

import org.brirelia.web.params.RestUrls;

/**
 * Meetings area of the stand-in backend, the calls that reach the other side by a push
 * (gcm.MessageGenerator reads the pushes' keys): a meeting invitation (push 31 to the invited
 * user), its answer (push 32 to the inviting one) and a side's switch of position sharing
 * (push 36 to the other side).
 */
final class MeetingsHandler {

    private final Store store;
    private final Pushes pushes;

    MeetingsHandler(Store store, Pushes pushes) {
        this.store = store;
        this.pushes = pushes;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.PROFILE_MEETING_REQ, this::invite);
        server.on("POST", RestUrls.PROFILE_MEETING_RES, this::answer);
        server.on("POST", RestUrls.MEETING_GEO_CHANGE, this::geo);
    }

    /**
     * SendMeetingJsonRequest: {user_id (invited), msg, timeStart, timeEnd, company, position, appId,
     * where, geo (the owner shares the position), lat?, lng?} → {request_id}.
     */
    private void invite(BackendServer.Call call) throws IOException {
        Store.User owner = store.userByToken(call.token());
        if (owner == null) {
            call.error(401, "Not signed in");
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
        Store.User user = store.userByToken(call.token());
        if (user == null) {
            call.error(401, "Not signed in");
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
        Store.User user = store.userByToken(call.token());
        if (user == null) {
            call.error(401, "Not signed in");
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

    private Store.Meeting meeting(String requestId) {
        if (requestId == null || !requestId.trim().matches("\\d+")) {
            return null;
        }
        return store.meeting(Long.parseLong(requestId.trim()));
    }
}
