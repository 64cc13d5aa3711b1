/*
 * Runs one screen in two modes, chosen by whether the arguments hold order_id. The step field is
 * shared state: setStep switches the visible widgets and the action button, and onAction and
 * onStepBack branch on it. Purchase data flows through chained Volley requests. The train answer
 * gives sessionId and carriages, and a carriage answer gives freeSeats. The chosen seats are then
 * paired with passengers from the local database, and the booking answer gives the orderId used
 * for the payment link. Each listener starts the next step, so the calls always run in that order.
 */
package org.brirelia.transport.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.profile.model.Profile;
import org.brirelia.transport.PassengersSavedAdapter;
import org.brirelia.transport.TrainWagonAdapter;
import org.brirelia.transport.TransportUtils;
import org.brirelia.transport.api.BookTicketsJSONRequest;
import org.brirelia.transport.api.BuyTicketUrlJSONRequest;
import org.brirelia.transport.api.CarriageJSONRequest;
import org.brirelia.transport.api.GetTicketJSONRequest;
import org.brirelia.transport.api.RegisterUserJSONRequest;
import org.brirelia.transport.api.TrainJSONRequest;
import org.brirelia.transport.api.entities.AirPlaneUserBooking;
import org.brirelia.transport.api.entities.Carriage;
import org.brirelia.transport.api.entities.SeatToTicket;
import org.brirelia.transport.api.entities.Train;
import org.brirelia.transport.api.entities.TrainClass;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.transport.db.PeopleTickets;
import org.brirelia.utils.GsonUtils;

/**
 * A train ticket. With the argument "order_id" it shows an ordered ticket (cached copy first,
 * then the server's) and, while it is only booked, offers its payment page. With a train
 * ("full_number", "date" in ms, "from", "to", "from_code", "to_code") it buys one: carriage,
 * free seats, passengers (saved on the device; the user first), registration of the buyer's
 * contacts when needed, reservation, then the payment page in a WebViewBaseFragment.
 */
public class TicketDetailsFragment extends BaseDBFragment {

    /**
     * Log tag for every error logged here.
     */
    private static final String TAG = TicketDetailsFragment.class.getSimpleName();

    /**
     * When ARG_ORDER_ID is present in the arguments, initView takes the order path; reserve writes
     * it after a booking, so a recreated fragment reopens on the order.
     */
    public static final String ARG_ORDER_ID = "order_id";
    public static final String ARG_FULL_NUMBER = "full_number";
    public static final String ARG_DATE = "date";
    public static final String ARG_FROM = "from";
    public static final String ARG_TO = "to";
    public static final String ARG_FROM_CODE = "from_code";
    public static final String ARG_TO_CODE = "to_code";

    /**
     * The order status of a booked, not yet paid ticket.
     */
    private static final int STATUS_BOOKED = 0;
    /**
     * Converts between the epoch seconds that buildInfo takes and the milliseconds of Date and the
     * cached TrainTicket times.
     */
    private static final long MILLIS = 1000;

    /**
     * ORDER has no way back, since onStepBack only handles SEATS and PASSENGERS.
     */
    private enum Step {
        ORDER, CARRIAGES, SEATS, PASSENGERS
    }

    /**
     * Changed only through setStep; the list click, the action button and the back button all read
     * it.
     */
    private Step step;
    private ListView listView;
    private TextView tvTitle;
    private TextView tvInfo;
    private TextView tvStatus;
    private View passengerForm;
    private Button btnAction;
    private Button btnBack;

    /**
     * Day, short month name, year and 24-hour time in the default locale, used for every time
     * shown.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");

    /**
     * Comes from the arguments in order mode, or from the booking answer; requestPaymentLink sends
     * it.
     */
    private int orderId;
    /**
     * Purchase session from the train answer, possibly replaced by a carriage answer; the carriage
     * and booking requests carry it.
     */
    private String sessionId;
    /**
     * Carriages of all classes in answer order, so list position i is carriages.get(i), which the
     * item click relies on.
     */
    private final List<Carriage> carriages = new ArrayList<Carriage>();
    /**
     * Free seat numbers of the selected carriage, sorted ascending; seat list rows follow this
     * order, so checked position i maps to freeSeats.get(i).
     */
    private final List<Integer> freeSeats = new ArrayList<Integer>();
    /**
     * Seat numbers the user picked. They are kept when going back from passengers so showSeats can
     * restore the checks, and cleared when going back to carriages.
     */
    private final List<Integer> selectedSeats = new ArrayList<Integer>();
    /**
     * Passengers in display order; at booking, passenger i gets selectedSeats.get(i), and
     * passenger 0 is the buyer who gets registered.
     */
    private final List<PeopleTickets> passengers = new ArrayList<PeopleTickets>();
    private Carriage selectedCarriage;
    private PassengersSavedAdapter passengersAdapter;

    /**
     * A null bundle becomes an empty one, so getArguments is never null in initView, and with no
     * order_id the purchase path is taken.
     */
    public static TicketDetailsFragment newInstance(Bundle data) {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        fragment.setArguments(data != null ? data : new Bundle());
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_ticket_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends one screen-open analytics event each time the view is created, using the tracking
        // id from resources.
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("TicketDetailsFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Ticket Details Fragment").build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        // Widgets are looked up once here; setStep and the request listeners write to these
        // fields.
        listView = (ListView) root.findViewById(R.id.listView);
        tvTitle = (TextView) root.findViewById(R.id.ticketDetailsTitle);
        tvInfo = (TextView) root.findViewById(R.id.ticketDetailsInfo);
        tvStatus = (TextView) root.findViewById(R.id.ticketDetailsStatus);
        passengerForm = root.findViewById(R.id.ticketDetailsPassengerForm);
        btnAction = (Button) root.findViewById(R.id.ticketDetailsAction);
        btnBack = (Button) root.findViewById(R.id.ticketDetailsBack);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepBack();
            }
        });
        root.findViewById(R.id.ticketDetailsAddPassenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPassenger();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only while choosing a carriage, and positions outside the carriage list
                // are ignored.
                if (step == Step.CARRIAGES && position < carriages.size()) {
                    loadCarriage(carriages.get(position));
                }
            }
        });

        Bundle args = getArguments();
        // Without order_id, loadTrain reads the train arguments.
        if (args.containsKey(ARG_ORDER_ID)) {
            orderId = args.getInt(ARG_ORDER_ID);
            showOrder();
        } else {
            loadTrain();
        }
    }

    // ---------------------------------------------------------------- ordered ticket

    private void showOrder() {
        // The list and the action button stay hidden until showTicket sees an unpaid status.
        setStep(Step.ORDER);
        listView.setVisibility(View.GONE);
        btnAction.setVisibility(View.GONE);
        // The cached copy fills the fields before the request, so something shows at once; a
        // server answer then overwrites it.
        showCachedTicket();
        showLoading(true);
        requestQueue.add(new GetTicketJSONRequest(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoading(false);
                showTicket(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ticket not loaded : " + error);
                showLoading(false);
                // An empty title means no cached copy was shown, so the error is reported only
                // then; with a cached copy the failure is only logged.
                if (tvTitle.getText().length() == 0) {
                    getErrorListener().onErrorResponse(error);
                }
            }
        }));
    }

    /**
     * The copy saved by the tickets list, shown until (or instead of, offline) the server's.
     */
    private void showCachedTicket() {
        try {
            // Takes the first saved ticket whose reservation_id equals orderId; if none is found,
            // the fields stay empty.
            TrainTicket ticket = getHelper().getTicketsDao().queryBuilder()
                    .where().eq("reservation_id", orderId).queryForFirst();
            if (ticket != null) {
                tvTitle.setText(ticket.getTrainNumer() + " " + ticket.getDepartStation() + " - " + ticket.getArriveStation());
                // TrainTicket gives its times in ms; buildInfo takes epoch seconds.
                tvInfo.setText(buildInfo(ticket.getDepartTime() / MILLIS, ticket.getArriveTime() / MILLIS, ticket.getCarriage(),
                        ticket.getClazz(), ticket.getSeatsStr(), ticket.getCost(), ticket.getCurrency()));
                tvStatus.setText(ticket.getOrderStatusResId());
            }
        } catch (SQLException e) {
            // A database failure is only logged; the server request still follows.
            Log.e(TAG, "cached ticket not read : " + e);
        }
    }

    /**
     * The answer of the ticket info: train_numer, stations, times (epoch seconds), carriage,
     * class, seats [int], cost, currency and the order status.
     */
    private void showTicket(JSONObject ticket) {
        // The answer can arrive after the view is gone; in that case nothing is written.
        if (getView() == null) {
            return;
        }
        tvTitle.setText(ticket.optString("train_numer") + " " + ticket.optString("depart_station")
                + " - " + ticket.optString("arrive_station"));
        StringBuilder seats = new StringBuilder();
        // seats may be an array, joined with commas ([12,14] gives "12, 14"), or a single value
        // taken as text.
        JSONArray seatsArray = ticket.optJSONArray("seats");
        if (seatsArray != null) {
            for (int i = 0; i < seatsArray.length(); i++) {
                if (seats.length() > 0) {
                    seats.append(", ");
                }
                seats.append(seatsArray.opt(i));
            }
        } else {
            seats.append(ticket.optString("seats"));
        }
        // A JSON null class becomes null, so buildInfo leaves out the class; missing numbers read
        // as 0 and are left out as well.
        tvInfo.setText(buildInfo(ticket.optLong("depart_time"), ticket.optLong("arrive_time"),
                ticket.optInt("carriage"), ticket.isNull("class") ? null : ticket.optString("class"),
                seats.toString(), ticket.optString("cost"), ticket.optString("currency")));
        // A missing status reads as -1, which never equals STATUS_BOOKED, so the pay button stays
        // hidden.
        int status = ticket.optInt("status", -1);
        tvStatus.setText(AirPlaneUserBooking.getTicketStatus(String.valueOf(status), getActivity()));
        // Only an unpaid booking gets the pay button; in the ORDER step, onAction then requests
        // the payment link.
        if (status == STATUS_BOOKED) {
            btnAction.setText(R.string.transport_ticket_pay);
            btnAction.setVisibility(View.VISIBLE);
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }

    /**
     * Every part whose value is 0 or empty is skipped. Times are epoch seconds multiplied by
     * MILLIS for Date, so 1500000000 becomes 1500000000000 ms. The class goes through
     * TransportUtils.convertTypeClass, and the raw value is used when that returns an empty
     * string.
     */
    private String buildInfo(long departTime, long arriveTime, int carriage, String clazz, String seats,
                             String cost, String currency) {
        StringBuilder info = new StringBuilder();
        if (departTime > 0) {
            info.append(getString(R.string.transport_ticket_depart)).append(": ")
                    .append(dateFormat.format(new Date(departTime * MILLIS))).append('\n');
        }
        if (arriveTime > 0) {
            info.append(getString(R.string.arrive)).append(": ")
                    .append(dateFormat.format(new Date(arriveTime * MILLIS))).append('\n');
        }
        if (carriage > 0) {
            info.append(getString(R.string.wagon)).append(": ").append(carriage);
            if (!TextUtils.isEmpty(clazz)) {
                String className = TransportUtils.convertTypeClass(getActivity(), clazz);
                info.append(" (").append(className.isEmpty() ? clazz : className).append(')');
            }
            info.append('\n');
        }
        if (!TextUtils.isEmpty(seats)) {
            info.append(getString(R.string.seats)).append(": ").append(seats).append('\n');
        }
        if (!TextUtils.isEmpty(cost)) {
            info.append(cost);
            if (!TextUtils.isEmpty(currency)) {
                info.append(' ').append(currency);
            }
        }
        // trim removes the last newline when there is no cost line.
        return info.toString().trim();
    }

    // ---------------------------------------------------------------- purchase

    private void loadTrain() {
        Bundle args = getArguments();
        String fullNumber = args.getString(ARG_FULL_NUMBER);
        // This date is already in milliseconds, unlike the server's times in seconds.
        long date = args.getLong(ARG_DATE);
        tvTitle.setText(fullNumber + " " + nullToEmpty(args.getString(ARG_FROM)) + " - "
                + nullToEmpty(args.getString(ARG_TO)));
        tvInfo.setText(dateFormat.format(new Date(date)));
        setStep(Step.CARRIAGES);
        showLoading(true);
        // A missing station code reads as 0.
        requestQueue.add(new TrainJSONRequest(fullNumber, date, args.getLong(ARG_FROM_CODE),
                args.getLong(ARG_TO_CODE), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onTrainLoaded(response);
            }
        }, getErrorListener()));
    }

    /**
     * The answer of the order: {session_id, classes:[{class, seats, cost, carriages:[…]}]}; every
     * carriage of every class is offered.
     */
    private void onTrainLoaded(JSONObject response) {
        showLoading(false);
        Train train;
        try {
            // If parsing fails, the unavailable message shows and the method returns before
            // sessionId or the carriage list is touched.
            train = GsonUtils.getGson(false).fromJson(response.toString(), Train.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "train not read : " + e);
            showEmpty(true, getString(R.string.train_info_unavailable));
            return;
        }
        // Kept because the carriage and booking requests both need it.
        sessionId = train.getSessionId();
        carriages.clear();
        // Null class or carriage lists are skipped, so a train with none of them shows the
        // no-free-tickets message.
        if (train.getListTrainClasses() != null) {
            for (TrainClass trainClass : train.getListTrainClasses()) {
                if (trainClass.getLisrCarriages() != null) {
                    carriages.addAll(trainClass.getLisrCarriages());
                }
            }
        }
        showCarriages();
    }

    private void showCarriages() {
        setStep(Step.CARRIAGES);
        // Choice mode is turned off so carriage rows act as plain taps and cannot be checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new TrainWagonAdapter(getActivity(), carriages));
        showEmpty(carriages.isEmpty(), getString(R.string.tickets_no_free));
    }

    private void loadCarriage(Carriage carriage) {
        // Remembered for the wagon number shown on the seat step.
        selectedCarriage = carriage;
        showLoading(true);
        requestQueue.add(new CarriageJSONRequest(sessionId, carriage.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onCarriageLoaded(response);
            }
        }, getErrorListener()));
    }

    /**
     * The answer of the carriage: {session_id, coupes:{"<n>":[{seat, type, people?}]}}; a seat
     * without people is free.
     */
    private void onCarriageLoaded(JSONObject response) {
        showLoading(false);
        // A non-null session_id in the carriage answer replaces the stored one; a missing or null
        // one keeps the train's.
        if (!response.isNull("session_id")) {
            sessionId = response.optString("session_id", sessionId);
        }
        freeSeats.clear();
        JSONObject coupes = response.optJSONObject("coupes");
        if (coupes != null) {
            Iterator<String> keys = coupes.keys();
            while (keys.hasNext()) {
                JSONArray seats = coupes.optJSONArray(keys.next());
                // A seat is free only when it has a seat number and its people field is missing or
                // null: {seat:5} is free, {seat:6, people:{…}} is not.
                for (int i = 0; seats != null && i < seats.length(); i++) {
                    JSONObject seat = seats.optJSONObject(i);
                    if (seat != null && seat.has("seat") && seat.isNull("people")) {
                        freeSeats.add(seat.optInt("seat"));
                    }
                }
            }
        }
        // Coupe keys come in no set order, so sorting gives ascending numbers across coupes: 14,
        // 3, 7 becomes 3, 7, 14.
        Collections.sort(freeSeats);
        showSeats();
    }

    private void showSeats() {
        setStep(Step.SEATS);
        List<String> labels = new ArrayList<String>();
        String format = getString(R.string.transport_ticket_seat_format);
        for (Integer seat : freeSeats) {
            labels.add(String.format(format, seat));
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, labels));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Restores the checks by seat number, so coming back from passengers keeps the choice;
        // after a carriage change the list was already cleared.
        for (int i = 0; i < freeSeats.size(); i++) {
            listView.setItemChecked(i, selectedSeats.contains(freeSeats.get(i)));
        }
        if (selectedCarriage != null) {
            tvStatus.setText(getString(R.string.wagon) + " " + selectedCarriage.getNumber());
        }
        showEmpty(freeSeats.isEmpty(), getString(R.string.tickets_no_free));
    }

    private void collectSelectedSeats() {
        selectedSeats.clear();
        // Positions index freeSeats directly because the labels were built in the same order.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < freeSeats.size(); i++) {
            if (checked.get(i)) {
                selectedSeats.add(freeSeats.get(i));
            }
        }
    }

    private void showPassengers() {
        setStep(Step.PASSENGERS);
        // Reloaded from the database on every visit, so earlier additions and removals show.
        loadPassengers();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Removal goes through removePassenger, so the database row is deleted as well.
        passengersAdapter = new PassengersSavedAdapter(getActivity(), passengers) {
            @Override
            protected void onRemovePassenger(int position) {
                removePassenger(position);
            }
        };
        listView.setAdapter(passengersAdapter);
        tvStatus.setText(getString(R.string.seats) + ": " + TextUtils.join(", ", selectedSeats));
        // Contact fields show only until the tickets service registration is recorded, and they
        // are prefilled from preferences.
        boolean needsRegistration = !UserPreferences.isRegisteredTicketsUA();
        getView().findViewById(R.id.ticketDetailsContacts).setVisibility(needsRegistration ? View.VISIBLE : View.GONE);
        if (needsRegistration) {
            setEditValue(R.id.ticketDetailsEmail, UserPreferences.getEmail());
            setEditValue(R.id.ticketDetailsPhone, UserPreferences.getPhoneNumber());
        }
        // The empty view is always hidden in this step, even when there are no passengers.
        showNoResults(false);
    }

    /**
     * The saved passengers, the user first; the user's own entry is made from the profile the
     * first time.
     */
    private void loadPassengers() {
        passengers.clear();
        try {
            Dao<PeopleTickets, Integer> dao = getHelper().getPeopleTicketsDao();
            // The first passenger with isMe set is the user; any later ones with the same flag are
            // listed as ordinary passengers.
            List<PeopleTickets> saved = dao.queryForAll();
            PeopleTickets me = null;
            for (PeopleTickets people : saved) {
                if (people.isMe() && me == null) {
                    me = people;
                }
            }
            if (me == null) {
                // With no saved user, the names come from the profile, or from preferences when
                // there is no profile; the entry is saved only if at least one name is non-empty.
                Profile profile = loadProfile();
                String firstName = profile != null ? profile.getFirstName() : UserPreferences.getUserFirstName();
                String lastName = profile != null ? profile.getLastName() : UserPreferences.getUserLastName();
                if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                    me = new PeopleTickets(firstName, null, lastName, true);
                    dao.create(me);
                }
            }
            if (me != null) {
                passengers.add(me);
            }
            // The identity check keeps the user out of the rest of the list, so the user appears
            // once, first.
            for (PeopleTickets people : saved) {
                if (people != me) {
                    passengers.add(people);
                }
            }
        } catch (SQLException e) {
            // On failure the list may be partly filled or empty, and no message is shown.
            Log.e(TAG, "passengers not read : " + e);
        }
    }

    private void addPassenger() {
        String firstName = getEditValue(R.id.ticketDetailsFirstName);
        String patronymic = getEditValue(R.id.ticketDetailsPatronymic);
        String lastName = getEditValue(R.id.ticketDetailsLastName);
        // First and last name are required; an empty patronymic is stored as null.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            showMessage(R.string.please_enter_empty_fields_);
            return;
        }
        PeopleTickets people = new PeopleTickets(firstName, patronymic.isEmpty() ? null : patronymic, lastName, false);
        try {
            getHelper().getPeopleTicketsDao().create(people);
        } catch (SQLException e) {
            // A failed save is only logged, and the passenger is still added for this purchase.
            Log.e(TAG, "passenger not saved : " + e);
        }
        passengers.add(people);
        passengersAdapter.notifyDataSetChanged();
        setEditValue(R.id.ticketDetailsFirstName, "");
        setEditValue(R.id.ticketDetailsPatronymic, "");
        setEditValue(R.id.ticketDetailsLastName, "");
    }

    private void removePassenger(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= passengers.size()) {
            return;
        }
        PeopleTickets people = passengers.remove(position);
        try {
            getHelper().getPeopleTicketsDao().delete(people);
        } catch (SQLException e) {
            Log.e(TAG, "passenger not deleted : " + e);
        }
        passengersAdapter.notifyDataSetChanged();
    }

    /**
     * Registers the buyer's contacts first when the tickets service does not know them yet.
     */
    private void book() {
        // Each seat needs a passenger, so 3 seats with 2 passengers stops here; extra passengers
        // are allowed, and the ones after the last seat get none.
        if (passengers.size() < selectedSeats.size()) {
            showMessage(R.string.tickets_check_data);
            return;
        }
        // A buyer who is already registered goes straight to reserve.
        if (UserPreferences.isRegisteredTicketsUA()) {
            reserve();
            return;
        }
        final String email = getEditValue(R.id.ticketDetailsEmail);
        final String phone = getEditValue(R.id.ticketDetailsPhone);
        // The list is not empty here: SEATS required at least one seat, and the check above needs
        // as many passengers as seats.
        PeopleTickets buyer = passengers.get(0);
        String name = (nullToEmpty(buyer.getFirstName()) + " " + nullToEmpty(buyer.getLastName())).trim();
        if (name.isEmpty()) {
            showMessage(R.string.tickets_error_name);
            return;
        }
        // Email and phone must match the platform's patterns before any request is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(R.string.tickets_error_email);
            return;
        }
        if (!Patterns.PHONE.matcher(phone).matches()) {
            showMessage(R.string.tickets_error_phone);
            return;
        }
        showLoading(true);
        requestQueue.add(new RegisterUserJSONRequest(name, email, phone, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Registration and contacts are stored only on success, so a failed registration
                // is asked for again next time.
                UserPreferences.setRegisteredTicketsUA(true);
                UserPreferences.setEmail(email);
                UserPreferences.setPhoneNumber(phone);
                reserve();
            }
        }, getErrorListener()));
    }

    /**
     * Seat i goes to passenger i of the list.
     */
    private void reserve() {
        List<SeatToTicket> seats = new ArrayList<SeatToTicket>();
        for (int i = 0; i < selectedSeats.size(); i++) {
            // Pairs seats and passengers by index: seats [3, 7] with passengers [user, A] give
            // seat 3 to the user and seat 7 to A.
            seats.add(new SeatToTicket(selectedSeats.get(i), passengers.get(i)));
        }
        showLoading(true);
        requestQueue.add(new BookTicketsJSONRequest(sessionId, seats, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoading(false);
                // A null or missing order_id means the booking failed; the step stays PASSENGERS,
                // so the user can try again.
                if (response.isNull("order_id")) {
                    showMessage(R.string.ticket_buy_unsuccess);
                    return;
                }
                orderId = response.optInt("order_id");
                // Written into the arguments so a recreated fragment opens this order instead of
                // restarting the purchase.
                getArguments().putInt(ARG_ORDER_ID, orderId);
                requestPaymentLink();
            }
        }, getErrorListener()));
    }

    /**
     * The answer: {link:{url}}; the page opens over this one.
     */
    private void requestPaymentLink() {
        showLoading(true);
        requestQueue.add(new BuyTicketUrlJSONRequest(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showLoading(false);
                JSONObject link = response.optJSONObject("link");
                // A missing link or url gives null, which shows the parse message.
                String url = link != null ? link.optString("url", null) : null;
                if (TextUtils.isEmpty(url)) {
                    showMessage(R.string.can_t_parse_url);
                    return;
                }
                // step is not changed, so this fragment stays at its current step beneath the
                // payment page.
                addFragment(WebViewBaseFragment.newInstance(url), true);
            }
        }, getErrorListener()));
    }

    // ---------------------------------------------------------------- steps

    private void setStep(Step newStep) {
        // The passenger form shows only in PASSENGERS and the back button only in SEATS and
        // PASSENGERS; in ORDER, the action button is left as showOrder and showTicket set it.
        step = newStep;
        passengerForm.setVisibility(step == Step.PASSENGERS ? View.VISIBLE : View.GONE);
        btnBack.setVisibility(step == Step.SEATS || step == Step.PASSENGERS ? View.VISIBLE : View.GONE);
        switch (step) {
            case SEATS:
                btnAction.setText(R.string.transport_ticket_next);
                btnAction.setVisibility(View.VISIBLE);
                break;
            case PASSENGERS:
                btnAction.setText(R.string.buy_ticket);
                btnAction.setVisibility(View.VISIBLE);
                break;
            case CARRIAGES:
                btnAction.setVisibility(View.GONE);
                // Clears the wagon or seats line left by a later step.
                tvStatus.setText("");
                break;
            default:
                break;
        }
    }

    private void onAction() {
        // The action button means pay in ORDER, next in SEATS and buy in PASSENGERS; it is hidden
        // in CARRIAGES.
        switch (step) {
            case ORDER:
                requestPaymentLink();
                break;
            case SEATS:
                collectSelectedSeats();
                // With nothing checked, the seat list stays with a message.
                if (selectedSeats.isEmpty()) {
                    showMessage(R.string.select_at_least_one_seat_to_proceed_);
                } else {
                    showPassengers();
                }
                break;
            case PASSENGERS:
                book();
                break;
            default:
                break;
        }
    }

    private void onStepBack() {
        // Going back from passengers keeps selectedSeats so showSeats re-checks them; going back
        // from seats clears them and lists the carriages again without reloading.
        if (step == Step.PASSENGERS) {
            showSeats();
        } else if (step == Step.SEATS) {
            selectedSeats.clear();
            showCarriages();
        }
    }

    /**
     * The empty text in a colour readable on the white page.
     */
    private void showEmpty(boolean show, String message) {
        showNoResults(show, message, Color.DKGRAY);
    }

    @Override
    public void showNoResults(boolean show) {
        // Overridden so that calls without a message also use dark grey text.
        super.showNoResults(show, null, Color.DKGRAY);
    }

    private static String nullToEmpty(String value) {
        // Keeps the word "null" out of the title when a station argument is missing.
        return value != null ? value : "";
    }
}
