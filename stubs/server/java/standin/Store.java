package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's data, in memory: users (profile, social accounts, e-mail password,
 * token, companies, friends), companies with their access codes, cities, event categories, events
 * with their check-ins, the devices' push ids, meeting requests, the accounts of the sign-in
 * networks (Facebook, VK, Twitter) with the tokens their sign-in pages gave out, the profile tag
 * lists and what users did (their check-ins and tickets). It starts from the seed file
 * (stubs/seed.json, see its shape there) and changes only through what the app posts. Compound
 * changes lock on the store.
 */
final class Store {

    static final class Social {
        final int net;
        final String id;

        Social(int net, String id) {
            this.net = net;
            this.id = id;
        }
    }

    static final class User {
        final String id;
        /** Random, given once per user: XMPP logs in with its first 8 characters. */
        final String token;
        /** Profile members under the API's key names (first_name, city_id, birthday, ...). */
        final JsonObject profile;
        final List<Social> socials = new ArrayList<>();
        /** The password as the app sends it: md5 of what the user typed; null without one. */
        String passwordHash;
        final Set<String> companies = new LinkedHashSet<>();
        final Set<String> friends = new LinkedHashSet<>();
        /** A banned user may sign in, but IS_BANED tells the app to keep them out. */
        boolean banned;

        User(String id, String token, JsonObject profile) {
            this.id = id;
            this.token = token;
            this.profile = profile;
        }

        String email() {
            return text(profile, "email");
        }
    }

    static final class Company {
        final String id;
        final String name;
        final String code;

        Company(String id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }
    }

    static final class City {
        final long id;
        final String name;
        final String country;
        final String code;

        City(long id, String name, String country, String code) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.code = code;
        }
    }

    /** A meeting request: the inviting user (owner), the invited one, the request as posted. */
    static final class Meeting {
        final long requestId;
        final String owner;
        final String invited;
        final JsonObject request;
        /** The invited user's answer: 1 accepted, 0 declined; null before one. */
        Integer response;
        /** Whether each side shares its position during the meeting: 1 yes, 0 no. */
        int ownerGeo;
        int invitedGeo;

        Meeting(long requestId, String owner, String invited, JsonObject request) {
            this.requestId = requestId;
            this.owner = owner;
            this.invited = invited;
            this.request = request;
        }
    }

    static final class Category {
        final long id;
        final String name;

        Category(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * An account on a sign-in network (Facebook, VK, Twitter): what the user types on the
     * network's sign-in page (login, password) and what the network's API tells about them.
     */
    static final class NetworkAccount {
        final int net;
        final String id;
        final String login;
        final String password;
        /** The account's public data, under the network API's own key names. */
        final JsonObject data;

        NetworkAccount(int net, String id, String login, String password, JsonObject data) {
            this.net = net;
            this.id = id;
            this.login = login;
            this.password = password;
            this.data = data;
        }
    }

    /**
     * Something a user did, as friends see it in the feed and others in the profile: a check-in
     * (action 0) or a bought ticket (action 1) for a flight (type 0), a train (1), an event (2) or a
     * hotel (3), at date (epoch ms). activity is what it was about, {id, title, address,
     * date_start (epoch s)}; details holds what a profile's lists need besides (event: city,
     * where; train: full_number, from, to, depart_station, arrive_station, arrive_time).
     */
    static final class Deed {
        final String user;
        final int action;
        final int type;
        final long date;
        final JsonObject activity;
        final JsonObject details;

        Deed(String user, int action, int type, long date, JsonObject activity, JsonObject details) {
            this.user = user;
            this.action = action;
            this.type = type;
            this.date = date;
            this.activity = activity;
            this.details = details;
        }
    }

    /**
     * An event as seeded: the API's own members (name, where, when, map, ...) in data, the
     * references (category_id, city_id, company_id), the users who run it and the users checked in
     * to it with the time they did (epoch seconds) and the check-in's id. Per-viewer members are
     * computed by the handler.
     */
    static final class Event {
        final long id;
        final JsonObject data;
        final Set<String> owners = new LinkedHashSet<>();
        final Map<String, Long> checkins = new LinkedHashMap<>();
        final Map<String, Long> checkinIds = new LinkedHashMap<>();

        Event(long id, JsonObject data) {
            this.id = id;
            this.data = data;
        }

        long start() {
            return data.get("when").getAsLong();
        }

        /** The end, or the start for an event without one. */
        long end() {
            JsonElement end = data.get("when_end");
            return end == null || end.isJsonNull() || end.getAsLong() == 0 ? start() : end.getAsLong();
        }

        long number(String key) {
            JsonElement value = data.get(key);
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<Long, City> cities = new LinkedHashMap<>();
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private final Map<Long, Event> events = new LinkedHashMap<>();
    /** push id → user id ("" before sign-in) and push id → app id */
    private final Map<String, String> pushOwners = new LinkedHashMap<>();
    private final Map<String, String> pushApps = new LinkedHashMap<>();
    private final Map<Long, Meeting> meetings = new LinkedHashMap<>();
    /** tag list name (business, countries, hobbies) → [{id, name}] */
    private final Map<String, JsonArray> tags = new LinkedHashMap<>();
    private final List<Deed> deeds = new ArrayList<>();
    private long lastUserId;
    private long lastMeetingId;
    private final List<NetworkAccount> networkAccounts = new ArrayList<>();
    /** access tokens the networks' sign-in pages gave out → the account */
    private final Map<String, NetworkAccount> networkTokens = new LinkedHashMap<>();
    private long lastCheckinId;
    /** The seed file as read: each area's handler takes its own top-level key from it. */
    private JsonObject seed;

    static Store load(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        Store store = new Store();
        store.seed = seed;
        for (JsonElement e : array(seed, "companies")) {
            JsonObject c = e.getAsJsonObject();
            store.companies.put(text(c, "id"), new Company(text(c, "id"), text(c, "name"), text(c, "code")));
        }
        for (JsonElement e : array(seed, "cities")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("id").getAsLong();
            store.cities.put(id, new City(id, text(c, "name"), text(c, "country"), text(c, "code")));
        }
        for (JsonElement e : array(seed, "network_accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject data = a.has("data") ? a.getAsJsonObject("data").deepCopy() : new JsonObject();
            store.networkAccounts.add(new NetworkAccount(a.get("net").getAsInt(), text(a, "id"), text(a, "login"),
                    text(a, "password"), data));
        }
        for (JsonElement e : array(seed, "event_categories")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("id").getAsLong();
            store.categories.put(id, new Category(id, text(c, "name")));
        }
        for (JsonElement e : array(seed, "events")) {
            JsonObject data = e.getAsJsonObject().deepCopy();
            Event event = new Event(data.get("id").getAsLong(), data);
            for (JsonElement owner : array(data, "owners")) {
                event.owners.add(owner.getAsString());
            }
            for (JsonElement c : array(data, "checkins")) {
                JsonObject checkin = c.getAsJsonObject();
                event.checkins.put(text(checkin, "user_id"), checkin.get("date").getAsLong());
                event.checkinIds.put(text(checkin, "user_id"), ++store.lastCheckinId);
            }
            data.remove("owners");
            data.remove("checkins");
            store.events.put(event.id, event);
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject profile = u.has("profile") ? u.getAsJsonObject("profile").deepCopy() : new JsonObject();
            User user = new User(text(u, "id"), newToken(), profile);
            for (JsonElement s : array(u, "social")) {
                JsonObject social = s.getAsJsonObject();
                user.socials.add(new Social(social.get("net").getAsInt(), text(social, "id")));
            }
            String password = text(u, "password");
            user.passwordHash = password == null ? null : md5(password);
            user.banned = u.has("banned") && u.get("banned").getAsBoolean();
            for (JsonElement c : array(u, "companies")) {
                user.companies.add(c.getAsString());
            }
            for (JsonElement f : array(u, "friends")) {
                user.friends.add(f.getAsString());
            }
            store.users.put(user.id, user);
            store.lastUserId = Math.max(store.lastUserId, Long.parseLong(user.id));
        }
        JsonElement tagLists = seed.get("tags");
        if (tagLists != null && tagLists.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tagLists.getAsJsonObject().entrySet()) {
                store.tags.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
            }
        }
        for (JsonElement e : array(seed, "user_actions")) {
            JsonObject d = e.getAsJsonObject();
            store.deeds.add(new Deed(text(d, "user"), d.get("action").getAsInt(), d.get("type").getAsInt(),
                    d.get("date").getAsLong(), d.getAsJsonObject("activity").deepCopy(),
                    d.has("details") ? d.getAsJsonObject("details").deepCopy() : new JsonObject()));
        }
        // friendship goes both ways
        for (User user : store.users.values()) {
            for (String friend : user.friends) {
                User other = store.users.get(friend);
                if (other != null) {
                    other.friends.add(user.id);
                }
            }
        }
        return store;
    }

    synchronized User user(String id) {
        return id == null ? null : users.get(id.trim());
    }

    /** A copy of the seed's object under that top-level key (an area's seed); empty without one. */
    JsonObject seedObject(String key) {
        JsonElement value = seed.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** A copy of the seed's array under that top-level key (an area's seed); empty without one. */
    JsonArray seedArray(String key) {
        JsonElement value = seed.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray().deepCopy() : new JsonArray();
    }

    synchronized User userByToken(String token) {
        if (token != null) {
            for (User user : users.values()) {
                if (user.token.equals(token)) {
                    return user;
                }
            }
        }
        return null;
    }

    /** How an area answers an error: {"error": message} (Call.error) or its API's own shape. */
    interface ErrorAnswer {
        void send(BackendServer.Call call, int status, String message) throws IOException;
    }

    /** The user of the call's token; null, after answering 401 "Not signed in", without one. */
    User signedIn(BackendServer.Call call) throws IOException {
        return signedIn(call, BackendServer.Call::error);
    }

    /** As signedIn(call), answering the 401 in the area's own error shape. */
    User signedIn(BackendServer.Call call, ErrorAnswer error) throws IOException {
        User user = userByToken(call.token());
        if (user == null) {
            error.send(call, 401, "Not signed in");
        }
        return user;
    }

    synchronized User userBySocial(int net, String socialId) {
        for (User user : users.values()) {
            for (Social social : user.socials) {
                if (social.net == net && social.id.equals(socialId)) {
                    return user;
                }
            }
        }
        return null;
    }

    synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email())) {
                return user;
            }
        }
        return null;
    }

    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Adds a user with the next id and a new token. */
    synchronized User addUser(JsonObject profile) {
        lastUserId++;
        User user = new User(String.valueOf(lastUserId), newToken(), profile);
        users.put(user.id, user);
        return user;
    }

    synchronized Company company(String id) {
        return id == null ? null : companies.get(id.trim());
    }

    synchronized City city(long id) {
        return cities.get(id);
    }

    synchronized List<Category> categories() {
        return new ArrayList<>(categories.values());
    }

    synchronized Category category(long id) {
        return categories.get(id);
    }

    synchronized List<City> cities() {
        return new ArrayList<>(cities.values());
    }

    /** All events, earliest first. */
    synchronized List<Event> events() {
        List<Event> result = new ArrayList<>(events.values());
        result.sort((a, b) -> Long.compare(a.start(), b.start()));
        return result;
    }

    synchronized Event event(long id) {
        return events.get(id);
    }

    /**
     * Checks the user in to the event now, once: a user checked in already keeps the check-in.
     * Returns the check-in's id.
     */
    synchronized long checkIn(Event event, User user) {
        if (!event.checkins.containsKey(user.id)) {
            event.checkins.put(user.id, System.currentTimeMillis() / 1000);
            event.checkinIds.put(user.id, ++lastCheckinId);
        }
        return event.checkinIds.get(user.id);
    }

    /** Keeps a device's push id, owned by the signed-in user or by nobody yet. */
    synchronized void registerPushId(String pushId, String app, User owner) {
        pushOwners.put(pushId, owner == null ? "" : owner.id);
        pushApps.put(pushId, app);
    }

    /** The push ids the user's devices registered, oldest first. */
    synchronized List<String> pushIds(User user) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : pushOwners.entrySet()) {
            if (e.getValue().equals(user.id)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** Keeps a new meeting request under the next request id. */
    synchronized Meeting addMeeting(User owner, User invited, JsonObject request) {
        lastMeetingId++;
        Meeting meeting = new Meeting(lastMeetingId, owner.id, invited.id, request);
        meetings.put(meeting.requestId, meeting);
        return meeting;
    }

    synchronized Meeting meeting(long requestId) {
        return meetings.get(requestId);
    }

    /** Every meeting request, oldest first. */
    synchronized List<Meeting> meetings() {
        return new ArrayList<>(meetings.values());
    }

    /** The account of that network whose login (case aside) and password these are, or null. */
    synchronized NetworkAccount networkAccount(int net, String login, String password) {
        for (NetworkAccount account : networkAccounts) {
            if (account.net == net && login != null && login.trim().equalsIgnoreCase(account.login)
                    && account.password != null && account.password.equals(password)) {
                return account;
            }
        }
        return null;
    }

    synchronized List<NetworkAccount> networkAccounts(int net) {
        List<NetworkAccount> result = new ArrayList<>();
        for (NetworkAccount account : networkAccounts) {
            if (account.net == net) {
                result.add(account);
            }
        }
        return result;
    }

    synchronized NetworkAccount networkAccountById(int net, String id) {
        for (NetworkAccount account : networkAccounts) {
            if (account.net == net && account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** A new access token of the network for the account. */
    synchronized String issueNetworkToken(NetworkAccount account) {
        String token = newToken();
        networkTokens.put(token, account);
        return token;
    }

    /** The account of that network the token was given to, or null. */
    synchronized NetworkAccount networkAccountByToken(int net, String token) {
        NetworkAccount account = token == null ? null : networkTokens.get(token.trim());
        return account != null && account.net == net ? account : null;
    }

    /** The user id a push id is registered to ("" when sent before sign-in), or null when unknown. */
    synchronized String pushOwner(String pushId) {
        return pushOwners.get(pushId);
    }

    /** A tag list ([{id, name}]), or null when there is no list of that name. */
    synchronized JsonArray tags(String list) {
        JsonArray names = tags.get(list);
        return names == null ? null : names.deepCopy();
    }

    /** What the users did, in the order it is held. */
    synchronized List<Deed> deeds() {
        return new ArrayList<>(deeds);
    }

    /** The first of the keys that the object holds as a non-null value, as text; else null. */
    static String text(JsonObject object, String... keys) {
        for (String key : keys) {
            JsonElement value = object.get(key);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
        return null;
    }

    /** Lower-case hex MD5 of the UTF-8 text, 32 digits. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return String.format("%040x", new BigInteger(1, bytes));
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
