package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brirelia.web.params.RestUrls;

/**
 * Transport area of the stand-in backend: the train timetable (trains run daily between two
 * cities; a search lists each day's runs with their free seats and the people checked in to
 * them), train check-ins, the people of one train run, flights, BlaBlaCar rides, and tickets.ua's
 * station look-up on its own host. Its data comes from the seed's "transport" key (read here
 * from the same seed file): time_zone, stations, trains, train_checkins (days_from_today),
 * flights, rides (days_from_today).
 */
final class TransportHandler {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter RIDE_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter RIDE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    /** Times of a flight's segments, in the seed's zone. */
    private static final DateTimeFormatter FLIGHT_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    /** Rides of one BlaBlaCar answer page. */
    private static final int RIDES_PAGE = 10;

    /** One check-in of a user to one run of a train. */
    static final class TrainCheckin {
        final long id;
        final String user;
        final String fullNumber;
        final long departTime;
        final long arriveTime;
        final String departStation;
        final String arriveStation;
        final String trainDepartStation;
        final String trainArriveStation;
        final String target;

        TrainCheckin(long id, String user, String fullNumber, long departTime, long arriveTime, String departStation,
                     String arriveStation, String trainDepartStation, String trainArriveStation, String target) {
            this.id = id;
            this.user = user;
            this.fullNumber = fullNumber;
            this.departTime = departTime;
            this.arriveTime = arriveTime;
            this.departStation = departStation;
            this.arriveStation = arriveStation;
            this.trainDepartStation = trainDepartStation;
            this.trainArriveStation = trainArriveStation;
            this.target = target;
        }
    }

    private final Store store;
    private final ZoneId zone;
    private final JsonArray stations;
    final JsonArray trains;
    private final JsonArray flights;
    private final JsonArray rides;
    final List<TrainCheckin> checkins = new ArrayList<>();
    /** Train tickets as the ticket office keeps them: user_id, order_id, train run, seats, status. */
    private final List<JsonObject> tickets = new ArrayList<>();
    /** A purchase session (TICKETS_ORDER): the buyer, the train run and the carriage looked at. */
    private final java.util.Map<String, JsonObject> sessions = new java.util.HashMap<>();
    private long lastOrderId = 7400;
    /** The orders the billing service approved, as a test's own call sets it. */
    private final java.util.Set<String> approved = new java.util.HashSet<>();
    /** The flights each flight search found, by its session id. */
    private final java.util.Map<String, JsonArray> flightSessions = new java.util.HashMap<>();
    /** Flight bookings: user_id, locator, the flight, the passengers, status (0 booked, not paid). */
    private final List<JsonObject> flightBookings = new ArrayList<>();
    /** BlaBlaCar rides users go by: checkin_id, user_id, site_link (the ride), depart_time. */
    private final List<JsonObject> rideCheckins = new ArrayList<>();
    /** Users the ticket office knows (TICKETS_REGISTRATION). */
    private final java.util.Set<String> registered = new java.util.HashSet<>();
    private long lastCheckinId = 5000;

    TransportHandler(Store store) {
        this.store = store;
        JsonObject seed = store.seedObject("transport");
        zone = ZoneId.of(seed.has("time_zone") ? seed.get("time_zone").getAsString() : "UTC");
        stations = array(seed, "stations");
        trains = array(seed, "trains");
        flights = array(seed, "flights");
        rides = array(seed, "rides");
        LocalDate today = LocalDate.now(zone);
        for (JsonElement e : array(seed, "train_checkins")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject train = train(Store.text(c, "full_number"));
            LocalDate day = today.plusDays(c.get("days_from_today").getAsLong());
            long depart = departTime(train, day);
            checkins.add(new TrainCheckin(++lastCheckinId, Store.text(c, "user_id"), Store.text(train, "full_number"),
                    depart, depart + train.get("minutes").getAsLong() * 60, Store.text(train, "city_from"),
                    Store.text(train, "city_to"), Store.text(train, "city_from"), Store.text(train, "city_to"), null));
        }
        for (JsonElement e : array(seed, "tickets")) {
            tickets.add(ticket(e.getAsJsonObject(), today));
        }
    }

    /** A seeded ticket with its train run made concrete: depart_time and arrive_time, stations. */
    private JsonObject ticket(JsonObject seed, LocalDate today) {
        JsonObject ticket = seed.deepCopy();
        JsonObject train = train(Store.text(seed, "full_number"));
        long depart = departTime(train, today.plusDays(seed.get("days_from_today").getAsLong()));
        ticket.remove("days_from_today");
        ticket.addProperty("depart_time", depart);
        ticket.addProperty("arrive_time", depart + train.get("minutes").getAsLong() * 60);
        ticket.addProperty("depart_station", Store.text(train, "city_from"));
        ticket.addProperty("arrive_station", Store.text(train, "city_to"));
        return ticket;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.TRAIN_SEARCH, this::searchTrains);
        server.on("GET", RestUrls.PEOPLES_ON_TRAIN, this::peopleOnTrain);
        server.on("GET", RestUrls.CHECK_IN, this::myCheckins);
        server.on("POST", RestUrls.CHECK_IN, this::checkIn);
        server.on("DELETE", RestUrls.CHECK_IN + "*", this::checkOut);
        server.on("POST", RestUrls.AIRPLANE_SEARCH, this::searchFlights);
        server.on("GET", RestUrls.TRIP_OFFER_SEARCH_BLABLACAR, this::searchRides);
        server.on("GET", "https://v2.api.tickets.ua/rail/station.json", this::stations);
        server.on("GET", RestUrls.TICKETS_MY, this::myTickets);
        server.on("POST", RestUrls.TICKETS_ORDER, this::order);
        server.on("POST", RestUrls.TICKETS_CARRIAGE + "*", this::carriage);
        server.on("POST", RestUrls.TICKETS_VEHICLE + "*", this::vehicle);
        server.on("POST", RestUrls.TICKETS_REGISTRATION, this::register);
        server.on("POST", RestUrls.TICKETS_RESERVATION, this::reserve);
        server.on("GET", RestUrls.TICKETS_PAYMENT_LINK + "*", this::paymentLink);
        server.on("GET", "https://ticketing.example/pay/*", this::paymentPage);
        server.on("POST", "https://ticketing.example/pay/*", this::pay);
        server.on("POST", "https://ticketing.example/pay/*/approve", this::approve);
        server.on("POST", RestUrls.AIRPLANE_BOOKING, this::bookFlight);
        server.on("GET", RestUrls.AIRPLANE_BOOKINGS, this::flightBookings);
        server.on("GET", RestUrls.AIRPLANE_BOOKINGS + "*", this::flightBookings);
        server.on("POST", RestUrls.TRIP_OFFER_BLABLACAR_CHECKIN, this::rideCheckIn);
        server.on("DELETE", RestUrls.TRIP_OFFER_BLABLACAR_CHECKIN + "*", this::rideCheckOut);
        server.on("GET", RestUrls.TICKETS_INFO + "*", this::ticketInfo);
    }

    // ---------------------------------------------------------------- trains

    /**
     * SearchTrainsJSONRequest: {city_from, city_to, from_station_id, to_station_id, date, end_date?,
     * lang} → the runs of the trains between the two cities (by name), one a day from date to
     * end_date (date alone: that day), earliest first.
     */
    private void searchTrains(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String from = Store.text(body, "city_from");
        String to = Store.text(body, "city_to");
        LocalDate first;
        LocalDate last;
        try {
            first = LocalDate.parse(Store.text(body, "date"), DAY);
            String end = Store.text(body, "end_date");
            last = end == null ? first : LocalDate.parse(end, DAY);
        } catch (RuntimeException e) {
            call.error(400, "date is yyyy-MM-dd");
            return;
        }
        List<JsonObject> runs = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            for (JsonElement e : trains) {
                JsonObject train = e.getAsJsonObject();
                // the legacy search (Requestable.getTrains) may name the train by "number" alone
                if (same(from, Store.text(train, "city_from")) && same(to, Store.text(train, "city_to"))
                        || same(Store.text(body, "number"), Store.text(train, "full_number"))) {
                    runs.add(run(train, day, user));
                }
            }
        }
        runs.sort((a, b) -> Long.compare(a.get("depart_time").getAsLong(), b.get("depart_time").getAsLong()));
        JsonArray answer = new JsonArray();
        runs.forEach(answer::add);
        call.send(200, answer);
    }

    private JsonObject run(JsonObject train, LocalDate day, Store.User viewer) {
        long depart = departTime(train, day);
        JsonObject run = new JsonObject();
        run.addProperty("full_number", Store.text(train, "full_number"));
        run.addProperty("city_from", Store.text(train, "city_from"));
        run.addProperty("city_to", Store.text(train, "city_to"));
        run.addProperty("depart_time", depart);
        run.addProperty("arrive_time", depart + train.get("minutes").getAsLong() * 60);
        run.add("free_tickets", train.has("free_tickets") ? train.get("free_tickets").deepCopy() : new JsonArray());
        JsonArray people = people(Store.text(train, "full_number"), depart);
        int friends = 0;
        for (JsonElement p : people) {
            if (viewer.friends.contains(Store.text(p.getAsJsonObject(), "user_id"))) {
                friends++;
            }
        }
        run.add("people", people);
        run.addProperty("total_peoples", people.size());
        run.addProperty("friends_count", friends);
        return run;
    }

    /** The people checked in to one run, each with their check-in. */
    JsonArray people(String fullNumber, long departTime) {
        JsonArray people = new JsonArray();
        synchronized (this) {
            for (TrainCheckin checkin : checkins) {
                if (checkin.fullNumber.equalsIgnoreCase(fullNumber) && checkin.departTime == departTime) {
                    Store.User user = store.user(checkin.user);
                    if (user == null) {
                        continue;
                    }
                    JsonObject person = new JsonObject();
                    person.addProperty("user_id", user.id);
                    for (String key : new String[]{"first_name", "last_name", "avatar_url", "position", "status"}) {
                        // left out when the user has none: Requestable reads a key that is present as text
                        if (Store.text(user.profile, key) != null) {
                            person.addProperty(key, Store.text(user.profile, key));
                        }
                    }
                    person.add("checkin", json(checkin));
                    people.add(person);
                }
            }
        }
        return people;
    }

    /**
     * GetPeoplesForTrainJSONRequest: ?train_number=&depart_time=&arrive_time= (epoch seconds of the
     * passenger's trip) → the people checked in to that run of the train.
     */
    private void peopleOnTrain(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        String number = call.query("train_number");
        long depart;
        try {
            depart = Long.parseLong(call.query("depart_time"));
        } catch (RuntimeException e) {
            call.error(400, "depart_time is epoch seconds");
            return;
        }
        call.send(200, people(number == null ? "" : number.trim(), depart));
    }

    /** GET checkins/: the signed-in user's train check-ins, the next first. */
    private void myCheckins(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonArray answer = new JsonArray();
        synchronized (this) {
            checkins.stream().filter(c -> c.user.equals(user.id))
                    .sorted((a, b) -> Long.compare(a.departTime, b.departTime))
                    .forEach(c -> answer.add(json(c)));
        }
        call.send(200, answer);
    }

    /**
     * CheckInJSONRequest: {full_number, depart_time, arrive_time, depart_station, arrive_station (the
     * passenger's), from, to (the train's), target, event_id} → the check-in. A train that does not
     * run then, or has left, is refused; checking in twice to one run gives the first check-in.
     */
    private void checkIn(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String number = Store.text(body, "full_number");
        JsonObject train = number == null ? null : train(number);
        long depart;
        try {
            depart = Long.parseLong(Store.text(body, "depart_time"));
        } catch (RuntimeException e) {
            call.error(400, "depart_time is epoch seconds");
            return;
        }
        if (train == null || departTime(train, java.time.Instant.ofEpochSecond(depart).atZone(zone).toLocalDate()) != depart) {
            call.error(404, "No train " + number + " at " + depart);
            return;
        }
        if (depart * 1000 < System.currentTimeMillis()) {
            call.error(400, "The train has left");
            return;
        }
        TrainCheckin checkin;
        synchronized (this) {
            for (TrainCheckin existing : checkins) {
                if (existing.user.equals(user.id) && existing.fullNumber.equals(Store.text(train, "full_number"))
                        && existing.departTime == depart) {
                    call.send(200, json(existing));
                    return;
                }
            }
            checkin = new TrainCheckin(++lastCheckinId, user.id, Store.text(train, "full_number"), depart,
                    depart + train.get("minutes").getAsLong() * 60,
                    or(Store.text(body, "depart_station"), Store.text(train, "city_from")),
                    or(Store.text(body, "arrive_station"), Store.text(train, "city_to")),
                    Store.text(train, "city_from"), Store.text(train, "city_to"), Store.text(body, "target"));
            checkins.add(checkin);
        }
        call.send(200, json(checkin));
    }

    /** CheckOutJSONRequest: DELETE checkins/{id}, by the user who checked in. */
    private void checkOut(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        synchronized (this) {
            for (TrainCheckin checkin : checkins) {
                if (String.valueOf(checkin.id).equals(call.param(0))) {
                    if (!checkin.user.equals(user.id)) {
                        call.error(403, "Not your check-in");
                        return;
                    }
                    checkins.remove(checkin);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("checkin_id", checkin.id);
                    call.send(200, answer);
                    return;
                }
            }
        }
        call.error(404, "No check-in " + call.param(0));
    }

    /** A train check-in of the user, or null. */
    synchronized TrainCheckin checkin(String userId, long id) {
        for (TrainCheckin checkin : checkins) {
            if (checkin.id == id && checkin.user.equals(userId)) {
                return checkin;
            }
        }
        return null;
    }

    private static JsonObject json(TrainCheckin checkin) {
        JsonObject json = new JsonObject();
        json.addProperty("checkin_id", checkin.id);
        json.addProperty("full_number", checkin.fullNumber);
        json.addProperty("depart_time", checkin.departTime);
        json.addProperty("arrive_time", checkin.arriveTime);
        json.addProperty("depart_station", checkin.departStation);
        json.addProperty("arrive_station", checkin.arriveStation);
        json.addProperty("train_depart_station", checkin.trainDepartStation);
        json.addProperty("train_arrive_station", checkin.trainArriveStation);
        json.addProperty("target", checkin.target);
        json.addProperty("type", "train");
        return json;
    }

    JsonObject train(String fullNumber) {
        for (JsonElement e : trains) {
            if (fullNumber.trim().equalsIgnoreCase(Store.text(e.getAsJsonObject(), "full_number"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The train's departure on that day, epoch seconds; its "depart" is HH:mm in the seed's zone. */
    long departTime(JsonObject train, LocalDate day) {
        return day.atTime(LocalTime.parse(Store.text(train, "depart"))).atZone(zone).toEpochSecond();
    }

    // ---------------------------------------------------------------- flights

    /**
     * The flight search: {city_from, city_to, date, end_date?, adults, ...} → {session_id, flights}:
     * the seed's flights between the two cities (by name), once a day, as one route of one segment.
     */
    private void searchFlights(BackendServer.Call call) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        JsonObject body = call.body();
        LocalDate first;
        LocalDate last;
        try {
            first = LocalDate.parse(Store.text(body, "date"), DAY);
            String end = Store.text(body, "end_date");
            last = end == null ? first : LocalDate.parse(end, DAY);
        } catch (RuntimeException e) {
            call.error(400, "date is yyyy-MM-dd");
            return;
        }
        JsonArray found = new JsonArray();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            for (JsonElement e : flights) {
                JsonObject flight = e.getAsJsonObject();
                if (same(Store.text(body, "city_from"), Store.text(flight, "city_from"))
                        && same(Store.text(body, "city_to"), Store.text(flight, "city_to"))) {
                    found.add(flight(flight, day));
                }
            }
        }
        String sessionId = Store.newToken();
        synchronized (this) {
            flightSessions.put(sessionId, found);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", sessionId);
        answer.add("flights", found);
        call.send(200, answer);
    }

    private JsonObject flight(JsonObject seed, LocalDate day) {
        long depart = day.atTime(LocalTime.parse(Store.text(seed, "depart"))).atZone(zone).toEpochSecond();
        long minutes = seed.get("minutes").getAsLong();
        String id = Store.text(seed, "flight_number") + "-" + day.format(DAY);
        JsonObject segment = new JsonObject();
        segment.addProperty("index", 0);
        segment.addProperty("flight_id", id);
        segment.addProperty("flight_number", Store.text(seed, "flight_number"));
        segment.addProperty("supplier", Store.text(seed, "supplier"));
        segment.addProperty("departure_city_name", Store.text(seed, "city_from"));
        segment.addProperty("departure_airport_code", Store.text(seed, "airport_from"));
        segment.addProperty("departure_time", FLIGHT_TIME.format(java.time.Instant.ofEpochSecond(depart).atZone(zone)));
        segment.addProperty("arrival_city_name", Store.text(seed, "city_to"));
        segment.addProperty("arrival_airport_code", Store.text(seed, "airport_to"));
        segment.addProperty("arrival_time", FLIGHT_TIME.format(java.time.Instant.ofEpochSecond(depart + minutes * 60).atZone(zone)));
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonObject route = new JsonObject();
        route.addProperty("index", 0);
        route.addProperty("duration", minutes);
        route.addProperty("departure_city_name", Store.text(seed, "city_from"));
        route.addProperty("arrival_city_name", Store.text(seed, "city_to"));
        route.add("segments", segments);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject flight = new JsonObject();
        flight.addProperty("flight_id", id);
        flight.addProperty("validating_supplier", Store.text(seed, "supplier"));
        flight.addProperty("fare", Store.text(seed, "fare"));
        flight.addProperty("currency", Store.text(seed, "currency"));
        flight.add("price", seed.get("price").deepCopy());
        flight.add("routes", routes);
        return flight;
    }

    /**
     * The flight booking: {session_id, flight_id, passengers:[{type, first_name, last_name,
     * birth_date, document_number}]} → the booking {locator, reservation_id, status 0 (booked, not
     * paid), ...}. The flight must be one the session's search found.
     */
    private void bookFlight(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        JsonArray passengers = body.has("passengers") && body.get("passengers").isJsonArray()
                ? body.getAsJsonArray("passengers") : new JsonArray();
        JsonObject booking;
        synchronized (this) {
            JsonArray found = flightSessions.get(Store.text(body, "session_id"));
            JsonObject flight = null;
            for (JsonElement e : found == null ? new JsonArray() : found) {
                if (Store.text(e.getAsJsonObject(), "flight_id").equals(Store.text(body, "flight_id"))) {
                    flight = e.getAsJsonObject();
                }
            }
            if (flight == null) {
                call.error(404, "No flight " + Store.text(body, "flight_id") + " in this search");
                return;
            }
            if (passengers.size() == 0) {
                call.error(400, "No passengers");
                return;
            }
            booking = new JsonObject();
            booking.addProperty("user_id", user.id);
            booking.addProperty("locator", Store.md5(Store.text(body, "session_id") + flightBookings.size())
                    .substring(0, 6).toUpperCase(Locale.ROOT));
            booking.addProperty("reservation_id", String.valueOf(8100 + flightBookings.size()));
            booking.addProperty("status", "0");
            booking.addProperty("bookingdate", FLIGHT_TIME.format(java.time.ZonedDateTime.now(zone)));
            JsonObject price = new JsonObject();
            for (String currency : new String[]{"EUR", "RUR", "USD", "UAH"}) {
                price.addProperty(currency, flight.getAsJsonObject("price").get(currency).getAsDouble() * passengers.size());
            }
            booking.add("price", price);
            JsonArray locations = new JsonArray();
            for (JsonElement r : flight.getAsJsonArray("routes")) {
                JsonObject route = r.getAsJsonObject();
                for (JsonElement sgm : route.getAsJsonArray("segments")) {
                    JsonObject segment = sgm.getAsJsonObject();
                    JsonObject location = new JsonObject();
                    location.addProperty("index", segment.get("index").getAsInt());
                    location.addProperty("route_id", route.get("index").getAsInt());
                    location.addProperty("departure_city_name", Store.text(segment, "departure_city_name"));
                    location.addProperty("arrival_city_name", Store.text(segment, "arrival_city_name"));
                    location.addProperty("departure_time", Store.text(segment, "departure_time"));
                    location.addProperty("arrival_time", Store.text(segment, "arrival_time"));
                    locations.add(location);
                }
            }
            booking.add("locations", locations);
            booking.add("passengers", passengers.deepCopy());
            flightBookings.add(booking);
        }
        JsonObject answer = booking.deepCopy();
        answer.remove("user_id");
        call.send(200, answer);
    }

    /** AirPlaneBookingDetailsJSONRequest: avia/bookings/[{locator}/] → {bookings}: the user's (or that one). */
    private void flightBookings(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        String locator = call.params.isEmpty() ? null : call.param(0);
        JsonArray bookings = new JsonArray();
        synchronized (this) {
            for (JsonObject booking : flightBookings) {
                if (user.id.equals(Store.text(booking, "user_id"))
                        && (locator == null || locator.equalsIgnoreCase(Store.text(booking, "locator")))) {
                    JsonObject json = booking.deepCopy();
                    json.remove("user_id");
                    bookings.add(json);
                }
            }
        }
        if (locator != null && bookings.size() == 0) {
            call.error(404, "No booking " + locator);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("bookings", bookings);
        call.send(200, answer);
    }

    // ---------------------------------------------------------------- rides

    /**
     * TripOfferSearchJSONRequest: ?page=&city_from_code=&city_to_code=&from_date=dd-MM-yyyy
     * [&to_date=]&lang= → {trips, page, pages}: the seed's rides between the two cities (by the
     * cities' ids), on the days asked, RIDES_PAGE a page.
     */
    private void searchRides(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        int page;
        LocalDate first;
        LocalDate last;
        try {
            page = Math.max(1, Integer.parseInt(call.query("page")));
            first = LocalDate.parse(call.query("from_date"), RIDE_DAY);
            last = call.query("to_date") == null ? first : LocalDate.parse(call.query("to_date"), RIDE_DAY);
        } catch (RuntimeException e) {
            call.error(400, "page is a number, from_date and to_date are dd-MM-yyyy");
            return;
        }
        LocalDate today = LocalDate.now(zone);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : rides) {
            JsonObject ride = e.getAsJsonObject();
            LocalDate day = today.plusDays(ride.get("days_from_today").getAsLong());
            if (Store.text(ride, "city_from_id").equals(call.query("city_from_code"))
                    && Store.text(ride, "city_to_id").equals(call.query("city_to_code"))
                    && !day.isBefore(first) && !day.isAfter(last)) {
                JsonObject trip = new JsonObject();
                trip.addProperty("trip_id", Store.text(ride, "trip_id"));
                trip.addProperty("departure_city", Store.text(ride, "departure_city"));
                trip.addProperty("arrival_city", Store.text(ride, "arrival_city"));
                trip.addProperty("departure_date", day.atTime(LocalTime.parse(Store.text(ride, "time")))
                        .format(RIDE_TIME));
                trip.addProperty("price", Store.text(ride, "price"));
                trip.addProperty("seats", ride.get("seats").getAsInt());
                trip.addProperty("site_link", Store.text(ride, "site_link"));
                JsonArray people = new JsonArray();
                boolean mine = false;
                long checkinId = 0;
                synchronized (this) {
                    for (JsonObject checkin : rideCheckins) {
                        if (Store.text(checkin, "site_link").equals(Store.text(ride, "site_link"))) {
                            Store.User rider = store.user(Store.text(checkin, "user_id"));
                            JsonObject person = new JsonObject();
                            person.addProperty("user_id", Long.parseLong(rider.id));
                            person.addProperty("first_name", Store.text(rider.profile, "first_name"));
                            person.addProperty("last_name", Store.text(rider.profile, "last_name"));
                            person.addProperty("avatar_url", Store.text(rider.profile, "avatar_url"));
                            person.addProperty("position", Store.text(rider.profile, "position"));
                            people.add(person);
                            if (rider == viewer) {
                                mine = true;
                                checkinId = checkin.get("checkin_id").getAsLong();
                            }
                        }
                    }
                }
                trip.add("people", people);
                trip.addProperty("is_my", mine);
                trip.addProperty("checkin_id", checkinId);
                found.add(trip);
            }
        }
        int pages = Math.max(1, (found.size() + RIDES_PAGE - 1) / RIDES_PAGE);
        JsonArray trips = new JsonArray();
        for (int i = (page - 1) * RIDES_PAGE; i < Math.min(found.size(), page * RIDES_PAGE); i++) {
            trips.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("trips", trips);
        answer.addProperty("page", page);
        answer.addProperty("pages", pages);
        call.send(200, answer);
    }

    /**
     * BlablaCarCheckInJSONRequest: the ride as found {departure_city, arrival_city, departure_date,
     * price, seats, site_link, type, depart_time, lang} → {checkin_id}; the ride must be one the
     * search offers. Going by a ride twice gives the first check-in.
     */
    private void rideCheckIn(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        String link = Store.text(call.body(), "site_link");
        boolean known = false;
        for (JsonElement e : rides) {
            known |= Store.text(e.getAsJsonObject(), "site_link").equals(link);
        }
        if (!known) {
            call.error(404, "No ride " + link);
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            for (JsonObject checkin : rideCheckins) {
                if (Store.text(checkin, "site_link").equals(link) && Store.text(checkin, "user_id").equals(user.id)) {
                    answer.addProperty("checkin_id", checkin.get("checkin_id").getAsLong());
                    call.send(200, answer);
                    return;
                }
            }
            JsonObject checkin = new JsonObject();
            checkin.addProperty("checkin_id", ++lastCheckinId);
            checkin.addProperty("user_id", user.id);
            checkin.addProperty("site_link", link);
            checkin.add("depart_time", call.body().get("depart_time"));
            rideCheckins.add(checkin);
            answer.addProperty("checkin_id", lastCheckinId);
        }
        call.send(200, answer);
    }

    /** BlablaCarDeleteJSONRequest: DELETE tripoffers/blablacar/checkin/{id}, by the user who went. */
    private void rideCheckOut(BackendServer.Call call) throws IOException {
        removeOwn(call, rideCheckins, "checkin_id", "user_id", "check-in");
    }

    /**
     * Removes the item whose idKey is the path's id, if the signed-in user is its ownerKey;
     * answers {idKey}, 403 for another user's, 404 for none.
     */
    private void removeOwn(BackendServer.Call call, List<JsonObject> items, String idKey, String ownerKey,
                           String what) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        synchronized (this) {
            for (JsonObject item : items) {
                if (Store.text(item, idKey).equals(call.param(0))) {
                    if (!Store.text(item, ownerKey).equals(user.id)) {
                        call.error(403, "Not your " + what);
                        return;
                    }
                    items.remove(item);
                    JsonObject answer = new JsonObject();
                    answer.addProperty(idKey, item.get(idKey).getAsLong());
                    call.send(200, answer);
                    return;
                }
            }
        }
        call.error(404, "No " + what + " " + call.param(0));
    }

    // ---------------------------------------------------------------- tickets

    /**
     * GetMyTicketsJSONRequest: the signed-in user's train tickets, the next first, in TrainTicket's
     * keys (train_numer, reservation_id, seats as text, times in epoch seconds, status as a number).
     */
    private void myTickets(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        List<JsonObject> mine = new ArrayList<>();
        synchronized (this) {
            for (JsonObject ticket : tickets) {
                if (user.id.equals(Store.text(ticket, "user_id"))) {
                    mine.add(ticket);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(a.get("depart_time").getAsLong(), b.get("depart_time").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject ticket : mine) {
            JsonObject json = new JsonObject();
            json.addProperty("order_id", ticket.get("order_id").getAsLong());
            json.addProperty("reservation_id", ticket.get("order_id").getAsLong());
            json.addProperty("booking_id", Store.text(ticket, "booking_id"));
            json.addProperty("status", ticket.get("status").getAsInt());
            json.addProperty("operation_type", 1);
            json.addProperty("train_numer", Store.text(ticket, "full_number"));
            json.addProperty("depart_station", Store.text(ticket, "depart_station"));
            json.addProperty("arrive_station", Store.text(ticket, "arrive_station"));
            json.addProperty("train_depart_station", Store.text(ticket, "depart_station"));
            json.addProperty("train_arive_station", Store.text(ticket, "arrive_station"));
            json.addProperty("depart_time", ticket.get("depart_time").getAsLong());
            json.addProperty("arrive_time", ticket.get("arrive_time").getAsLong());
            json.addProperty("cost", Store.text(ticket, "cost"));
            json.addProperty("currency", Store.text(ticket, "currency"));
            json.addProperty("carriage", ticket.get("carriage").getAsInt());
            json.addProperty("class", Store.text(ticket, "class"));
            StringBuilder seats = new StringBuilder();
            for (JsonElement seat : ticket.getAsJsonArray("seats")) {
                seats.append(seats.length() > 0 ? ", " : "").append(seat.getAsInt());
            }
            json.addProperty("seats", seats.toString());
            json.addProperty("qr_code", Store.text(ticket, "qr_code"));
            answer.add(json);
        }
        call.send(200, answer);
    }

    /** GetTicketJSONRequest: tickets/info/{order id}, one of the user's tickets. */
    private void ticketInfo(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject found = ticket(call.param(0), user.id);
        if (found == null) {
            call.error(404, "No order " + call.param(0));
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("reservation_id", found.get("order_id").getAsLong());
        json.addProperty("booking_id", Store.text(found, "booking_id"));
        json.addProperty("train_numer", Store.text(found, "full_number"));
        json.addProperty("depart_station", Store.text(found, "depart_station"));
        json.addProperty("arrive_station", Store.text(found, "arrive_station"));
        json.addProperty("depart_time", found.get("depart_time").getAsLong());
        json.addProperty("arrive_time", found.get("arrive_time").getAsLong());
        json.addProperty("cost", Store.text(found, "cost"));
        json.addProperty("currency", Store.text(found, "currency"));
        json.addProperty("carriage", found.get("carriage").getAsInt());
        json.addProperty("class", Store.text(found, "class"));
        json.addProperty("status", found.get("status").getAsInt());
        json.add("seats", found.get("seats").deepCopy());
        call.send(200, json);
    }

    // ---------------------------------------------------------------- buying a ticket

    /** The seats of one carriage of one train run that tickets hold. */
    private java.util.Set<Integer> takenSeats(String fullNumber, long departTime, int carriage) {
        java.util.Set<Integer> taken = new java.util.TreeSet<>();
        for (JsonObject ticket : tickets) {
            if (Store.text(ticket, "full_number").equalsIgnoreCase(fullNumber)
                    && ticket.get("depart_time").getAsLong() == departTime && ticket.get("carriage").getAsInt() == carriage) {
                for (JsonElement seat : ticket.getAsJsonArray("seats")) {
                    taken.add(seat.getAsInt());
                }
            }
        }
        return taken;
    }

    /** The user whose ticket holds a seat of one carriage of one train run, or null. */
    private String holderOf(String fullNumber, long departTime, int carriage, int seat) {
        for (JsonObject ticket : tickets) {
            if (Store.text(ticket, "full_number").equalsIgnoreCase(fullNumber)
                    && ticket.get("depart_time").getAsLong() == departTime && ticket.get("carriage").getAsInt() == carriage
                    && ticket.getAsJsonArray("seats").contains(new com.google.gson.JsonPrimitive(seat))) {
                return Store.text(ticket, "user_id");
            }
        }
        return null;
    }

    /** A carriage's id: the train run and its number, e.g. 743K at 1797319800, carriage 5. */
    private static String carriageId(String fullNumber, long departTime, int number) {
        return Math.abs((fullNumber + "/" + departTime).hashCode() % 100000) * 100L + number + "";
    }

    /**
     * TrainJSONRequest: {full_number, date (yyyy-MM-dd of the departure), city_from_code,
     * city_to_code, lang} → a new purchase session and the train's classes with their carriages
     * and free seats (the seed's "carriages" of the train, less the seats tickets hold).
     */
    private void order(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        JsonObject train = Store.text(body, "full_number") == null ? null : train(Store.text(body, "full_number"));
        long depart;
        try {
            depart = train == null ? 0 : departTime(train, LocalDate.parse(Store.text(body, "date"), DAY));
        } catch (RuntimeException e) {
            call.error(400, "date is yyyy-MM-dd");
            return;
        }
        if (train == null) {
            call.error(404, "No train " + Store.text(body, "full_number"));
            return;
        }
        String number = Store.text(train, "full_number");
        java.util.Map<String, JsonObject> classes = new java.util.LinkedHashMap<>();
        synchronized (this) {
            for (JsonElement e : array(train, "carriages")) {
                JsonObject seed = e.getAsJsonObject();
                int carriageNumber = seed.get("number").getAsInt();
                int free = seed.get("seats").getAsInt() - takenSeats(number, depart, carriageNumber).size();
                JsonObject trainClass = classes.get(Store.text(seed, "class"));
                if (trainClass == null) {
                    trainClass = new JsonObject();
                    trainClass.addProperty("class", Store.text(seed, "class"));
                    trainClass.addProperty("subclass", 0);
                    trainClass.addProperty("seats", 0);
                    trainClass.addProperty("cost", Store.text(seed, "cost"));
                    trainClass.add("carriages", new JsonArray());
                    classes.put(Store.text(seed, "class"), trainClass);
                }
                trainClass.addProperty("seats", trainClass.get("seats").getAsInt() + free);
                JsonObject carriage = new JsonObject();
                carriage.addProperty("id", Long.parseLong(carriageId(number, depart, carriageNumber)));
                carriage.addProperty("number", carriageNumber);
                carriage.addProperty("seats", free);
                carriage.addProperty("cost", Store.text(seed, "cost"));
                carriage.addProperty("class", Store.text(seed, "class"));
                carriage.addProperty("friends", 0);
                carriage.addProperty("total_poeple", seed.get("seats").getAsInt() - free);
                trainClass.getAsJsonArray("carriages").add(carriage);
            }
        }
        String sessionId = Store.newToken();
        JsonObject session = new JsonObject();
        session.addProperty("user_id", user.id);
        session.addProperty("full_number", number);
        session.addProperty("depart_time", depart);
        synchronized (this) {
            sessions.put(sessionId, session);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", sessionId);
        JsonArray list = new JsonArray();
        classes.values().forEach(list::add);
        answer.add("classes", list);
        call.send(200, answer);
    }

    /**
     * CarriageJSONRequest: tickets/carriage/{id} {session_id} → the carriage's coupes of four seats,
     * a taken seat with "people"; the session keeps the carriage for the reservation.
     */
    private void carriage(BackendServer.Call call) throws IOException {
        coupes(call, false);
    }

    /**
     * The legacy booking screens' carriage (Requestable.getVehiclesTickets): tickets/vehicle/{id}/
     * {session_id}, the same coupes with the seat's type as the app's code (1 upper, 2 lower; 11
     * and 12 when taken) and a taken seat's passenger under "people".
     */
    private void vehicle(BackendServer.Call call) throws IOException {
        coupes(call, true);
    }

    private void coupes(BackendServer.Call call, boolean legacy) throws IOException {
        if (store.signedIn(call) == null) {
            return;
        }
        String sessionId = Store.text(call.body(), "session_id");
        JsonObject coupes = new JsonObject();
        synchronized (this) {
            JsonObject session = sessionId == null ? null : sessions.get(sessionId);
            if (session == null) {
                call.error(404, "No session " + sessionId);
                return;
            }
            String number = Store.text(session, "full_number");
            long depart = session.get("depart_time").getAsLong();
            JsonObject seed = null;
            for (JsonElement e : array(train(number), "carriages")) {
                if (carriageId(number, depart, e.getAsJsonObject().get("number").getAsInt()).equals(call.param(0))) {
                    seed = e.getAsJsonObject();
                }
            }
            if (seed == null) {
                call.error(404, "No carriage " + call.param(0));
                return;
            }
            session.addProperty("carriage", seed.get("number").getAsInt());
            session.addProperty("class", Store.text(seed, "class"));
            session.addProperty("cost", Store.text(seed, "cost"));
            java.util.Set<Integer> taken = takenSeats(number, depart, seed.get("number").getAsInt());
            for (int seat = 1; seat <= seed.get("seats").getAsInt(); seat++) {
                String coupe = String.valueOf((seat - 1) / 4 + 1);
                if (!coupes.has(coupe)) {
                    coupes.add(coupe, new JsonArray());
                }
                JsonObject place = new JsonObject();
                place.addProperty("seat", seat);
                if (legacy) {
                    place.addProperty("type", (taken.contains(seat) ? 10 : 0) + (seat % 2 == 0 ? 1 : 2));
                } else {
                    place.addProperty("type", seat % 2 == 0 ? "upper" : "lower");
                }
                if (taken.contains(seat)) {
                    JsonObject people = new JsonObject();
                    people.addProperty("id", 0);
                    Store.User holder = legacy ? store.user(holderOf(number, depart, seed.get("number").getAsInt(), seat)) : null;
                    if (holder != null) {
                        people.addProperty("id", Integer.parseInt(holder.id));
                        people.addProperty("first_name", Store.text(holder.profile, "first_name"));
                        people.addProperty("last_name", Store.text(holder.profile, "last_name"));
                        people.addProperty("avatar", Store.text(holder.profile, "avatar_url"));
                    }
                    place.add("people", people);
                }
                coupes.getAsJsonArray(coupe).add(place);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", sessionId);
        answer.add("coupes", coupes);
        call.send(200, answer);
    }

    /** RegisterUserJSONRequest: {name, email, phone}: the buyer's contacts for the ticket office. */
    private void register(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        String email = Store.text(body, "email");
        if (or(Store.text(body, "name"), "").trim().isEmpty() || email == null || !email.contains("@")
                || or(Store.text(body, "phone"), "").trim().isEmpty()) {
            call.error(400, "name, email and phone are needed");
            return;
        }
        synchronized (this) {
            registered.add(user.id);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("email", email);
        answer.addProperty("registered", true);
        call.send(200, answer);
    }

    /**
     * BookTicketsJSONRequest: {session_id, seats:[n], people:[{first_name, last_name, ...}]} → an
     * order for those seats of the session's carriage, booked and not paid (status 0) until the
     * billing service says it is: {order_id, cost, currency, expiration_time, operation_type, seats}.
     */
    private void reserve(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        JsonArray seats = body.has("seats") && body.get("seats").isJsonArray() ? body.getAsJsonArray("seats") : new JsonArray();
        JsonArray people = body.has("people") && body.get("people").isJsonArray() ? body.getAsJsonArray("people") : new JsonArray();
        JsonObject ticket;
        synchronized (this) {
            JsonObject session = sessions.get(Store.text(body, "session_id"));
            if (session == null || !session.has("carriage")) {
                call.error(404, "No session with a carriage");
                return;
            }
            if (seats.size() == 0 || people.size() < seats.size()) {
                call.error(400, "A passenger for every seat");
                return;
            }
            String number = Store.text(session, "full_number");
            long depart = session.get("depart_time").getAsLong();
            int carriage = session.get("carriage").getAsInt();
            java.util.Set<Integer> taken = takenSeats(number, depart, carriage);
            for (JsonElement seat : seats) {
                if (taken.contains(seat.getAsInt())) {
                    call.error(409, "Seat " + seat.getAsInt() + " is taken");
                    return;
                }
            }
            JsonObject train = train(number);
            ticket = new JsonObject();
            ticket.addProperty("user_id", user.id);
            ticket.addProperty("order_id", ++lastOrderId);
            ticket.addProperty("booking_id", "UZ-" + lastOrderId);
            ticket.addProperty("full_number", number);
            ticket.addProperty("depart_time", depart);
            ticket.addProperty("arrive_time", depart + train.get("minutes").getAsLong() * 60);
            ticket.addProperty("depart_station", Store.text(train, "city_from"));
            ticket.addProperty("arrive_station", Store.text(train, "city_to"));
            ticket.addProperty("carriage", carriage);
            ticket.addProperty("class", Store.text(session, "class"));
            ticket.add("seats", seats.deepCopy());
            ticket.addProperty("cost", new java.math.BigDecimal(Store.text(session, "cost"))
                    .multiply(java.math.BigDecimal.valueOf(seats.size())).toPlainString());
            ticket.addProperty("currency", "UAH");
            ticket.addProperty("status", 0);
            ticket.addProperty("qr_code", "UZ-" + lastOrderId + "-" + number + "-" + carriage);
            tickets.add(ticket);
            sessions.remove(Store.text(body, "session_id"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", ticket.get("order_id").getAsLong());
        answer.addProperty("cost", Store.text(ticket, "cost"));
        answer.addProperty("currency", "UAH");
        answer.addProperty("expiration_time", System.currentTimeMillis() / 1000 + 15 * 60);
        answer.addProperty("operation_type", 1);
        answer.add("seats", seats.deepCopy());
        call.send(200, answer);
    }

    /** BuyTicketUrlJSONRequest: tickets/payment/{order id} → {link:{url}}, the billing page of an unpaid order. */
    private void paymentLink(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject found = ticket(call.param(0), user.id);
        if (found == null || found.get("status").getAsInt() != 0) {
            call.error(found == null ? 404 : 409, found == null ? "No order " + call.param(0) : "The order is paid");
            return;
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", "https://ticketing.example/pay/" + call.param(0));
        JsonObject answer = new JsonObject();
        answer.add("link", link);
        call.send(200, answer);
    }

    /** The billing service's page of an order: the amount and the form that pays it. */
    private void paymentPage(BackendServer.Call call) throws IOException {
        JsonObject found = ticket(call.param(0), null);
        if (found == null) {
            call.sendText(404, "text/html", "<html><body>No such order</body></html>");
            return;
        }
        call.sendText(200, "text/html", "<html><body><h1>Order " + call.param(0) + "</h1><p>"
                + Store.text(found, "cost") + " " + Store.text(found, "currency") + "</p><p>Not paid</p>"
                + "<form method=\"post\" action=\"https://ticketing.example/pay/" + call.param(0) + "\">"
                + "<input name=\"card\"><button>Pay</button></form></body></html>");
    }

    /**
     * The page's form: the billing service decides. Its stand-in declines every order (the page
     * goes on to the fail address, R.string.ticket_buy_unsuccess; the order stays unpaid) unless a
     * test's own call approved that order (POST ticketing.example/pay/{order id}/approve): that
     * order is paid (status 1) and the page goes on to the success address.
     */
    private void pay(BackendServer.Call call) throws IOException {
        JsonObject found = ticket(call.param(0), null);
        if (found == null) {
            call.sendText(404, "text/html", "<html><body>No such order</body></html>");
            return;
        }
        boolean paid;
        synchronized (this) {
            paid = approved.contains(call.param(0));
            if (paid) {
                found.addProperty("status", 1);
            }
        }
        call.redirect("https://ticketing.example/pay/" + (paid ? "success" : "fail") + "?order=" + call.param(0));
    }

    /** The billing service's answer for an order, as a test's own call sets it: paid. */
    private void approve(BackendServer.Call call) throws IOException {
        if (ticket(call.param(0), null) == null) {
            call.error(404, "No order " + call.param(0));
            return;
        }
        synchronized (this) {
            approved.add(call.param(0));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order", Long.parseLong(call.param(0)));
        answer.addProperty("approved", true);
        call.send(200, answer);
    }

    /** The ticket of that order id, of that user (any user: null), or null. */
    private synchronized JsonObject ticket(String orderId, String userId) {
        for (JsonObject ticket : tickets) {
            if (Store.text(ticket, "order_id").equals(orderId)
                    && (userId == null || userId.equals(Store.text(ticket, "user_id")))) {
                return ticket;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tickets.ua

    /** tickets.ua rail/station.json?name=&lang= → {stations}: the stations whose name starts so. */
    private void stations(BackendServer.Call call) throws IOException {
        String name = call.query("name");
        String wanted = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : stations) {
            JsonObject station = e.getAsJsonObject();
            for (String key : new String[]{"name_en", "name_ua", "name_ru"}) {
                String value = Store.text(station, key);
                if (!wanted.isEmpty() && value != null && value.toLowerCase(Locale.ROOT).startsWith(wanted)) {
                    found.add(station.deepCopy());
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("stations", found);
        call.send(200, answer);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean same(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String or(String value, String otherwise) {
        return value == null || value.trim().isEmpty() ? otherwise : value;
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
