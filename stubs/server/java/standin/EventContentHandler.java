package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.brirelia.web.params.RestUrls;

/**
 * Event content area of the stand-in backend: an event's speakers, sponsors, locations (halls and
 * their plans), polls with their votes, schedule (sessions by day and thread, favourites, questions
 * to the speakers), twitter wall (on app.example, with the owners' blocking of authors) and the
 * news. Seeded from the seed file's "event_content": {news: [...], events: {"&lt;event id&gt;":
 * {speakers: [user ids], sponsors, locations, polls, sessions, twall}}}; speakers and question
 * authors are the store's users. Votes, favourites, questions and wall messages are kept as the
 * app posts them.
 */
final class EventContentHandler {

    private static final long DAY = 24 * 60 * 60;
    private static final String TWALL = "https://app.example/twall/";

    /** The content of one event. */
    private static final class Content {
        final List<String> speakers = new ArrayList<>();
        JsonArray sponsors = new JsonArray();
        JsonArray locations = new JsonArray();
        final List<Poll> polls = new ArrayList<>();
        final List<Session> sessions = new ArrayList<>();
        final List<JsonObject> wall = new ArrayList<>();
        /** "platform|author id" of the authors the event's owners blocked */
        final Set<String> blocked = new LinkedHashSet<>();
        /** the latest "updated" the wall answered: a later message is dated after it */
        long wallUpdated;
    }

    private static final class Poll {
        final JsonObject data;
        /** answer id → the answer as seeded (id, name, description, image) */
        final Map<Long, JsonObject> answers = new LinkedHashMap<>();
        /** answer id → ids of the users who voted for it */
        final Map<Long, Set<String>> votes = new LinkedHashMap<>();

        Poll(JsonObject data) {
            this.data = data;
        }

        boolean votedBy(String userId) {
            for (Set<String> voters : votes.values()) {
                if (voters.contains(userId)) {
                    return true;
                }
            }
            return false;
        }

        int total() {
            int total = 0;
            for (Set<String> voters : votes.values()) {
                total += voters.size();
            }
            return total;
        }
    }

    private static final class Session {
        final long id;
        final JsonObject data;
        final List<String> speakers = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
        /** {user_id, message} in the order they were asked */
        final List<JsonObject> questions = new ArrayList<>();

        Session(JsonObject data) {
            this.id = data.get("id").getAsLong();
            this.data = data;
        }

        long start() {
            return data.get("startDate").getAsLong();
        }
    }

    private final Store store;
    private final Map<Long, Content> contents = new LinkedHashMap<>();
    private final List<JsonObject> news = new ArrayList<>();
    private long lastWallId;

    EventContentHandler(Store store) throws IOException {
        this.store = store;
        JsonObject area = store.seedObject("event_content");
        for (JsonElement item : array(area, "news")) {
            news.add(item.getAsJsonObject().deepCopy());
        }
        JsonObject events = area.has("events") ? area.getAsJsonObject("events") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : events.entrySet()) {
            JsonObject data = entry.getValue().getAsJsonObject();
            Content content = new Content();
            for (JsonElement speaker : array(data, "speakers")) {
                content.speakers.add(speaker.getAsString());
            }
            content.sponsors = array(data, "sponsors").deepCopy();
            content.locations = array(data, "locations").deepCopy();
            for (JsonElement p : array(data, "polls")) {
                JsonObject pollData = p.getAsJsonObject().deepCopy();
                Poll poll = new Poll(pollData);
                for (JsonElement a : array(pollData, "answers")) {
                    JsonObject answer = a.getAsJsonObject();
                    long answerId = answer.get("id").getAsLong();
                    Set<String> voters = new LinkedHashSet<>();
                    for (JsonElement voter : array(answer, "voters")) {
                        voters.add(voter.getAsString());
                    }
                    answer.remove("voters");
                    poll.answers.put(answerId, answer);
                    poll.votes.put(answerId, voters);
                }
                pollData.remove("answers");
                content.polls.add(poll);
            }
            for (JsonElement s : array(data, "sessions")) {
                JsonObject sessionData = s.getAsJsonObject().deepCopy();
                Session session = new Session(sessionData);
                for (JsonElement speaker : array(sessionData, "speakers")) {
                    session.speakers.add(speaker.getAsString());
                }
                for (JsonElement user : array(sessionData, "favourites")) {
                    session.favourites.add(user.getAsString());
                }
                for (JsonElement question : array(sessionData, "questions")) {
                    session.questions.add(question.getAsJsonObject().deepCopy());
                }
                sessionData.remove("speakers");
                sessionData.remove("favourites");
                sessionData.remove("questions");
                content.sessions.add(session);
            }
            for (JsonElement m : array(data, "twall")) {
                JsonObject message = m.getAsJsonObject().deepCopy();
                lastWallId = Math.max(lastWallId, message.get("id").getAsLong());
                content.wall.add(message);
            }
            for (JsonElement b : array(data, "twall_blocked")) {
                content.blocked.add(b.getAsString());
            }
            contents.put(Long.parseLong(entry.getKey()), content);
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.EVENT_GET_SPEAKERS, this::speakers);
        server.on("GET", RestUrls.SPONSORS, this::sponsors);
        server.on("GET", RestUrls.LOCATIONS, this::locations);
        server.on("GET", RestUrls.EVENT_POLLS, this::polls);
        server.on("GET", RestUrls.EVENT_POLLS_ANSWERS, this::answers);
        server.on("POST", RestUrls.EVENT_POLLS_ANSWERS, this::vote);
        server.on("GET", RestUrls.EVENT_GET_SCHEDULE, this::schedule);
        server.on("POST", RestUrls.EVENT_SCHEDULE_FAVORITE, this::favourite);
        server.on("DELETE", RestUrls.EVENT_SCHEDULE_FAVORITE, this::favourite);
        server.on("GET", RestUrls.EVENT_POST_QUESTION + "*", this::questions);
        server.on("POST", RestUrls.EVENT_POST_QUESTION + "*", this::ask);
        server.on("GET", TWALL + "ajax", this::wall);
        server.on("POST", RestUrls.EVENT_SEND_TWI_MSG, this::post);
        server.on("POST", RestUrls.TWITTERWALL_BLOCK_USER, call -> block(call, true));
        server.on("POST", RestUrls.TWITTERWALL_UNBLOCK_USER, call -> block(call, false));
        server.on("GET", RestUrls.NEWS, this::news);
    }

    /**
     * [CheckInPeopleResponse] of the event's speakers: the user's profile, and their sessions as
     * schedule_theme [{id, title, thread, startDate, endDate, favorite}].
     */
    private void speakers(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        if (content == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (store) {
            for (String userId : content.speakers) {
                Store.User user = store.user(userId);
                if (user == null) {
                    continue;
                }
                JsonObject speaker = new JsonObject();
                speaker.addProperty("id", Long.parseLong(user.id));
                speaker.addProperty("user_id", Integer.parseInt(user.id));
                speaker.addProperty("name", name(user));
                speaker.addProperty("avatar_url", Store.text(user.profile, "avatar_url"));
                speaker.addProperty("avatar", Store.text(user.profile, "avatar_url"));
                speaker.addProperty("company", Store.text(user.profile, "company"));
                speaker.addProperty("position", Store.text(user.profile, "position"));
                speaker.addProperty("status", Store.text(user.profile, "status"));
                speaker.addProperty("help", Store.text(user.profile, "help"));
                speaker.addProperty("friend", viewer.friends.contains(user.id) ? 1 : 0);
                JsonArray themes = new JsonArray();
                for (Session session : content.sessions) {
                    if (session.speakers.contains(user.id)) {
                        JsonObject theme = new JsonObject();
                        theme.addProperty("id", session.id);
                        theme.add("title", session.data.get("title"));
                        theme.add("thread", session.data.get("thread"));
                        theme.add("startDate", session.data.get("startDate"));
                        theme.add("endDate", session.data.get("endDate"));
                        theme.addProperty("favorite", session.favourites.contains(viewer.id) ? 1 : 0);
                        themes.add(theme);
                    }
                }
                speaker.add("schedule_theme", themes);
                answer.add(speaker);
            }
        }
        call.send(200, answer);
    }

    /** [{name: category, elements: [{name, description, image, link}]}] */
    private void sponsors(BackendServer.Call call) throws IOException {
        Content content = content(call, viewer(call));
        if (content != null) {
            synchronized (store) {
                call.send(200, content.sponsors.deepCopy());
            }
        }
    }

    /** [{name, address, image, lat, lng}] */
    private void locations(BackendServer.Call call) throws IOException {
        Content content = content(call, viewer(call));
        if (content != null) {
            synchronized (store) {
                call.send(200, content.locations.deepCopy());
            }
        }
    }

    /**
     * [{id, name, description, image, show_statistic, template, multiple, expired, liked (the user
     * voted), total (votes)}]
     */
    private void polls(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        if (content == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (store) {
            for (Poll poll : content.polls) {
                JsonObject item = poll.data.deepCopy();
                item.addProperty("liked", poll.votedBy(viewer.id) ? 1 : 0);
                item.addProperty("total", poll.total());
                answer.add(item);
            }
        }
        call.send(200, answer);
    }

    /** [{id, name, description, image, liked (the user's vote), likes (votes)}] of one poll. */
    private void answers(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        Poll poll = content == null ? null : poll(call, content);
        if (poll == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (store) {
            for (Map.Entry<Long, JsonObject> entry : poll.answers.entrySet()) {
                JsonObject item = entry.getValue().deepCopy();
                Set<String> voters = poll.votes.get(entry.getKey());
                item.addProperty("liked", voters.contains(viewer.id) ? 1 : 0);
                item.addProperty("likes", voters.size());
                answer.add(item);
            }
        }
        call.send(200, answer);
    }

    /**
     * {option_id}: the user's vote (a like of a picture). A single-choice poll takes one vote per
     * user, which replaces the earlier one; a multiple poll takes one per answer. The option the
     * user voted for already takes the vote back (the picture's "unlike"). An expired poll takes
     * none (403). Answers {poll_id, option_id, likes}.
     */
    private void vote(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        Poll poll = content == null ? null : poll(call, content);
        if (poll == null) {
            return;
        }
        long optionId = number(Store.text(call.body(), "option_id"), -1);
        JsonObject answer = new JsonObject();
        synchronized (store) {
            Set<String> voters = poll.votes.get(optionId);
            if (voters == null) {
                call.error(404, "No answer " + optionId + " in poll " + call.param(1));
                return;
            }
            if (flag(poll.data.get("expired"))) {
                call.error(403, "The poll is closed");
                return;
            }
            if (voters.contains(viewer.id)) {
                // a picture's like taken back (SurveyPictureFragment posts the same option)
                voters.remove(viewer.id);
            } else {
                if (!flag(poll.data.get("multiple"))) {
                    for (Set<String> others : poll.votes.values()) {
                        others.remove(viewer.id);
                    }
                }
                voters.add(viewer.id);
            }
            answer.addProperty("poll_id", poll.data.get("id").getAsLong());
            answer.addProperty("option_id", optionId);
            answer.addProperty("likes", voters.size());
        }
        call.send(200, answer);
    }

    /**
     * ?time=&lt;day&gt; (epoch seconds of the day's start, UTC): {updates: [{id, startDate, endDate,
     * title, description, type, thread, address, favorite, video_url, presentation_url, speakers:
     * [{speaker_id, user_id, name, avatar, company, position, thread}]}]} of the sessions that
     * start on that day, earliest first.
     */
    private void schedule(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        if (content == null) {
            return;
        }
        long day = number(call.query("time"), -1);
        if (day < 0) {
            call.error(400, "time is required");
            return;
        }
        // the app names a day by its stamp in seconds; milliseconds are taken too
        day = day > 100000000000L ? day / 1000 : day;
        List<Session> sessions = new ArrayList<>();
        JsonArray updates = new JsonArray();
        synchronized (store) {
            for (Session session : content.sessions) {
                if (session.start() >= day && session.start() < day + DAY) {
                    sessions.add(session);
                }
            }
            sessions.sort((a, b) -> Long.compare(a.start(), b.start()));
            for (Session session : sessions) {
                JsonObject item = session.data.deepCopy();
                for (String key : new String[]{"description", "type", "address"}) {
                    if (!item.has(key) || item.get(key).isJsonNull()) {
                        item.addProperty(key, "");
                    }
                }
                for (String key : new String[]{"video_url", "presentation_url"}) {
                    if (!item.has(key)) {
                        item.add(key, null);
                    }
                }
                item.addProperty("favorite", session.favourites.contains(viewer.id) ? 1 : 0);
                JsonArray speakers = new JsonArray();
                for (String userId : session.speakers) {
                    Store.User user = store.user(userId);
                    if (user != null) {
                        JsonObject speaker = new JsonObject();
                        speaker.addProperty("speaker_id", Long.parseLong(user.id));
                        speaker.addProperty("user_id", user.id);
                        speaker.addProperty("name", name(user));
                        speaker.addProperty("avatar", Store.text(user.profile, "avatar_url"));
                        speaker.addProperty("company", Store.text(user.profile, "company"));
                        speaker.addProperty("position", Store.text(user.profile, "position"));
                        speaker.add("thread", session.data.get("thread"));
                        speakers.add(speaker);
                    }
                }
                item.add("speakers", speakers);
                updates.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("updates", updates);
        call.send(200, answer);
    }

    /** POST marks the session as the user's favourite, DELETE unmarks it: {id, favorite}. */
    private void favourite(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Session session = session(call.param(0));
        if (session == null) {
            call.error(404, "No session " + call.param(0));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            if ("POST".equals(call.method)) {
                session.favourites.add(viewer.id);
            } else {
                session.favourites.remove(viewer.id);
            }
            answer.addProperty("id", session.id);
            answer.addProperty("favorite", session.favourites.contains(viewer.id) ? 1 : 0);
        }
        call.send(200, answer);
    }

    /** [{message, profile: {user_id, first_name, last_name, avatar_url, company, position}}] */
    private void questions(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        Session session = session(call.param(0));
        if (session == null) {
            call.error(404, "No session " + call.param(0));
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (store) {
            for (JsonObject question : session.questions) {
                JsonObject item = new JsonObject();
                item.add("message", question.get("message"));
                Store.User author = store.user(Store.text(question, "user_id"));
                JsonObject profile = new JsonObject();
                if (author != null) {
                    profile.addProperty("user_id", author.id);
                    for (String key : new String[]{"first_name", "last_name", "avatar_url", "company", "position"}) {
                        profile.addProperty(key, Store.text(author.profile, key));
                    }
                }
                item.add("profile", profile);
                answer.add(item);
            }
        }
        call.send(200, answer);
    }

    /** {question}: the user's question to the session's speakers; answers {id, message}. */
    private void ask(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Session session = session(call.param(0));
        if (session == null) {
            call.error(404, "No session " + call.param(0));
            return;
        }
        String text = Store.text(call.body(), "question");
        if (text == null || text.trim().isEmpty()) {
            call.error(400, "question is required");
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            JsonObject question = new JsonObject();
            question.addProperty("user_id", viewer.id);
            question.addProperty("message", text.trim());
            session.questions.add(question);
            answer.addProperty("id", session.questions.size());
            answer.addProperty("message", text.trim());
        }
        call.send(200, answer);
    }

    /**
     * ?eid=&amp;u=: {updated (epoch seconds: the server's time, or the newest message's where that
     * is later), messages: [{id, user_id, platform, first_name, last_name, avatar, date
     * ("yyyy-MM-dd HH:mm:ss"), comment, image, thumbnail, is_allowed}]} of the messages newer than
     * u (the updated of the last answer; 0: all), oldest first. Messages of blocked authors reach
     * only the event's owners, with is_allowed false.
     */
    private void wall(BackendServer.Call call) throws IOException {
        Store.User viewer = viewer(call);
        long eventId = number(call.query("eid"), -1);
        Store.Event event = store.event(eventId);
        if (event == null) {
            call.error(404, "No event " + call.query("eid"));
            return;
        }
        Content content;
        synchronized (store) {
            content = contents.get(eventId);
            if (content == null) {
                // an event without content has an empty wall
                content = new Content();
                contents.put(eventId, content);
            }
        }
        long since = number(call.query("u"), 0);
        boolean owner = viewer != null && event.owners.contains(viewer.id);
        JsonArray messages = new JsonArray();
        // the server's time, or the newest message's where that is later
        long updated = Math.max(since, System.currentTimeMillis() / 1000);
        synchronized (store) {
            for (JsonObject message : content.wall) {
                long date = message.get("date").getAsLong();
                updated = Math.max(updated, date);
                boolean allowed = !content.blocked.contains(author(message));
                if (date <= since || (!allowed && !owner)) {
                    continue;
                }
                JsonObject item = message.deepCopy();
                item.addProperty("date", wallDate(date));
                Store.User author = "app".equals(Store.text(message, "platform"))
                        ? store.user(Store.text(message, "user_id")) : null;
                if (author != null) {
                    item.addProperty("first_name", Store.text(author.profile, "first_name"));
                    item.addProperty("last_name", Store.text(author.profile, "last_name"));
                    item.addProperty("avatar", Store.text(author.profile, "avatar_url"));
                }
                item.addProperty("is_allowed", allowed);
                messages.add(item);
            }
            content.wallUpdated = Math.max(content.wallUpdated, updated);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", updated);
        answer.add("messages", messages);
        call.send(200, answer);
    }

    /**
     * {event_id, msg, image}: the user's message on the event's wall, from the app; a blocked
     * author's message is kept from the wall (403). Answers {id}.
     */
    private void post(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonObject body = call.body();
        long eventId = number(Store.text(body, "event_id"), -1);
        if (store.event(eventId) == null) {
            call.error(404, "No event " + Store.text(body, "event_id"));
            return;
        }
        Content content;
        synchronized (store) {
            content = contents.get(eventId);
            if (content == null) {
                content = new Content();
                contents.put(eventId, content);
            }
        }
        String text = Store.text(body, "msg");
        if (text == null || text.trim().isEmpty()) {
            call.error(400, "msg is required");
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (store) {
            if (content.blocked.contains("app|" + viewer.id)) {
                call.error(403, "The author is blocked on this wall");
                return;
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", ++lastWallId);
            message.addProperty("user_id", viewer.id);
            message.addProperty("platform", "app");
            // after the newest message and the last answer's "updated", so that a reader's "u"
            // sees it
            long date = Math.max(System.currentTimeMillis() / 1000, content.wallUpdated + 1);
            for (JsonObject other : content.wall) {
                date = Math.max(date, other.get("date").getAsLong() + 1);
            }
            message.addProperty("date", date);
            message.addProperty("comment", text.trim());
            String image = Store.text(body, "image");
            message.addProperty("image", image == null || image.isEmpty() ? null : image);
            message.addProperty("thumbnail", image == null || image.isEmpty() ? null : image);
            content.wall.add(message);
            answer.addProperty("id", lastWallId);
        }
        call.send(200, answer);
    }

    /** {author_id, platform}: an owner of the event blocks (or unblocks) the author on its wall. */
    private void block(BackendServer.Call call, boolean block) throws IOException {
        Store.User viewer = viewer(call);
        Content content = content(call, viewer);
        if (content == null) {
            return;
        }
        if (!store.event(number(call.param(0), -1)).owners.contains(viewer.id)) {
            call.error(403, "Only the event's owners moderate its wall");
            return;
        }
        JsonObject body = call.body();
        String key = Store.text(body, "platform") + "|" + Store.text(body, "author_id");
        JsonObject answer = new JsonObject();
        synchronized (store) {
            if (block) {
                content.blocked.add(key);
            } else {
                content.blocked.remove(key);
            }
            answer.addProperty("author_id", Store.text(body, "author_id"));
            answer.addProperty("blocked", content.blocked.contains(key));
        }
        call.send(200, answer);
    }

    /** [{id, title, text, image, created_at}], newest first. */
    private void news(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        List<JsonObject> sorted;
        synchronized (store) {
            sorted = new ArrayList<>(news);
        }
        sorted.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject item : sorted) {
            answer.add(item.deepCopy());
        }
        call.send(200, answer);
    }

    private Store.User viewer(BackendServer.Call call) {
        return store.userByToken(call.token());
    }

    /** The content of the event of the path's first segment, or null with the error sent. */
    private Content content(BackendServer.Call call, Store.User viewer) throws IOException {
        if (viewer == null) {
            call.error(401, "Not signed in");
            return null;
        }
        long eventId = number(call.param(0), -1);
        if (store.event(eventId) == null) {
            call.error(404, "No event " + call.param(0));
            return null;
        }
        synchronized (store) {
            Content content = contents.get(eventId);
            if (content == null) {
                // an event without content has empty lists
                content = new Content();
                contents.put(eventId, content);
            }
            return content;
        }
    }

    private Poll poll(BackendServer.Call call, Content content) throws IOException {
        long pollId = number(call.param(1), -1);
        for (Poll poll : content.polls) {
            if (poll.data.get("id").getAsLong() == pollId) {
                return poll;
            }
        }
        call.error(404, "No poll " + call.param(1));
        return null;
    }

    private Session session(String id) {
        long sessionId = number(id, -1);
        synchronized (store) {
            for (Content content : contents.values()) {
                for (Session session : content.sessions) {
                    if (session.id == sessionId) {
                        return session;
                    }
                }
            }
        }
        return null;
    }

    /** A wall message's time as the web wall writes it: "yyyy-MM-dd HH:mm:ss", UTC. */
    private static String wallDate(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static String author(JsonObject message) {
        return Store.text(message, "platform") + "|" + Store.text(message, "user_id");
    }

    private static String name(Store.User user) {
        String first = Store.text(user.profile, "first_name");
        String last = Store.text(user.profile, "last_name");
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static boolean flag(JsonElement value) {
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return false;
        }
        String text = value.getAsString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    private static long number(String text, long fallback) {
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        try {
            // the app appends "?lang=" after a query of its own: "3?lang=en"
            return (long) Double.parseDouble(text.split("\\?")[0].trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
