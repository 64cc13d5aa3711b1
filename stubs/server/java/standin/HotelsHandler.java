package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.brirelia.web.params.RestUrls;

/**
 * Hotels area of the stand-in backend (the RestUrls HOTEL* API): the hotels of the seed's
 * "hotels" key with their rooms, the users' stays (check-ins) at them, and room bookings. Dates in
 * queries and bodies are epoch seconds. The card of a booking is charged by a billing service,
 * {@link HotelBilling}, which answers unpaid unless a test says otherwise: an unpaid booking holds
 * the room but is not confirmed (status UC), a paid one is (CF).
 */
final class HotelsHandler {

    private static final long DAY = 24 * 60 * 60;
    /** Events this close to a hotel (km) are "near" it. */
    private static final double NEAR_KM = 3.0;
    private static final String[] CANCEL_REASONS = {"HOC", "COP", "FBP", "FBH", "CNL", "NSY", "OTH"};
    private static final String[] DETAIL_TEXTS = {"propertyDescription", "amenitiesDescription",
            "businessAmenitiesDescription", "roomInformation", "checkInInstructions"};

    /** A stay of a user at a hotel. */
    private static final class Stay {
        final long id;
        final String userId;
        final long hotelId;
        final long in;
        final long out;
        final JsonObject posted;

        Stay(long id, String userId, long hotelId, long in, long out, JsonObject posted) {
            this.id = id;
            this.userId = userId;
            this.hotelId = hotelId;
            this.in = in;
            this.out = out;
            this.posted = posted;
        }
    }

    /** A booked room. */
    private static final class Booking {
        final long itineraryId;
        final String userId;
        final long hotelId;
        final JsonObject room;
        final long arrival;
        final long departure;
        final String email;
        String status;

        Booking(long itineraryId, String userId, long hotelId, JsonObject room, long arrival, long departure,
                String email, String status) {
            this.itineraryId = itineraryId;
            this.userId = userId;
            this.hotelId = hotelId;
            this.room = room;
            this.arrival = arrival;
            this.departure = departure;
            this.email = email;
            this.status = status;
        }
    }

    private final Store store;
    private final ProfileHandler profiles;
    private final EventsHandler events;
    private final Map<Long, JsonObject> hotels = new LinkedHashMap<>();
    private final List<Stay> stays = new ArrayList<>();
    private final Map<Long, Booking> bookings = new LinkedHashMap<>();
    private long lastStayId;
    private long lastItineraryId = 70000;

    HotelsHandler(Store store) throws IOException {
        this.store = store;
        this.profiles = new ProfileHandler(store);
        this.events = new EventsHandler(store);
        JsonObject area = store.seedObject("hotels");
        for (JsonElement e : array(area, "hotels")) {
            JsonObject hotel = e.getAsJsonObject().deepCopy();
            hotels.put(hotel.get("id").getAsLong(), hotel);
        }
        for (JsonElement e : array(area, "checkins")) {
            JsonObject c = e.getAsJsonObject();
            stays.add(new Stay(++lastStayId, Store.text(c, "user_id"), c.get("hotel_id").getAsLong(),
                    c.get("in_date").getAsLong(), c.get("out_date").getAsLong(), new JsonObject()));
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.HOTELS_SEARCH, this::search);
        server.on("GET", RestUrls.HOTEL_DETAILS, this::details);
        server.on("GET", RestUrls.HOTEL_ROOMS, this::rooms);
        server.on("GET", RestUrls.HOTEL_USER_CHECKINS, this::userCheckins);
        server.on("GET", RestUrls.HOTEL_PEOPLE, this::people);
        server.on("GET", RestUrls.HOTEL_EVENTS, this::nearEvents);
        server.on("POST", RestUrls.HOTEL_CHECK_IN, this::checkIn);
        server.on("DELETE", RestUrls.HOTEL_CHECK_IN + "%d/", this::checkOut);
        server.on("POST", RestUrls.HOTEL_BOOKING, this::book);
        server.on("POST", RestUrls.HOTEL_BOOKING_CANCEL, this::cancel);
    }

    /**
     * ?city=&city_id=&arrival=&departure=&adults=: the hotels of the city (by id, else by name)
     * with a room for the guests over the stay, each with its cheapest such room's rate.
     */
    private void search(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        long[] stay = stay(call, "arrival", "departure");
        if (stay == null) {
            return;
        }
        int adults = (int) number(call.query("adults"), 1);
        long cityId = number(call.query("city_id"), 0);
        String cityName = call.query("city");
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (JsonObject hotel : hotels.values()) {
                Store.City city = store.city(hotel.get("city_id").getAsLong());
                boolean inCity = cityId > 0 ? hotel.get("city_id").getAsLong() == cityId
                        : city != null && cityName != null && city.name.equalsIgnoreCase(cityName.trim());
                if (!inCity) {
                    continue;
                }
                JsonObject cheapest = null;
                int left = 0;
                for (JsonObject room : rooms(hotel, stay[0], stay[1], adults)) {
                    left += room.get("left").getAsInt();
                    if (cheapest == null || rate(room) < rate(cheapest)) {
                        cheapest = room;
                    }
                }
                if (cheapest == null) {
                    continue;
                }
                JsonObject out = new JsonObject();
                out.addProperty("hotelId", hotel.get("id").getAsLong());
                for (String key : new String[]{"name", "thumbNailUrl", "hotelRating", "tripAdvisorRating",
                        "proximityDistance", "proximityUnit"}) {
                    out.add(key, hotel.get(key));
                }
                out.addProperty("currentAllotment", left);
                out.addProperty("averageRate", rate(cheapest));
                out.add("averageBaseRate", cheapest.has("baseRate") ? cheapest.get("baseRate") : cheapest.get("rate"));
                out.add("rateCurrencyCode", hotel.get("currency"));
                answer.add(out);
            }
        }
        call.send(200, answer);
    }

    /** The hotel's description, place, amenities and photos. */
    private void details(BackendServer.Call call) throws IOException {
        JsonObject hotel = hotel(call);
        if (hotel == null) {
            return;
        }
        JsonObject out = new JsonObject();
        out.add("name", hotel.get("name"));
        out.add("latitude", hotel.get("latitude"));
        out.add("longitude", hotel.get("longitude"));
        out.add("amenityMask", hotel.get("amenityMask"));
        for (String key : DETAIL_TEXTS) {
            if (hotel.has(key)) {
                out.add(key, hotel.get(key));
            }
        }
        JsonArray amenities = new JsonArray();
        for (JsonElement a : array(hotel, "amenities")) {
            JsonObject amenity = new JsonObject();
            amenity.add("amenity", a);
            amenities.add(amenity);
        }
        out.add("amenities", amenities);
        out.add("hotelImages", array(hotel, "images").deepCopy());
        call.send(200, out);
    }

    /** ?arrival=&departure=&adults=: the rooms left for the guests over the stay, with their price. */
    private void rooms(BackendServer.Call call) throws IOException {
        JsonObject hotel = hotel(call);
        if (hotel == null) {
            return;
        }
        long[] stay = stay(call, "arrival", "departure");
        if (stay == null) {
            return;
        }
        int adults = (int) number(call.query("adults"), 1);
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (JsonObject room : rooms(hotel, stay[0], stay[1], adults)) {
                answer.add(roomJson(hotel, room, stay[0], stay[1], adults));
            }
        }
        call.send(200, answer);
    }

    /** ?user_id=: that user's stays at the hotel. */
    private void userCheckins(BackendServer.Call call) throws IOException {
        JsonObject hotel = hotel(call);
        if (hotel == null) {
            return;
        }
        String userId = call.query("user_id");
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (Stay stay : stays) {
                if (stay.hotelId == hotel.get("id").getAsLong() && stay.userId.equals(userId)) {
                    answer.add(stayJson(stay));
                }
            }
        }
        call.send(200, answer);
    }

    /** ?date_from=&date_to=: the guests whose stay at the hotel falls in those days, with the stay. */
    private void people(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        JsonObject hotel = viewer == null ? null : hotel(call);
        if (hotel == null) {
            return;
        }
        long[] days = stay(call, "date_from", "date_to");
        if (days == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (this) {
            for (Stay stay : stays) {
                Store.User guest = store.user(stay.userId);
                if (stay.hotelId == hotel.get("id").getAsLong() && guest != null
                        && stay.in < days[1] && stay.out > days[0]) {
                    JsonObject profile = profiles.json(guest, viewer);
                    profile.add("checkin", stayJson(stay));
                    answer.add(profile);
                }
            }
        }
        call.send(200, answer);
    }

    /** ?date_from=&date_to=: {events}: the events within NEAR_KM of the hotel that run in those days. */
    private void nearEvents(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        JsonObject hotel = viewer == null ? null : hotel(call);
        if (hotel == null) {
            return;
        }
        long[] days = stay(call, "date_from", "date_to");
        if (days == null) {
            return;
        }
        JsonArray found = new JsonArray();
        for (Store.Event event : store.events()) {
            JsonObject map = event.data.has("map") && event.data.get("map").isJsonObject()
                    ? event.data.getAsJsonObject("map") : null;
            if (map == null || event.start() >= days[1] || event.end() < days[0]) {
                continue;
            }
            double km = distanceKm(hotel.get("latitude").getAsDouble(), hotel.get("longitude").getAsDouble(),
                    map.get("lat").getAsDouble(), map.get("lng").getAsDouble());
            if (km <= NEAR_KM) {
                found.add(events.json(event, viewer));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("events", found);
        call.send(200, answer);
    }

    /** {hotel_id, in_date, out_date, name, stars, photo_url, city}: a stay of the signed-in user; {id}. */
    private void checkIn(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        long hotelId = number(Store.text(body, "hotel_id"), 0);
        if (!hotels.containsKey(hotelId)) {
            call.error(404, "No hotel " + hotelId);
            return;
        }
        long in = number(Store.text(body, "in_date"), 0);
        long out = number(Store.text(body, "out_date"), 0);
        if (in <= 0 || out <= in) {
            call.error(400, "The check-out must come after the check-in");
            return;
        }
        Stay stay;
        synchronized (this) {
            for (Stay other : stays) {
                if (other.userId.equals(user.id) && other.in < out && other.out > in) {
                    call.error(409, "You are checked in to a hotel on these days already");
                    return;
                }
            }
            stay = new Stay(++lastStayId, user.id, hotelId, in, out, body.deepCopy());
            stays.add(stay);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", stay.id);
        call.send(200, answer);
    }

    /** DELETE of one of the signed-in user's stays. */
    private void checkOut(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long id = number(call.param(0), -1);
        synchronized (this) {
            for (Stay stay : stays) {
                if (stay.id == id) {
                    if (!stay.userId.equals(user.id)) {
                        call.error(403, "This check-in is another user's");
                        return;
                    }
                    stays.remove(stay);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id);
                    call.send(200, answer);
                    return;
                }
            }
        }
        call.error(404, "No check-in " + id);
    }

    /**
     * {arrival, departure, adults, roomTypeCode, rateCode, chargeableRate, currencyCode, firstName,
     * lastName, email, creditCard*}: books the room when it is still free at that price and the card
     * is one that can be charged; answers the booking (BookingResponse).
     */
    private void book(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        JsonObject hotel = user == null ? null : hotel(call);
        if (hotel == null) {
            return;
        }
        JsonObject body = call.body();
        long arrival = number(Store.text(body, "arrival"), 0);
        long departure = number(Store.text(body, "departure"), 0);
        int adults = (int) number(Store.text(body, "adults"), 1);
        if (arrival <= 0 || departure <= arrival) {
            call.error(400, "The departure must come after the arrival");
            return;
        }
        for (String key : new String[]{"firstName", "lastName", "email", "creditCardType", "creditCardNumber",
                "creditCardIdentifier", "creditCardExpirationMonth", "creditCardExpirationYear"}) {
            String value = Store.text(body, key);
            if (value == null || value.trim().isEmpty()) {
                call.error(400, key + " is missing");
                return;
            }
        }
        String card = Store.text(body, "creditCardNumber");
        if (!luhn(card)) {
            call.error(402, "The card number is not valid");
            return;
        }
        Booking booking;
        synchronized (this) {
            JsonObject room = null;
            for (JsonObject r : rooms(hotel, arrival, departure, adults)) {
                if (r.get("roomTypeCode").getAsString().equals(Store.text(body, "roomTypeCode"))
                        && r.get("rateCode").getAsString().equals(Store.text(body, "rateCode"))) {
                    room = r;
                }
            }
            if (room == null) {
                call.error(409, "This room is no longer available for these dates");
                return;
            }
            double total = total(room, arrival, departure);
            double sent = Double.parseDouble(Store.text(body, "chargeableRate"));
            if (Math.abs(total - sent) > 0.005 || !hotel.get("currency").getAsString().equals(Store.text(body, "currencyCode"))) {
                call.error(409, "The price of this room has changed");
                return;
            }
            boolean paid = HotelBilling.charge(card, total, hotel.get("currency").getAsString());
            booking = new Booking(++lastItineraryId, user.id, hotel.get("id").getAsLong(), room, arrival, departure,
                    Store.text(body, "email"), paid ? "CF" : "UC");
            bookings.put(booking.itineraryId, booking);
        }
        call.send(200, bookingJson(booking));
    }

    /** {email, reason}: cancels the signed-in user's booking; the e-mail must be the booking's. */
    private void cancel(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        long id = number(call.param(0), -1);
        JsonObject body = call.body();
        String reason = Store.text(body, "reason");
        synchronized (this) {
            Booking booking = bookings.get(id);
            if (booking == null || !booking.userId.equals(user.id)) {
                call.error(404, "No booking " + id);
                return;
            }
            if (!booking.email.equalsIgnoreCase(String.valueOf(Store.text(body, "email")).trim())) {
                call.error(403, "The e-mail is not the one of this booking");
                return;
            }
            if (reason == null || !java.util.Arrays.asList(CANCEL_REASONS).contains(reason)) {
                call.error(400, "Unknown reason " + reason);
                return;
            }
            if ("CX".equals(booking.status)) {
                call.error(409, "This booking is cancelled already");
                return;
            }
            booking.status = "CX";
            JsonObject answer = bookingJson(booking);
            answer.addProperty("reason", reason);
            call.send(200, answer);
        }
    }

    // ----- helpers -----

    /** The hotel the path names, or null after a 404. */
    private JsonObject hotel(BackendServer.Call call) throws IOException {
        long id = number(call.param(0), -1);
        JsonObject hotel = hotels.get(id);
        if (hotel == null) {
            call.error(404, "No hotel " + call.param(0));
        }
        return hotel;
    }

    /** The two dates (epoch seconds) the query names, or null after a 400. */
    private static long[] stay(BackendServer.Call call, String fromKey, String toKey) throws IOException {
        long from = number(call.query(fromKey), 0);
        long to = number(call.query(toKey), 0);
        if (from <= 0 || to <= from) {
            call.error(400, toKey + " must come after " + fromKey);
            return null;
        }
        return new long[]{from, to};
    }

    /** The hotel's rooms for that many guests with some left over the stay, each with "left". */
    private List<JsonObject> rooms(JsonObject hotel, long arrival, long departure, int adults) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : array(hotel, "rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("maxAdults").getAsInt() < adults) {
                continue;
            }
            int left = room.get("count").getAsInt();
            for (Booking booking : bookings.values()) {
                if (booking.hotelId == hotel.get("id").getAsLong() && !"CX".equals(booking.status)
                        && booking.room.get("rateCode").equals(room.get("rateCode"))
                        && booking.arrival < departure && booking.departure > arrival) {
                    left--;
                }
            }
            if (left > 0) {
                JsonObject copy = room.deepCopy();
                copy.addProperty("left", left);
                result.add(copy);
            }
        }
        return result;
    }

    private static double rate(JsonObject room) {
        return room.get("rate").getAsDouble();
    }

    private static long nearestDay(long seconds) {
        return (seconds + DAY / 2) / DAY * DAY;
    }

    private static long nights(long arrival, long departure) {
        return Math.max(1, Math.round((departure - arrival) / (double) DAY));
    }

    private static double total(JsonObject room, long arrival, long departure) {
        return rate(room) * nights(arrival, departure);
    }

    private static JsonObject roomJson(JsonObject hotel, JsonObject room, long arrival, long departure, int adults) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"roomTypeCode", "rateCode", "roomTypeDescription", "supplierType"}) {
            out.add(key, room.get(key));
        }
        out.add("bedTypes", array(room, "bedTypes").deepCopy());
        out.add("valueAdds", array(room, "valueAdds").deepCopy());
        JsonObject charge = new JsonObject();
        charge.addProperty("maxNightlyRate", rate(room));
        charge.addProperty("total", total(room, arrival, departure));
        charge.add("currencyCode", hotel.get("currency"));
        JsonObject rateInfo = new JsonObject();
        rateInfo.addProperty("numberOfAdults", adults);
        rateInfo.addProperty("numberOfChildren", 0);
        rateInfo.add("chargeableRateInfo", charge);
        out.add("rateInfo", rateInfo);
        return out;
    }

    /** The user's stay of that id as a trip plan's hotel (TripPlanHotel) reads it, or null. */
    synchronized JsonObject tripHotel(String userId, long id) {
        for (Stay stay : stays) {
            if (stay.id == id && stay.userId.equals(userId)) {
                JsonObject hotel = stayJson(stay);
                hotel.add("rating", hotel.remove("stars"));
                return hotel;
            }
        }
        return null;
    }

    /** A stay as CheckinHotel reads it; what the user posted with it, else the hotel's own data. */
    private JsonObject stayJson(Stay stay) {
        JsonObject hotel = hotels.get(stay.hotelId);
        Store.City city = store.city(hotel.get("city_id").getAsLong());
        JsonObject out = new JsonObject();
        out.addProperty("checkin_id", stay.id);
        out.addProperty("hotel_id", stay.hotelId);
        out.addProperty("in_date", stay.in);
        out.addProperty("out_date", stay.out);
        String name = Store.text(stay.posted, "name");
        out.addProperty("name", name == null || name.isEmpty() ? hotel.get("name").getAsString() : name);
        out.add("stars", hotel.get("hotelRating"));
        out.add("photo_url", hotel.get("thumbNailUrl"));
        out.addProperty("city", city == null ? null : city.name);
        return out;
    }

    private static JsonObject bookingJson(Booking booking) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject out = new JsonObject();
        out.addProperty("itineraryId", booking.itineraryId);
        out.add("roomDescription", booking.room.get("roomTypeDescription"));
        // the app sends the start of the day on the device's clock: the nearest UTC midnight is that day
        out.addProperty("arrivalDate", format.format(new Date(nearestDay(booking.arrival) * 1000)));
        out.addProperty("departureDate", format.format(new Date(nearestDay(booking.departure) * 1000)));
        out.addProperty("reservationStatusCode", booking.status);
        return out;
    }

    /** The Luhn check every card number passes. */
    private static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
