package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.brirelia.web.params.RestUrls;

/**
 * Events area of the stand-in backend: the event lists with their filters and paging, one event,
 * the event categories and the check-in to an event. Events come from the seed's
 * "events" (see Store.Event), categories from "event_categories", cities from "cities". What
 * depends on the signed-in user is computed for them: is_my and checkin_date (their check-in),
 * is_owner, friends_count and is_friend (their friends checked in), from_city_count and
 * from_country_count (others checked in from their city and country).
 */
final class EventsHandler {

    /** Events in one answer of the list when the request names no limit. */
    private static final int PAGE_SIZE = 50;
    private static final long DAY = 24 * 60 * 60;
    /** Salt of an event's password hash, as EventsAdapter checks it: md5("2event_" + id + "_" + password). */
    private static final String PASSWORD_SALT = "2event_";
    /** Seeded flags, false when the seed leaves them out. */
    private static final String[] FLAGS = {"is_ticket", "is_slider", "is_recommend", "is_top", "is_webinar", "show_visitors"};
    /**
     * Seeded members passed on as they are, left out when the seed has none: the legacy parser
     * (web.Requestable) reads a key that is present as text.
     */
    private static final String[] MEMBERS = {"name", "hashtag", "where", "address", "when", "when_end",
            "description", "description_short", "poster_small", "poster_middle", "poster_big", "eventpage",
            "currency", "hall_id", "map"};

    private final Store store;

    EventsHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.EVENT_ALL, this::list);
        server.on("GET", RestUrls.EVENT_ALL, this::list);
        server.on("GET", RestUrls.EVENT_CATEGORIES, this::categories);
        server.on("GET", RestUrls.EVENT_INFO + "*", this::event);
        server.on("POST", RestUrls.EVENT_ADD_PLANNED, this::checkIn);
    }

    /**
     * The events that pass every filter the request names, earliest first, one page of them.
     * Filters (JSON or form body of a POST, query of a GET; an empty value filters nothing):
     * date_from / date_to (yyyy-MM-dd, dd.MM.yyyy or epoch seconds; an event counts when it runs
     * on any day of the range), title (part of the name or hashtag), category (ids or names, joined
     * by commas), city (id or name), country (code or name), geo ({longitude, latitude, longitude2,
     * latitude2}: the box between two corners; {longitude, latitude, radius}: within radius km),
     * company ([{id}]: events of those companies), is_my (only events the user checked in to).
     * Paging: offset (events to skip), limit (PAGE_SIZE when left out).
     */
    private void list(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        JsonObject filter = "GET".equals(call.method) ? queryFilter(call) : call.body();
        List<Store.Event> found = new ArrayList<>();
        try {
            long from = day(Store.text(filter, "date_from"), 0);
            long to = day(Store.text(filter, "date_to"), Long.MAX_VALUE - DAY);
            Set<String> companies = companies(filter.get("company"));
            boolean onlyMine = flag(filter.get("is_my"));
            for (Store.Event event : store.events()) {
                if (event.end() >= from && event.start() < to + DAY
                        && matchesTitle(event, Store.text(filter, "title"))
                        && matchesCategory(event, Store.text(filter, "category"))
                        && matchesCity(event, Store.text(filter, "city"))
                        && matchesCountry(event, Store.text(filter, "country"))
                        && matchesGeo(event, filter.get("geo"))
                        && (companies == null || companies.contains(String.valueOf(event.number("company_id"))))
                        && (!onlyMine || isCheckedIn(event, viewer))) {
                    found.add(event);
                }
            }
        } catch (IllegalArgumentException e) {
            call.error(400, e.getMessage());
            return;
        }
        int offset = (int) Math.max(0, number(filter, "offset", 0));
        int limit = (int) Math.max(0, number(filter, "limit", PAGE_SIZE));
        JsonArray answer = new JsonArray();
        for (int i = offset; i < found.size() && i < (long) offset + limit; i++) {
            answer.add(json(found.get(i), viewer));
        }
        call.send(200, answer);
    }

    /** {categories: [{id, name}]} */
    private void categories(BackendServer.Call call) throws IOException {
        JsonArray list = new JsonArray();
        for (Store.Category category : store.categories()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", category.id);
            item.addProperty("name", category.name);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", list);
        call.send(200, answer);
    }

    /** events/{id}: the event as the signed-in user sees it. */
    private void event(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        long id = number(call.param(0), -1);
        Store.Event event = id < 0 ? null : store.event(id);
        if (event == null) {
            call.error(404, "No event " + call.param(0));
            return;
        }
        call.send(200, json(event, viewer));
    }

    /**
     * {event_id, checkin_text, interest, appId} (CheckinJSONRequest): checks the signed-in user in
     * to the event; answers {event_id, checkin_id, trip_id}, the trip plan a check-in starts having
     * the check-in's id. A check-in by venue (venue_id alone) names no event here: 400.
     */
    private void checkIn(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long eventId = number(call.body(), "event_id", 0);
        if (eventId <= 0) {
            // a venue's QR code (CheckinJSONRequest(venueId)): the check-in goes to the venue's event
            eventId = venueEvent(number(call.body(), "venue_id", 0));
        }
        if (eventId <= 0) {
            call.error(400, "event_id is required");
            return;
        }
        Store.Event event = store.event(eventId);
        if (event == null) {
            call.error(404, "No event " + eventId);
            return;
        }
        long checkinId = store.checkIn(event, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("event_id", event.id);
        answer.addProperty("checkin_id", checkinId);
        answer.addProperty("trip_id", checkinId);
        call.send(200, answer);
    }

    /** The event whose seeded "venues" [{id, name}] hold that venue; 0 for none. */
    private long venueEvent(long venueId) {
        for (Store.Event event : store.events()) {
            JsonElement venues = event.data.get("venues");
            if (venueId > 0 && venues != null && venues.isJsonArray()) {
                for (JsonElement venue : venues.getAsJsonArray()) {
                    if (venue.getAsJsonObject().get("id").getAsLong() == venueId) {
                        return event.id;
                    }
                }
            }
        }
        return 0;
    }

    /** The event JSON as the viewer sees it: the keys of the app's Event (EventDbContract). */
    JsonObject json(Store.Event event, Store.User viewer) {
        synchronized (store) {
            JsonObject data = event.data;
            JsonObject out = new JsonObject();
            out.addProperty("id", event.id);
            out.addProperty("event_id", event.id);
            for (String key : MEMBERS) {
                JsonElement value = data.get(key);
                if (value != null && !value.isJsonNull()) {
                    out.add(key, value.deepCopy());
                }
            }
            Store.Category category = store.category(event.number("category_id"));
            out.addProperty("category_id", event.number("category_id"));
            if (category != null) {
                out.addProperty("category", category.name);
            }
            Store.City city = store.city(event.number("city_id"));
            out.addProperty("city_id", event.number("city_id"));
            if (city != null) {
                out.addProperty("city", city.name);
                out.addProperty("country", city.country);
            }
            out.addProperty("company_id", event.number("company_id"));
            for (String flag : FLAGS) {
                out.addProperty(flag, flag(data.get(flag)));
            }
            out.addProperty("is_free", !flag(data.get("is_ticket")));

            String password = Store.text(data, "password");
            out.addProperty("enable_password", password != null);
            if (password != null) {
                out.addProperty("password", Store.md5(PASSWORD_SALT + event.id + "_" + password));
            }

            Long checkedIn = event.checkins.get(viewer.id);
            out.addProperty("is_my", checkedIn != null);
            out.addProperty("checkin_date", checkedIn == null ? 0 : checkedIn);
            out.addProperty("is_owner", event.owners.contains(viewer.id));
            out.addProperty("total_people", event.checkins.size());
            Store.City home = store.city(number(viewer.profile, "city_id", -1));
            int friends = 0;
            int fromCity = 0;
            int fromCountry = 0;
            for (String userId : event.checkins.keySet()) {
                if (viewer.friends.contains(userId)) {
                    friends++;
                }
                Store.User user = store.user(userId);
                Store.City userCity = user == null ? null : store.city(number(user.profile, "city_id", -1));
                if (user != viewer && home != null && userCity != null) {
                    if (userCity.id == home.id) {
                        fromCity++;
                    }
                    if (userCity.country.equals(home.country)) {
                        fromCountry++;
                    }
                }
            }
            out.addProperty("friends_count", friends);
            out.addProperty("is_friend", friends > 0);
            out.addProperty("from_city_count", fromCity);
            out.addProperty("from_country_count", fromCountry);

            // the schedule's days: the start of each day (UTC) the event runs on
            JsonArray schedule = new JsonArray();
            for (long day = event.start() - event.start() % DAY; day <= event.end(); day += DAY) {
                schedule.add(day);
            }
            out.add("schedule", schedule);
            return out;
        }
    }

    private static boolean isCheckedIn(Store.Event event, Store.User user) {
        return event.checkins.containsKey(user.id);
    }

    private static boolean matchesTitle(Store.Event event, String title) {
        if (blank(title)) {
            return true;
        }
        String text = title.trim().toLowerCase(Locale.ROOT);
        return contains(Store.text(event.data, "name"), text) || contains(Store.text(event.data, "hashtag"), text);
    }

    private boolean matchesCategory(Store.Event event, String categories) {
        if (blank(categories)) {
            return true;
        }
        Store.Category category = store.category(event.number("category_id"));
        for (String wanted : categories.split(",")) {
            wanted = wanted.trim();
            if (wanted.equals(String.valueOf(event.number("category_id")))
                    || (category != null && wanted.equalsIgnoreCase(category.name))) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesCity(Store.Event event, String city) {
        if (blank(city) || city.trim().matches("-\\d+")) {
            return true;
        }
        Store.City eventCity = store.city(event.number("city_id"));
        return city.trim().equals(String.valueOf(event.number("city_id")))
                || (eventCity != null && city.trim().equalsIgnoreCase(eventCity.name));
    }

    private boolean matchesCountry(Store.Event event, String country) {
        if (blank(country)) {
            return true;
        }
        Store.City eventCity = store.city(event.number("city_id"));
        return eventCity != null
                && (country.trim().equalsIgnoreCase(eventCity.code) || country.trim().equalsIgnoreCase(eventCity.country));
    }

    private static boolean matchesGeo(Store.Event event, JsonElement geo) {
        if (geo == null || !geo.isJsonObject()) {
            return true;
        }
        JsonObject area = geo.getAsJsonObject();
        JsonElement map = event.data.get("map");
        if (map == null || !map.isJsonObject()) {
            return false;
        }
        double lat = map.getAsJsonObject().get("lat").getAsDouble();
        double lng = map.getAsJsonObject().get("lng").getAsDouble();
        double latitude = coordinate(area, "latitude");
        double longitude = coordinate(area, "longitude");
        if (area.has("latitude2") && area.has("longitude2")) {
            double latitude2 = coordinate(area, "latitude2");
            double longitude2 = coordinate(area, "longitude2");
            boolean inLatitude = lat >= Math.min(latitude, latitude2) && lat <= Math.max(latitude, latitude2);
            // south-west to north-east: a box whose west edge lies east of its east edge crosses 180°
            boolean inLongitude = longitude <= longitude2
                    ? lng >= longitude && lng <= longitude2
                    : lng >= longitude || lng <= longitude2;
            return inLatitude && inLongitude;
        }
        if (area.has("radius")) {
            return distanceKm(latitude, longitude, lat, lng) <= coordinate(area, "radius");
        }
        throw new IllegalArgumentException("geo needs longitude2 and latitude2, or radius");
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double coordinate(JsonObject area, String key) {
        String value = Store.text(area, key);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("geo." + key + " must be a number");
        }
    }

    /** The company ids of [{id}] (or plain ids); null when the request names no companies. */
    private static Set<String> companies(JsonElement company) {
        if (company == null || !company.isJsonArray()) {
            return null;
        }
        Set<String> ids = new HashSet<>();
        for (JsonElement item : company.getAsJsonArray()) {
            String id = item.isJsonObject() ? Store.text(item.getAsJsonObject(), "id") : item.getAsString();
            if (id != null) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The query of a GET as string members, the "?lang=" the app appends aside. */
    private static JsonObject queryFilter(BackendServer.Call call) {
        JsonObject filter = new JsonObject();
        for (String key : new String[]{"date_from", "date_to", "title", "category", "city", "country",
                "is_my", "offset", "limit"}) {
            if (call.query(key) != null) {
                filter.addProperty(key, call.query(key));
            }
        }
        return filter;
    }

    /**
     * The start of the day (UTC, epoch seconds) a date names: yyyy-MM-dd, dd.MM.yyyy, dd/MM/yyyy,
     * or epoch seconds (milliseconds when the number is that large); the fallback when empty.
     */
    private static long day(String date, long fallback) {
        if (blank(date)) {
            return fallback;
        }
        String text = date.trim();
        if (text.matches("\\d+")) {
            long value = Long.parseLong(text);
            value = value > 100000000000L ? value / 1000 : value;
            return value - value % DAY;
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(text).getTime() / 1000;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + date);
    }

    private static boolean flag(JsonElement value) {
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return false;
        }
        String text = value.getAsString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    private static long number(JsonObject object, String key, long fallback) {
        return number(Store.text(object, key), fallback);
    }

    private static long number(String text, long fallback) {
        if (blank(text)) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
