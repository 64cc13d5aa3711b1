/*
 * Keeps chat groups and per-company club chats in memory, loaded once from the seed by the
 * constructor, and serves them over the routes that register binds. Both kinds of chat draw
 * message ids from one counter, so seeded messages are numbered from 1 in seed order and posted
 * ones continue after them. The handlers touch the groups, the club chats and that counter only
 * inside synchronized(this). Pushes go out after the lock is released: for a group to recipients
 * collected inside it, for a club chat to store.users() scanned outside it. A group's read map
 * holds, per member, how many leading messages that member has seen; fetching the history or
 * posting sets it to the message count, and unread() counts later messages by others.
 */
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
 * REST chats of the stand-in backend: the chat groups (an event's chat, a talk
 * among a few users) with their messages and, per member, how many of them the member has read;
 * and the club chat of each company. Seeded from the seed file's "group_chats" (see there). A
 * message posted to a group is pushed to its other members (push 10), one posted to the club chat
 * to the company's other members (push 37), as gcm.MessageGenerator reads them.
 */
final class GroupChatHandler {

    static final class Message {
        final long id;
        final String userId;
        final String text;
        /** Epoch seconds. */
        final long crdate;

        Message(long id, String userId, String text, long crdate) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.crdate = crdate;
        }
    }

    static final class Group {
        final long id;
        final String name;
        final String avatar;
        /** Epoch seconds; the group's date while it has no message. */
        final long created;
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        /** Member → how many of the messages (the first ones) the member has read. */
        final Map<String, Integer> read = new LinkedHashMap<>();

        Group(long id, String name, String avatar, long created) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.created = created;
        }

        /** Messages of others after the ones the member has read. */
        int unread(String userId) {
            Integer seen = read.get(userId);
            int count = 0;
            for (int i = seen == null ? 0 : seen; i < messages.size(); i++) {
                if (!messages.get(i).userId.equals(userId)) {
                    count++;
                }
            }
            return count;
        }
    }

    private final Store store;
    private final Pushes pushes;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    /** Company id → its club chat. */
    private final Map<String, List<Message>> companyChats = new LinkedHashMap<>();
    private long lastMessageId;

    GroupChatHandler(Store store, Pushes pushes) throws IOException {
        this.store = store;
        this.pushes = pushes;
        JsonObject chats = store.seedObject("group_chats");
        for (JsonElement e : array(chats, "groups")) {
            JsonObject g = e.getAsJsonObject();
            Group group = new Group(g.get("id").getAsLong(), Store.text(g, "name"), Store.text(g, "avatar"),
                    g.get("created").getAsLong());
            for (JsonElement member : array(g, "members")) {
                group.members.add(member.getAsString());
            }
            for (JsonElement m : array(g, "messages")) {
                group.messages.add(message(m.getAsJsonObject()));
            }
            if (g.has("read")) {
                for (Map.Entry<String, JsonElement> r : g.getAsJsonObject("read").entrySet()) {
                    group.read.put(r.getKey(), r.getValue().getAsInt());
                }
            }
            groups.put(group.id, group);
        }
        for (JsonElement e : array(chats, "company")) {
            JsonObject c = e.getAsJsonObject();
            List<Message> messages = new ArrayList<>();
            for (JsonElement m : array(c, "messages")) {
                messages.add(message(m.getAsJsonObject()));
            }
            companyChats.put(Store.text(c, "company_id"), messages);
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.CHAT_GROUPS, this::groups);
        server.on("GET", RestUrls.CHAT_MESSAGE, this::history);
        server.on("POST", RestUrls.SEND_MESSAGE, this::send);
        server.on("GET", RestUrls.CHAT_COMPANY_MESSAGE, this::companyHistory);
        server.on("POST", RestUrls.SEND_COMPANY_MESSAGE, this::companySend);
    }

    /**
     * GroupListRequest: {groups: [{id, name, avatar, text, crdate, new_message}]}, the caller's
     * groups with their last message (text and crdate; crdate is the group's date while it has
     * none) and the caller's count of unread messages.
     */
    private void groups(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (Group group : groups.values()) {
                if (!group.members.contains(user.id)) {
                    continue;
                }
                JsonObject json = new JsonObject();
                json.addProperty("id", group.id);
                json.addProperty("name", group.name);
                json.addProperty("avatar", group.avatar);
                Message last = group.messages.isEmpty() ? null : group.messages.get(group.messages.size() - 1);
                json.addProperty("text", last == null ? null : last.text);
                json.addProperty("crdate", last == null ? group.created : last.crdate);
                json.addProperty("new_message", group.unread(user.id));
                list.add(json);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", list);
        call.send(200, answer);
    }

    /**
     * MessagesChatRequest, ?group_id= (a group of the caller) or ?user_id= (the caller's talk with
     * that user: their group of two): {messages: [{id, group_id, user_id, text, crdate, is_read}],
     * users: [{id, avatar_url}]}, oldest first; is_read as it was before this call, which marks
     * them all read for the caller.
     */
    private void history(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        synchronized (this) {
            Group group;
            if (call.query("group_id") != null) {
                group = groups.get(number(call.query("group_id")));
                if (group == null) {
                    call.error(404, "No chat group " + call.query("group_id"));
                    return;
                }
                if (!group.members.contains(user.id)) {
                    call.error(403, "Not a member of chat group " + group.id);
                    return;
                }
            } else if (call.query("user_id") != null) {
                group = talk(user.id, call.query("user_id").trim());
            } else {
                call.error(400, "group_id or user_id required");
                return;
            }
            JsonArray messages = new JsonArray();
            Set<String> authors = new LinkedHashSet<>();
            if (group != null) {
                Integer seen = group.read.get(user.id);
                for (int i = 0; i < group.messages.size(); i++) {
                    Message message = group.messages.get(i);
                    JsonObject json = json(message);
                    json.addProperty("group_id", group.id);
                    json.addProperty("is_read", message.userId.equals(user.id) || (seen != null && i < seen));
                    messages.add(json);
                }
                authors.addAll(group.members);
                for (Message message : group.messages) {
                    authors.add(message.userId);
                }
                group.read.put(user.id, group.messages.size());
            }
            JsonArray users = new JsonArray();
            for (String id : authors) {
                JsonObject json = new JsonObject();
                json.addProperty("id", Long.parseLong(id));
                Store.User author = store.user(id);
                String avatar = author == null ? null : Store.text(author.profile, "avatar_url");
                json.addProperty("avatar_url", avatar == null || avatar.isEmpty() ? null : avatar);
                users.add(json);
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", messages);
            answer.add("users", users);
            call.send(200, answer);
        }
    }

    /**
     * SendMessageRequest: {message, group_id, appId} from a member → the message as kept; the
     * other members get push 10.
     */
    private void send(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String text = Store.text(body, "message");
        if (text == null || text.trim().isEmpty()) {
            call.error(400, "Empty message");
            return;
        }
        Group group;
        Message message;
        List<Store.User> others = new ArrayList<>();
        synchronized (this) {
            String groupId = Store.text(body, "group_id");
            group = groupId == null ? null : groups.get(number(groupId));
            if (group == null) {
                call.error(404, "No chat group " + groupId);
                return;
            }
            if (!group.members.contains(user.id)) {
                call.error(403, "Not a member of chat group " + group.id);
                return;
            }
            message = new Message(++lastMessageId, user.id, text, System.currentTimeMillis() / 1000);
            group.messages.add(message);
            // the sender has seen the chat up to the own message
            group.read.put(user.id, group.messages.size());
            for (String member : group.members) {
                Store.User other = store.user(member);
                if (other != null && !member.equals(user.id)) {
                    others.add(other);
                }
            }
        }
        for (Store.User other : others) {
            JsonObject push = push("10", user, text);
            push.addProperty("group_id", String.valueOf(group.id));
            pushes.send(other, push);
        }
        JsonObject answer = json(message);
        answer.addProperty("group_id", group.id);
        call.send(200, answer);
    }

    /**
     * MessagesCompanyChatRequest, ?company_id=, to a member of the company: [{id, user_id, name,
     * avatar, text, crdate}], oldest first.
     */
    private void companyHistory(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        String companyId = call.query("company_id");
        if (companyId == null || !user.companies.contains(companyId.trim())) {
            call.error(403, "Not a member of company " + companyId);
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (this) {
            List<Message> messages = companyChats.get(companyId.trim());
            if (messages != null) {
                for (Message message : messages) {
                    JsonObject json = json(message);
                    Store.User author = store.user(message.userId);
                    json.addProperty("name", author == null ? null : name(author));
                    json.addProperty("avatar", author == null ? null : Store.text(author.profile, "avatar_url"));
                    answer.add(json);
                }
            }
        }
        call.send(200, answer);
    }

    /**
     * SendCompanyMessageRequest: {message, company_id, appId} from a member of the company → the
     * message as kept; the company's other members get push 37.
     */
    private void companySend(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String text = Store.text(body, "message");
        String companyId = Store.text(body, "company_id");
        if (text == null || text.trim().isEmpty()) {
            call.error(400, "Empty message");
            return;
        }
        if (companyId == null || !user.companies.contains(companyId.trim())) {
            call.error(403, "Not a member of company " + companyId);
            return;
        }
        Message message;
        synchronized (this) {
            List<Message> messages = companyChats.get(companyId.trim());
            if (messages == null) {
                messages = new ArrayList<>();
                companyChats.put(companyId.trim(), messages);
            }
            message = new Message(++lastMessageId, user.id, text, System.currentTimeMillis() / 1000);
            messages.add(message);
        }
        for (Store.User other : store.users()) {
            if (!other.id.equals(user.id) && other.companies.contains(companyId.trim())) {
                JsonObject push = push("37", user, text);
                push.addProperty("company_id", companyId.trim());
                pushes.send(other, push);
            }
        }
        JsonObject answer = json(message);
        answer.addProperty("name", name(user));
        answer.addProperty("avatar", Store.text(user.profile, "avatar_url"));
        call.send(200, answer);
    }

    /** The group of exactly these two users, or null. */
    private Group talk(String userId, String otherId) {
        for (Group group : groups.values()) {
            if (group.members.size() == 2 && group.members.contains(userId) && group.members.contains(otherId)) {
                return group;
            }
        }
        return null;
    }

    private Message message(JsonObject m) {
        return new Message(++lastMessageId, Store.text(m, "user_id"), Store.text(m, "text"), m.get("crdate").getAsLong());
    }

    private static JsonObject json(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("user_id", Long.parseLong(message.userId));
        json.addProperty("text", message.text);
        json.addProperty("crdate", message.crdate);
        return json;
    }

    /** A chat push's common keys: the sender's name and avatar and the text. */
    private static JsonObject push(String code, Store.User sender, String text) {
        JsonObject push = new JsonObject();
        push.addProperty("push_code", code);
        push.addProperty("username", name(sender));
        push.addProperty("image", Store.text(sender.profile, "avatar_url"));
        push.addProperty("message", text);
        return push;
    }

    private static String name(Store.User user) {
        String first = Store.text(user.profile, "first_name");
        String last = Store.text(user.profile, "last_name");
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return name.isEmpty() ? user.id : name;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
