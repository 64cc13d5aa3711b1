package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * QR scans and users' positions in the stand-in backend: the people whose QR code a user scanned
 * at an event (EVENT_SCAN_QR: POST records a scan, GET lists the signed-in user's), the position
 * each user's device sends (the taxi API's user/geo/, as SendMyLocationRunnable posts it) and the
 * positions of an event's people on its map (USERS_LOCATION); a ride's "show my location" body
 * (SetShowLocationRequest) on the same URL goes to TaxiGroupsHandler. Seeded from the seed's
 * "scans_and_positions": {qr_scans: [{id, by, user_id, event_id, crdate}], positions: {user id:
 * {lat, lng}}}.
 */
final class ScansAndPositionsHandler {

    /** The taxi API's geo endpoint (CallTaxiApiContract.REQUEST_SAVE_USER_GEO_LOCATION). */
    private static final String USER_GEO = TaxiHandler.BASE + "user/geo/";
    /** filter_from value for people from the viewer's own city. */
    private static final String FILTER_FROM_MY_REGION = "1";

    /** A scan: the scanning user (by) saw user's code at the event, at crdate (epoch s). */
    private static final class Scan {
        final long id;
        final String by;
        final String user;
        final long event;
        final long crdate;

        Scan(long id, String by, String user, long event, long crdate) {
            this.id = id;
            this.by = by;
            this.user = user;
            this.event = event;
            this.crdate = crdate;
        }
    }

    private final Store store;
    private final List<Scan> scans = new ArrayList<>();
    /** user id → {lat, lng}: the current position; and the one before it */
    private final Map<String, double[]> positions = new LinkedHashMap<>();
    private final Map<String, double[]> lastPositions = new LinkedHashMap<>();
    private long lastScanId;
    /** SetShowLocationRequest's body on the same URL: TaxiGroupsHandler's, whose rides it changes. */
    BackendServer.Handler showLocation;

    ScansAndPositionsHandler(Store store) throws IOException {
        this.store = store;
        JsonObject own = store.seedObject("scans_and_positions");
        if (own.has("qr_scans")) {
            for (JsonElement e : own.getAsJsonArray("qr_scans")) {
                JsonObject s = e.getAsJsonObject();
                Scan scan = new Scan(s.get("id").getAsLong(), Store.text(s, "by"), Store.text(s, "user_id"),
                        s.get("event_id").getAsLong(), s.get("crdate").getAsLong());
                scans.add(scan);
                lastScanId = Math.max(lastScanId, scan.id);
            }
        }
        if (own.has("positions")) {
            for (Map.Entry<String, JsonElement> e : own.getAsJsonObject("positions").entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                positions.put(e.getKey(), new double[]{p.get("lat").getAsDouble(), p.get("lng").getAsDouble()});
            }
        }
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.EVENT_SCAN_QR, this::scan);
        server.on("GET", RestUrls.EVENT_SCAN_QR, this::scans);
        server.on("POST", USER_GEO, this::position);
        server.on("GET", RestUrls.USERS_LOCATION, this::usersLocation);
    }

    /**
     * EventScanQrRequest {user_id, event_id}: the signed-in user scanned that user's code at the
     * event; a second scan of the same person at the same event keeps the first. Answers the scan
     * as GET lists it.
     */
    private void scan(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        Store.User user = store.user(Store.text(call.body(), "user_id"));
        String eventId = Store.text(call.body(), "event_id");
        Store.Event event = eventId == null || !eventId.matches("\\d+") ? null : store.event(Long.parseLong(eventId));
        if (user == null || event == null) {
            call.error(404, user == null ? "Unknown user" : "Unknown event");
            return;
        }
        Scan found = null;
        synchronized (this) {
            for (Scan scan : scans) {
                if (scan.by.equals(viewer.id) && scan.user.equals(user.id) && scan.event == event.id) {
                    found = scan;
                }
            }
            if (found == null) {
                found = new Scan(++lastScanId, viewer.id, user.id, event.id, System.currentTimeMillis() / 1000);
                scans.add(found);
            }
        }
        call.send(200, json(found));
    }

    /** [{id, event (its name), crdate, user: {user_id, first_name, ...}}] of the signed-in user's scans. */
    private void scans(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (Scan scan : scans) {
                if (scan.by.equals(viewer.id) && store.user(scan.user) != null) {
                    answer.add(json(scan));
                }
            }
        }
        call.send(200, answer);
    }

    private JsonObject json(Scan scan) {
        Store.Event event = store.event(scan.event);
        Store.User user = store.user(scan.user);
        JsonObject person = new JsonObject();
        person.addProperty("user_id", Long.parseLong(user.id));
        // QrUserDeserializer reads every member as a string: none is left null
        for (String key : new String[]{"first_name", "last_name", "company", "position", "status", "avatar_url"}) {
            String value = Store.text(user.profile, key);
            person.addProperty(key, value == null ? "" : value);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", scan.id);
        answer.addProperty("event", event == null ? "" : Store.text(event.data, "name"));
        answer.addProperty("crdate", scan.crdate);
        answer.add("user", person);
        return answer;
    }

    /**
     * {pos_lat, pos_lng}: the signed-in user's position now; the one before becomes the last.
     * Answers {user_id, pos_lat_crnt, pos_lng_crnt, pos_lat_last, pos_lng_last}.
     */
    private void position(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        if (showLocation != null && call.body().has("show_location")) {
            showLocation.handle(call);
            return;
        }
        double[] position;
        try {
            position = new double[]{Double.parseDouble(Store.text(call.body(), "pos_lat")),
                    Double.parseDouble(Store.text(call.body(), "pos_lng"))};
        } catch (NullPointerException | NumberFormatException e) {
            call.error(400, "pos_lat and pos_lng must be numbers");
            return;
        }
        synchronized (this) {
            double[] last = positions.put(viewer.id, position);
            if (last != null) {
                lastPositions.put(viewer.id, last);
            }
        }
        call.send(200, position(viewer.id));
    }

    /**
     * What user/geo/ answers of a user (the taxi API's GET, TaxiGroupsHandler, asks here too):
     * {user_id, pos_lat_crnt, pos_lng_crnt, pos_lat_last, pos_lng_last}; null without a position.
     */
    synchronized JsonObject position(String userId) {
        double[] position = positions.get(userId);
        if (position == null) {
            return null;
        }
        double[] last = lastPositions.containsKey(userId) ? lastPositions.get(userId) : position;
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", userId);
        answer.addProperty("pos_lat_crnt", position[0]);
        answer.addProperty("pos_lng_crnt", position[1]);
        answer.addProperty("pos_lat_last", last[0]);
        answer.addProperty("pos_lng_last", last[1]);
        return answer;
    }

    /**
     * events/{id}/locations/users/?filter_from=1&only_friends=true: [{user_id, pos_lat_crnt,
     * pos_lng_crnt, first_name, last_name, avatar_url, company, position}] of the people checked in
     * to the event whose position is known, the signed-in user left out; only_friends: only their
     * friends; filter_from=1: only people from their city.
     */
    private void usersLocation(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        String eventId = call.param(0);
        Store.Event event = eventId.matches("\\d+") ? store.event(Long.parseLong(eventId)) : null;
        if (event == null) {
            call.error(404, "No event " + eventId);
            return;
        }
        boolean friendsOnly = "true".equals(call.query("only_friends"));
        boolean myRegion = FILTER_FROM_MY_REGION.equals(call.query("filter_from"));
        List<String> checkedIn;
        synchronized (store) {
            checkedIn = new ArrayList<>(event.checkins.keySet());
        }
        JsonArray answer = new JsonArray();
        for (String id : checkedIn) {
            Store.User user = store.user(id);
            double[] position;
            synchronized (this) {
                position = positions.get(id);
            }
            if (user == null || user == viewer || position == null
                    || friendsOnly && !viewer.friends.contains(id)
                    || myRegion && !sameCity(user, viewer)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("user_id", user.id);
            item.addProperty("pos_lat_crnt", position[0]);
            item.addProperty("pos_lng_crnt", position[1]);
            // ShowUsersLocationRunnable trims avatar_url: no member is left null
            for (String key : new String[]{"first_name", "last_name", "avatar_url", "company", "position"}) {
                String value = Store.text(user.profile, key);
                item.addProperty(key, value == null ? "" : value);
            }
            answer.add(item);
        }
        call.send(200, answer);
    }

    private static boolean sameCity(Store.User a, Store.User b) {
        String city = Store.text(a.profile, "city_id");
        return city != null && city.equals(Store.text(b.profile, "city_id"));
    }
}
