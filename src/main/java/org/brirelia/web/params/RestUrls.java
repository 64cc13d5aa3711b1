/*
 * Holds only compile-time constant strings built on one base address and grouped by feature; the
 * nested Trip class keeps the trip endpoints apart. Nothing here checks how a URL is completed, so
 * each constant's form (plain, prefix or format pattern) is a rule its callers must follow.
 */
package org.brirelia.web.params;

/**
 * URLs of the main REST API. Three forms are used by the callers:
 * a plain URL (sent as is, sometimes with a query string added), a prefix ending in "/" to which
 * the caller appends an id, and a String.format pattern whose arguments are noted beside it.
 */
public final class RestUrls {

    /**
     * Every constant is concatenated onto this at compile time and copied into the classes that
     * use it, so a change needs those callers rebuilt. Every constant ends in "/" except
     * SEND_MESSAGE and the two chat patterns, so an appended id follows directly.
     */
    private static final String BASE_URL = "https://api2.eventhub.example/api/v3/";

    private RestUrls() {
    }

    // Auth and registration
    public static final String AUTH = BASE_URL + "auth/";
    public static final String SOC = BASE_URL + "auth/soc/";
    /**
     * The two sign-in URLs differ only by the email/ segment, as do the two registration URLs
     * below.
     */
    public static final String AUTHINTICATE = BASE_URL + "auth/login/";
    public static final String AUTHINTICATE_BY_EMAIL = BASE_URL + "auth/login/email/";
    public static final String REGISTER_USER = BASE_URL + "auth/register/";
    public static final String REGISTER_USER_BY_EMAIL = BASE_URL + "auth/register/email/";
    /**
     * A plain URL, unlike the two company patterns that follow, which need the company id as a
     * String.
     */
    public static final String COMPANY_CODE = BASE_URL + "company/code/";
    /** Format: (String companyId). The club's members, as an array of profiles. */
    public static final String COMPANY_MEMBERS = BASE_URL + "company/%s/members/";
    /** Format: (String companyId). The club's audio reports. */
    public static final String COMPANY_REPORTS = BASE_URL + "company/%s/reports/";
    /** GET; answers {"status": 1} for an allowed user (the user comes from USER-AUTH). */
    public static final String IS_BANED = BASE_URL + "user/banned/";

    // User and profile
    public static final String USER_INFO = BASE_URL + "user/info/";
    /** Prefix: + jid + "/". */
    public static final String USER_INFO_1 = BASE_URL + "user/";
    /**
     * Plain URL; nothing is appended.
     */
    public static final String PUSH_REG_ID = BASE_URL + "push/register/";
    public static final String PROFILE_INFO = BASE_URL + "profile/";
    /**
     * Equal to PROFILE_INFO + "update/", but it is a separate constant, so changing one leaves the
     * other as it is.
     */
    public static final String PROFILE_UPDATE = BASE_URL + "profile/update/";
    public static final String FRIEND_REQUEST = BASE_URL + "friends/request/";
    public static final String FRIENDS = BASE_URL + "friends/";
    public static final String FEED = BASE_URL + "feed/";
    /**
     * PEOPLE_FAVORITE below is a %d pattern: its argument must be an integer type, or
     * String.format throws IllegalFormatConversionException. Without an explicit Locale, %d prints
     * the digits of the default locale, which are not ASCII in some locales such as Arabic.
     */
    public static final String PEOPLE_LIST = BASE_URL + "people/";
    /** Format: (int userId). POST marks the person as a favourite, DELETE unmarks. */
    public static final String PEOPLE_FAVORITE = BASE_URL + "people/%d/favorite/";
    /** GET; the tags a profile may name: [{id, name}]. */
    public static final String TAGS_BUSINESS = BASE_URL + "tags/business/";
    /** GET; [{id, name}]. */
    public static final String TAGS_COUNTRIES = BASE_URL + "tags/countries/";
    /** GET; [{id, name}]. */
    public static final String TAGS_HOBBIES = BASE_URL + "tags/hobbies/";

    // Events
    public static final String EVENT_ALL = BASE_URL + "events/all/";
    /** Prefix: + eventId [+ "/", + "/people/", + "?lang="]. */
    public static final String EVENT_INFO = BASE_URL + "events/";
    /**
     * A %s pattern accepts any argument through its string form, so a numeric event id prints the
     * same there as a String one, while the %d patterns in this group take only integers.
     */
    public static final String EVENT_CATEGORIES = BASE_URL + "events/categories/";
    /**
     * EVENT_DELETE_PLANNED below holds the same text; as separate constants, changing this one
     * does not move deletes.
     */
    public static final String EVENT_ADD_PLANNED = BASE_URL + "events/checkin/";
    /** Prefix: + eventId. */
    public static final String EVENT_DELETE_PLANNED = BASE_URL + "events/checkin/";
    public static final String EVENT_ALL_PLANNED = BASE_URL + "events/planned/";
    /**
     * Unlike the twitter-wall block and unblock patterns, this URL has no event id in its path.
     */
    public static final String EVENT_SEND_TWI_MSG = BASE_URL + "twall/message/";
    /** Prefix: + eventId + "?lang=". */
    public static final String EVENT_BOUGHT_TICKETS = BASE_URL + "events/tickets/";
    /** Format: (long eventId). */
    public static final String EVENT_CHECKIN_PEOPLE = BASE_URL + "events/%d/checkins/";
    /** Format: (String eventId). */
    public static final String EVENT_GET_SPEAKERS = BASE_URL + "events/%s/speakers/";
    /** Format: (String eventId). */
    public static final String SPONSORS = BASE_URL + "events/%s/sponsors/";
    /** Format: (String eventId). */
    public static final String LOCATIONS = BASE_URL + "events/%s/locations/";
    /** Format: (String eventId). */
    public static final String EVENT_POLLS = BASE_URL + "events/%s/polls/";
    /** Format: (String eventId, String pollId). */
    public static final String EVENT_POLLS_ANSWERS = BASE_URL + "events/%s/polls/%s/answers/";
    /** Prefix: + eventId + "/push". */
    public static final String EVENT_PUSH_FOR_USER = BASE_URL + "events/";
    /**
     * EVENT_INFO and EVENT_PUSH_FOR_USER above hold the same text and differ only in what their
     * callers append.
     */
    public static final String EVENT_SCAN_QR = BASE_URL + "events/scan/";
    /** Format: (String eventId), then "?time=" is appended. */
    public static final String EVENT_GET_SCHEDULE = BASE_URL + "events/%s/schedule/";
    /** Format: (String sessionId). */
    public static final String EVENT_SCHEDULE_FAVORITE = BASE_URL + "schedule/%s/favorite/";
    /** Prefix: + sessionId. */
    public static final String EVENT_POST_QUESTION = BASE_URL + "schedule/questions/";
    /** Format: (long eventId). */
    public static final String USERS_LOCATION = BASE_URL + "events/%d/locations/users/";
    /**
     * Plain, unlike USERS_LOCATION just above, which is a %d pattern needing an event id.
     */
    public static final String USER_LOCATION = BASE_URL + "user/location/";
    public static final String AUTOCOMPLETE = BASE_URL + "events/autocomplete/";

    // News
    /** GET; answers [{id, title, text, image, created_at}]. */
    public static final String NEWS = BASE_URL + "news/";

    // Meetings
    public static final String PROFILE_MEETING_REQ = BASE_URL + "meetings/request/";
    /**
     * The request and response URLs are plain; only MEETING takes an appended id.
     */
    public static final String PROFILE_MEETING_RES = BASE_URL + "meetings/response/";
    /** Prefix: + requestId. */
    public static final String MEETING = BASE_URL + "meetings/";
    /** Format: (int requestId). */
    public static final String MEETING_GEO_CHANGE = BASE_URL + "meetings/%d/geo/";
    /**
     * Not tied to an event, unlike EVENT_GET_SCHEDULE, which needs an event id.
     */
    public static final String SCHEDULE = BASE_URL + "meetings/schedule/";

    // Chat
    /** Format: (String parameter name, long id). */
    public static final String CHAT_MESSAGE = BASE_URL + "chat/messages/?%s=%d";
    /** Format: (String parameter name, int id). */
    public static final String CHAT_COMPANY_MESSAGE = BASE_URL + "chat/company/?%s=%d";
    /** Plain, and + "/" + messageId; it also passes through String.format, so it holds no "%". */
    public static final String SEND_MESSAGE = BASE_URL + "chat/message";
    /**
     * The chat patterns above already contain "?", so any further parameter added to them must
     * start with "&". This URL ends in "/", unlike SEND_MESSAGE.
     */
    public static final String SEND_COMPANY_MESSAGE = BASE_URL + "chat/company/message/";
    /** GET; answers {"groups": [Group]} for the user named by USER-AUTH. */
    public static final String CHAT_GROUPS = BASE_URL + "chat/groups/";

    // Twitter wall
    /** Format: (String eventId). */
    public static final String TWITTERWALL_BLOCK_USER = BASE_URL + "events/%s/twall/block/";
    /** Format: (String eventId). */
    public static final String TWITTERWALL_UNBLOCK_USER = BASE_URL + "events/%s/twall/unblock/";

    // Payment
    /** Prefix: + eventId. */
    public static final String PLATON_TICKETS = BASE_URL + "payment/tickets/";

    // Trip plans
    public static final String TRIPPLAN_BY_EVENT_ID = BASE_URL + "tripplan/event/";
    /** Format: (int tripId). */
    public static final String TRIPPLAN_BY_TRIP_ID = BASE_URL + "tripplan/%d/";
    /** Format: (String userId). */
    public static final String TRIPPLAN_BY_USER_ID = BASE_URL + "tripplan/user/%s/";
    /**
     * The bare collection path. Around it, %d takes integer trip or check-in ids and %s takes the
     * user id, e.g. String.format(TRIPPLAN_BY_TRIP_ID, 7) ends in tripplan/7/.
     */
    public static final String TRIPPLAN_CREATE_TRIP = BASE_URL + "tripplan/";
    /** Format: (int tripId). */
    public static final String TRIPPLAN_UPDATE_TRIP = BASE_URL + "tripplan/%d/update/";
    /** Format: (int tripId, int checkinId). */
    public static final String CHECKIN_DELETE = BASE_URL + "tripplan/%d/item/%d/";

    // Check-ins and trains
    /** Collection URL: GET/POST as is, DELETE with + checkinId [+ "/"]. */
    public static final String CHECK_IN = BASE_URL + "checkins/";
    /**
     * TRAIN_SEARCH_USERS below equals this path plus users/; both are plain.
     */
    public static final String TRAIN_SEARCH = BASE_URL + "trains/search/";
    public static final String TRAIN_INFO = BASE_URL + "trains/info/";
    public static final String TRAIN_INFO_USERS = BASE_URL + "trains/users/";
    public static final String TRAIN_SEARCH_SEATS = BASE_URL + "trains/seats/";
    public static final String TRAIN_SEARCH_USERS = BASE_URL + "trains/search/users/";
    /**
     * Plain, like TRAIN_INFO_USERS above; no train id goes into the path.
     */
    public static final String PEOPLES_ON_TRAIN = BASE_URL + "trains/people/";
    public static final String PEOPLES_SEARCH = BASE_URL + "people/search/";

    // Train tickets
    public static final String TICKETS_ORDER = BASE_URL + "tickets/order/";
    /** Prefix: + vehicleId + "/". */
    public static final String TICKETS_VEHICLE = BASE_URL + "tickets/vehicle/";
    /** Prefix: + carriageId. */
    public static final String TICKETS_CARRIAGE = BASE_URL + "tickets/carriage/";
    /**
     * Plain; the order, carriage and vehicle ids go only into the prefixed URLs around it.
     */
    public static final String TICKETS_RESERVATION = BASE_URL + "tickets/reservation/";
    /** Prefix: + orderId [+ "/"]. */
    public static final String TICKETS_PAYMENT_LINK = BASE_URL + "tickets/payment/";
    /** Prefix: + orderId [+ "/"]. */
    public static final String TICKETS_INFO = BASE_URL + "tickets/info/";
    /**
     * Plain; no order id is appended.
     */
    public static final String TICKETS_MY = BASE_URL + "tickets/my/";
    public static final String TICKETS_REGISTRATION = BASE_URL + "tickets/register/";

    // Hotels (dates in the query strings and bodies are epoch seconds)
    /** GET + "?city=&city_id=&arrival=&departure=&adults=&lang=". */
    public static final String HOTELS_SEARCH = BASE_URL + "hotels/search/";
    /** Format: (long hotelId), then "?lang=". */
    public static final String HOTEL_DETAILS = BASE_URL + "hotels/%d/";
    /** Format: (long hotelId), then "?arrival=&departure=&adults=&lang=". */
    public static final String HOTEL_ROOMS = BASE_URL + "hotels/%d/rooms/";
    /** Format: (long hotelId), then "?user_id=". */
    public static final String HOTEL_USER_CHECKINS = BASE_URL + "hotels/%d/checkins/";
    /** Format: (long hotelId), then "?date_from=&date_to=". */
    public static final String HOTEL_PEOPLE = BASE_URL + "hotels/%d/people/";
    /** Format: (long hotelId), then "?date_from=&date_to=&lang=". */
    public static final String HOTEL_EVENTS = BASE_URL + "hotels/%d/events/";
    /** Collection URL: POST as is, DELETE with + checkinId + "/". */
    public static final String HOTEL_CHECK_IN = BASE_URL + "hotels/checkins/";
    /** Format: (long hotelId). */
    public static final String HOTEL_BOOKING = BASE_URL + "hotels/%d/booking/";
    /** Format: (long itineraryId). */
    public static final String HOTEL_BOOKING_CANCEL = BASE_URL + "hotels/booking/%d/cancel/";

    // Trip offers
    /** Plain for POST, + tripOfferId for DELETE. */
    public static final String TRIP_OFFER = BASE_URL + "tripoffers/";
    /**
     * Search and request are plain, while the confirm and reject patterns below need an integer
     * request id for %d.
     */
    public static final String TRIP_OFFER_SEARCH = BASE_URL + "tripoffers/search/";
    public static final String TRIP_OFFER_REQUEST = BASE_URL + "tripoffers/request/";
    /** Format: (int requestId). */
    public static final String TRIP_OFFER_REQUEST_CONFIRM = BASE_URL + "tripoffers/request/%d/confirm/";
    /** Format: (int requestId). */
    public static final String TRIP_OFFER_REQUEST_REJECT = BASE_URL + "tripoffers/request/%d/reject/";
    /**
     * Plain; only the check-in URL below takes an id, and only for DELETE.
     */
    public static final String TRIP_OFFER_SEARCH_BLABLACAR = BASE_URL + "tripoffers/blablacar/";
    /** Plain for POST (check in to a BlaBlaCar ride), + checkinId for DELETE. */
    public static final String TRIP_OFFER_BLABLACAR_CHECKIN = BASE_URL + "tripoffers/blablacar/checkin/";

    // Flights
    /** POST AirplaneSearchRequest; answers {session_id, flights:[Flight]}. */
    public static final String AIRPLANE_SEARCH = BASE_URL + "avia/search/";
    /** POST AirPlaneBooking; answers the new booking {locator, reservation_id, status, ...}. */
    public static final String AIRPLANE_BOOKING = BASE_URL + "avia/booking/";
    /** GET; plain for all the user's bookings, + locator + "/" for one. Answers {bookings:[…]}. */
    public static final String AIRPLANE_BOOKINGS = BASE_URL + "avia/bookings/";

    // Legacy shared taxi
    public static final String DISCTRICTS = BASE_URL + "taxi/districts/";
    /**
     * DELETE_TAXI_ORDER below holds the same text; deletes append orderNumber + "/".
     */
    public static final String TAXI_ORDER = BASE_URL + "taxi/order/";
    /** Prefix: + orderNumber + "/". */
    public static final String DELETE_TAXI_ORDER = BASE_URL + "taxi/order/";
    /**
     * CANCEL_TAXI_JOIN below holds the same text and likewise takes orderNumber + "/".
     */
    public static final String JOIN_TO_TAXI = BASE_URL + "taxi/join/";
    /** Prefix: + orderNumber + "/". */
    public static final String CANCEL_TAXI_JOIN = BASE_URL + "taxi/join/";
    /** Prefix: + orderNumber + "/". */
    public static final String TAXI_COMPANIONS = BASE_URL + "taxi/companions/";
    /**
     * Differs from TAXI_ORDER only by the plural orders/; the two are distinct paths.
     */
    public static final String TAXI_ALL_ORDERS = BASE_URL + "taxi/orders/";

    /**
     * Trips built in the legacy profile screen.
     */
    public static final class Trip {

        /**
         * A constants holder like the outer class. TRIP and DELETE_TRIP hold the same text and
         * differ only in what callers append.
         */
        private Trip() {
        }

        /** Plain for POST, + tripId for PUT. */
        public static final String TRIP = BASE_URL + "trips/";
        /** Prefix: + tripId [+ "/item/" + itemId]. */
        public static final String DELETE_TRIP = BASE_URL + "trips/";
        /** Prefix: + userId. */
        public static final String USER_TRIP = BASE_URL + "trips/user/";
    }
}
