/*
 * Drives one screen in two modes, chosen in initView by the arguments. Booking runs initBooking,
 * then loadRooms fills the shared rooms list behind RoomsAdapter. A tapped room goes to showForm,
 * book checks the form and posts it, and saveBooking stores the reply, the history row and the
 * guest before showHistoryItem shows the result. A stored booking is read by loadHistoryItem and
 * shown by the same showHistoryItem. Database work runs on plain threads that take the helper on
 * the UI thread first and post results back after checking the activity and view; historyId ties
 * the shown row to cancel broadcasts and to the Cancel button.
 */
package org.brirelia.hotels.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.RoomsAdapter;
import org.brirelia.hotels.Utils;
import org.brirelia.hotels.api.HotelBookingJSONRequest;
import org.brirelia.hotels.api.HotelRoomsJSONRequest;
import org.brirelia.hotels.api.entities.BookingResponse;
import org.brirelia.hotels.api.entities.ChargeableRateInfo;
import org.brirelia.hotels.api.entities.Room;
import org.brirelia.hotels.api.entities.Traveler;
import org.brirelia.hotels.model.HotelsError;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.HotelsVolleyErrorListenerImpl;
import org.brirelia.hotels.model.local.CreditCardType;
import org.brirelia.hotels.model.local.CreditCardsTypesCollection;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.hotels.validation.HotelsDatesValidator;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.GsonUtils;

/**
 * A hotel booking. With the argument "hotelHistoryId" (int, code 125 from "my activity") it shows
 * a stored booking: hotel, room, stay, status and price, with "Cancel booking" (code 128, same
 * argument) while the booking is still active. With "hotelId" (long, code 113 from the hotel
 * details) it books a room: the hotel's rooms for the searched stay and guests
 * (HotelsFilterConfig), then the guest, e-mail and card for the chosen room; a confirmed booking
 * is stored (BookingResponse, HotelHistoryItem, the guest as Traveler) and then shown. In booking
 * mode the hotel's name, stars, picture and city come from the HotelDetailsActivity extras.
 */
public class BookingDetailsFragment extends BaseDBFragment implements View.OnClickListener {

    /**
     * Argument keys; the same "hotelId" key is also written as an Intent extra in openHotel.
     */
    private static final String KEY_HISTORY_ID = "hotelHistoryId";
    private static final String KEY_HOTEL_ID = "hotelId";
    /**
     * One shared formatter for stay dates in the device locale; SimpleDateFormat is not
     * thread-safe, and here it is only used on the UI thread.
     */
    private static final SimpleDateFormat STAY_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    /**
     * Kept final and changed in place because RoomsAdapter was given this very list; assigning a
     * new list would leave the adapter showing the old one.
     */
    private final List<Room> rooms = new ArrayList<Room>();
    private RoomsAdapter roomsAdapter;
    /**
     * Room picked from the list; book refuses to run while it is null and sends the user back to
     * the room list.
     */
    private Room selectedRoom;
    /**
     * Stay dates in milliseconds and the adult count, read once in initBooking; only booking mode
     * sets it, so loadRooms and book rely on initBooking having run first.
     */
    private HotelsFilterConfig config;
    /**
     * -1 means no stored booking is shown; it is set from the argument in history mode or after
     * saveBooking, and it both filters cancel broadcasts and is the argument sent by the Cancel
     * button.
     */
    private int historyId = -1;

    /**
     * Reloads the shown booking when a cancel for it is broadcast, so its status and Cancel button
     * are refreshed.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast for another booking, or any broadcast before a booking is shown, is
            // ignored; for example, while booking 7 is shown, an extra of 9 does nothing.
            if (historyId != -1 && intent.getIntExtra(KEY_HISTORY_ID, -1) == historyId) {
                loadHistoryItem(historyId);
            }
        }
    };

    /**
     * The bundle is stored as given; initView decides the mode from which key it holds.
     */
    public static BookingDetailsFragment newInstance(Bundle data) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.hotel_booking_details_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = getView();
        view.findViewById(R.id.btnBookingConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnBookingChangeRoom).setOnClickListener(this);
        view.findViewById(R.id.btnBookingCancel).setOnClickListener(this);
        view.findViewById(R.id.btnBookingOpenHotel).setOnClickListener(this);
        // Registered for the life of the view and removed in onDestroyView, so a cancel made on
        // another screen refreshes this one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cancelReceiver,
                new IntentFilter(HotelBookingCancelFragment.ACTION_BOOKING_CANCELLED));

        // A missing argument bundle falls through to booking mode with hotel id 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The history key wins when both keys are present.
        if (args.containsKey(KEY_HISTORY_ID)) {
            historyId = args.getInt(KEY_HISTORY_ID, -1);
            loadHistoryItem(historyId);
        } else {
            initBooking(args.getLong(KEY_HOTEL_ID, 0L));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering needs the activity as Context, so the call is skipped when the fragment
        // has none.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cancelReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBookingConfirm:
                book();
                break;
            case R.id.btnBookingChangeRoom:
                showSection(R.id.layoutBookingRooms);
                break;
            // Hands historyId to the listener under code 128; the button is only visible for an
            // active stored booking, so historyId is set by then.
            case R.id.btnBookingCancel:
                Bundle args = new Bundle();
                args.putInt(KEY_HISTORY_ID, historyId);
                mListener.onFragmentInteraction(128, args);
                break;
            case R.id.btnBookingOpenHotel:
                openHotel();
                break;
        }
    }

    /**
     * Shows exactly one of the three sections and hides the others, so the screen is always in one
     * state: room list, form or stored booking.
     */
    private void showSection(int sectionId) {
        int[] sections = {R.id.layoutBookingRooms, R.id.layoutBookingForm, R.id.layoutBookingInfo};
        for (int id : sections) {
            getView().findViewById(id).setVisibility(id == sectionId ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Read from the arguments on each call and 0 when missing; book and saveBooking use it after
     * initBooking got the same value.
     */
    private long getHotelId() {
        return getArguments() != null ? getArguments().getLong(KEY_HOTEL_ID, 0L) : 0L;
    }

    // ----- booking a room -----

    private void initBooking(long hotelId) {
        // The room list comes first; the form opens only after a room is tapped.
        showSection(R.id.layoutBookingRooms);
        config = HotelsFilterConfig.getConfig(getActivity());
        // The config dates are milliseconds, so they go straight into Date here and are divided by
        // 1000 when booking.
        setText(R.id.tvBookingRoomsStay, getString(R.string.hotel_booking_stay,
                STAY_FORMAT.format(new Date(config.getDateFrom())), STAY_FORMAT.format(new Date(config.getDateTo())),
                config.getAdults()));

        ListView listRooms = (ListView) getView().findViewById(R.id.listBookingRooms);
        roomsAdapter = new RoomsAdapter(getActivity(), rooms);
        listRooms.setAdapter(roomsAdapter);
        listRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rooms holds only offers that have a price, so showForm can read the rate of the
                // tapped room without checks.
                showForm(rooms.get(position));
            }
        });

        // Titles follow the collection's iteration order; book maps the spinner position back
        // through a fresh copy of the same collection, so both must iterate in the same order.
        List<String> cardTitles = new ArrayList<String>();
        for (CreditCardType type : CreditCardsTypesCollection.INSTANCE.getAllObjects()) {
            cardTitles.add(type.getTitle());
        }
        ArrayAdapter<String> cardsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, cardTitles);
        cardsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) getView().findViewById(R.id.spinnerBookingCardType)).setAdapter(cardsAdapter);

        // Profile values fill the form first; loadLastTraveler then runs in the background and, if
        // a saved guest exists, replaces the two names while keeping the profile e-mail.
        Profile profile = loadProfile();
        if (profile != null) {
            setEditValue(R.id.etBookingFirstName, profile.getFirstName());
            setEditValue(R.id.etBookingLastName, profile.getLastName());
            setEditValue(R.id.etBookingEmail, profile.getEmail());
        }
        loadLastTraveler();
        loadRooms(hotelId);
    }

    private void loadRooms(long hotelId) {
        // Hides any earlier no-results message before the loading indicator shows.
        showNoResults(false);
        showLoading(true);
        HotelRoomsJSONRequest request = new HotelRoomsJSONRequest(hotelId, config.getDateFrom(), config.getDateTo(),
                config.getAdults(), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showLoading(false);
                        // Stays null when parsing fails, so the list below is cleared and the
                        // no-rooms message follows the error message.
                        List<Room> result = null;
                        try {
                            result = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Room>>() {
                            }.getType());
                        } catch (JsonParseException e) {
                            showMessage(R.string.error);
                        }
                        // Earlier rooms are dropped even on failure, so the list never mixes old
                        // and new offers.
                        rooms.clear();
                        if (result != null) {
                            for (Room room : result) {
                                // A room without a rate cannot be shown or booked.
                                if (room.getRateInfo() != null && room.getRateInfo().getChargeableRateInfo() != null) {
                                    rooms.add(room);
                                }
                            }
                        }
                        roomsAdapter.notifyDataSetChanged();
                        if (rooms.isEmpty()) {
                            showNoResults(true, getString(R.string.hotel_no_rooms), getResources().getColor(android.R.color.black));
                        }
                    }
                }, new HotelsVolleyErrorListenerImpl(this) {
                    // Keeps the base error handling and also stops the loading indicator, leaving
                    // the list as it was.
                    @Override
                    protected void onError(HotelsError error) {
                        super.onError(error);
                        showLoading(false);
                    }
                });
        // Volley delivers the reply on the UI thread, so the listeners above change views
        // directly.
        requestQueue.add(request);
    }

    /**
     * The guest of the previous booking is offered again.
     */
    private void loadLastTraveler() {
        // Taken here, while the fragment is surely attached.
        final DatabaseHelper helper = getHelper();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sorting by the generated id in descending order and taking the first row
                    // picks the highest id, which is the newest row when ids grow with each
                    // insert.
                    Dao<Traveler, ?> dao = helper.getDao(Traveler.class);
                    final Traveler traveler = dao.queryBuilder().orderBy("id", false).queryForFirst();
                    // getActivity is null once the fragment is detached; the names are then not
                    // filled.
                    FragmentActivity activity = getActivity();
                    if (traveler != null && activity != null) {
                        // View changes are posted to the UI thread, because this background thread
                        // must not touch views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setEditValue(R.id.etBookingFirstName, traveler.getFirstName());
                                setEditValue(R.id.etBookingLastName, traveler.getLastName());
                            }
                        });
                    }
                } catch (SQLException e) {
                    // A failed query is only logged, and the form keeps the profile names.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showForm(Room room) {
        selectedRoom = room;
        setText(R.id.tvBookingFormRoom, room.getRoomTypeDescription());
        ChargeableRateInfo rate = room.getRateInfo().getChargeableRateInfo();
        // DecimalFormat("##.##") prints at most two decimals and no grouping, rounding half-even:
        // a total of 149.5 in EUR shows "149.5 EUR", and 149.999 shows "150".
        setText(R.id.tvBookingFormPrice, getString(R.string.hotel_booking_total,
                new DecimalFormat("##.##").format(rate.getTotal()) + " " + rate.getCurrencyCode()));
        showSection(R.id.layoutBookingForm);
    }

    /**
     * Returns null and marks the field with error text and focus when valid is false, otherwise
     * the trimmed text; book only uses the null check.
     */
    private String checkedValue(int viewId, boolean valid, int errorResId) {
        EditText editText = (EditText) getView().findViewById(viewId);
        if (!valid) {
            editText.setError(getString(errorResId));
            editText.requestFocus();
            return null;
        }
        return editText.getText().toString().trim();
    }

    /**
     * Checks the form and sends the booking of the chosen room.
     */
    private void book() {
        if (selectedRoom == null) {
            showSection(R.id.layoutBookingRooms);
            return;
        }
        final String firstName = getEditValue(R.id.etBookingFirstName);
        final String lastName = getEditValue(R.id.etBookingLastName);
        final String email = getEditValue(R.id.etBookingEmail);
        // Spaces and dashes are removed, so "1234 5678-9012 3456" becomes 16 digits and passes the
        // 12 to 19 digit check.
        String cardNumber = getEditValue(R.id.etBookingCardNumber).replace(" ", "").replace("-", "");
        String month = getEditValue(R.id.etBookingCardMonth);
        String year = getEditValue(R.id.etBookingCardYear);
        String cvv = getEditValue(R.id.etBookingCardCvv);

        // The checks run in order and || stops at the first failure, so only the first bad field
        // gets the error and focus; the order also makes month and year numeric before parseInt
        // runs below.
        if (checkedValue(R.id.etBookingFirstName, firstName.length() > 0, R.string.hotel_error_name) == null
                || checkedValue(R.id.etBookingLastName, lastName.length() > 0, R.string.hotel_error_name) == null
                || checkedValue(R.id.etBookingEmail, Patterns.EMAIL_ADDRESS.matcher(email).matches(),
                R.string.hotel_error_email) == null
                || checkedValue(R.id.etBookingCardNumber, cardNumber.matches("\\d{12,19}"),
                R.string.hotel_error_card_number) == null
                || checkedValue(R.id.etBookingCardMonth, isValidExpiry(month, year), R.string.hotel_error_card_expiry) == null
                || checkedValue(R.id.etBookingCardCvv, cvv.matches("\\d{3,4}"), R.string.hotel_error_card_cvv) == null) {
            return;
        }

        // getSelectedItemPosition gives -1 when nothing is selected; Math.max turns that into the
        // first card type instead of an out-of-range index.
        int cardIndex = ((Spinner) getView().findViewById(R.id.spinnerBookingCardType)).getSelectedItemPosition();
        List<CreditCardType> cardTypes = new ArrayList<CreditCardType>(CreditCardsTypesCollection.INSTANCE.getAllObjects());
        String cardType = cardTypes.get(Math.max(0, cardIndex)).getCardTypeName();

        // Captured now, so what saveBooking stores is the room that was sent, even if selectedRoom
        // changes while the request runs.
        final Room room = selectedRoom;
        final ChargeableRateInfo rate = room.getRateInfo().getChargeableRateInfo();
        JSONObject body = new JSONObject();
        try {
            // Stay dates go out as seconds: the millisecond value divided by 1000, so 5000 becomes
            // 5.
            body.put("arrival", config.getDateFrom() / 1000L);
            body.put("departure", config.getDateTo() / 1000L);
            body.put("adults", config.getAdults());
            body.put("roomTypeCode", room.getRoomTypeCode());
            body.put("rateCode", room.getRateCode());
            body.put("supplierType", room.getSupplierType());
            // Only the first bed type is sent; a room with none sends no bedTypeId.
            if (!room.getBedTypes().isEmpty()) {
                body.put("bedTypeId", room.getBedTypes().get(0).getId());
            }
            // The float total is widened to double for JSONObject.put.
            body.put("chargeableRate", (double) rate.getTotal());
            body.put("currencyCode", rate.getCurrencyCode());
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            body.put("email", email);
            body.put("creditCardType", cardType);
            body.put("creditCardNumber", cardNumber);
            body.put("creditCardIdentifier", cvv);
            // The month is zero-padded with ASCII digits, so "3" becomes "03"; parseInt cannot
            // fail here because isValidExpiry already required one or two digits.
            body.put("creditCardExpirationMonth", String.format(Locale.US, "%02d", Integer.parseInt(month)));
            // A two-digit year is expanded, so "27" becomes "2027".
            body.put("creditCardExpirationYear", String.valueOf(fullYear(year)));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Stays disabled until a reply arrives so a second tap cannot send the booking twice; each
        // failure path turns it back on.
        getView().findViewById(R.id.btnBookingConfirm).setEnabled(false);
        showLoading(true);
        HotelBookingJSONRequest request = new HotelBookingJSONRequest(getHotelId(), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        BookingResponse booking = null;
                        try {
                            booking = GsonUtils.getGson().fromJson(response.toString(), BookingResponse.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // A reply Gson cannot parse leaves booking null and counts as a failure,
                        // with the button enabled again for another try.
                        if (booking == null) {
                            showLoading(false);
                            getView().findViewById(R.id.btnBookingConfirm).setEnabled(true);
                            showMessage(R.string.error);
                            return;
                        }
                        saveBooking(booking, room, firstName, lastName, email);
                    }
                }, new HotelsVolleyErrorListenerImpl(this) {
                    @Override
                    protected void onError(HotelsError error) {
                        super.onError(error);
                        showLoading(false);
                        // The view can be gone by the time the error arrives.
                        if (getView() != null) {
                            getView().findViewById(R.id.btnBookingConfirm).setEnabled(true);
                        }
                    }
                });
        requestQueue.add(request);
    }

    /**
     * Values below 100 are taken as years 2000 to 2099, so "7" or "07" gives 2007, while "2031"
     * stays 2031.
     */
    private static int fullYear(String year) {
        int value = Integer.parseInt(year);
        return value < 100 ? 2000 + value : value;
    }

    /**
     * A month 1 to 12 and a year (two or four digits) not before the current month.
     */
    static boolean isValidExpiry(String month, String year) {
        // Digits only, so parseInt below cannot throw; a three-digit year such as "027" is
        // refused.
        if (!month.matches("\\d{1,2}") || !(year.matches("\\d{2}") || year.matches("\\d{4}"))) {
            return false;
        }
        int m = Integer.parseInt(month);
        if (m < 1 || m > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int y = fullYear(year);
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1; a card expiring in the current month still
        // passes, while one that expired the month before fails.
        return y > currentYear || (y == currentYear && m >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * Stores the confirmed booking with its history row and the guest, then shows it.
     */
    private void saveBooking(final BookingResponse booking, final Room room, final String firstName,
                             final String lastName, final String email) {
        // Hotel name, picture, stars and city come from the extras that started the activity,
        // under the same keys openHotel writes.
        final Intent hotelIntent = getActivity().getIntent();
        final HotelHistoryItem item = new HotelHistoryItem();
        item.setHotelId((int) getHotelId());
        item.setCheckinId(0);
        String name = hotelIntent.getStringExtra("name");
        item.setHotelName(name != null ? name : getString(R.string.default_hotel_name));
        item.setImgUrl(hotelIntent.getStringExtra("thumb"));
        item.setStars(hotelIntent.getFloatExtra("hotelRating", 0f));
        ChargeableRateInfo rate = room.getRateInfo().getChargeableRateInfo();
        // Price and currency are taken from the chosen room's offer, not from the booking reply.
        item.setPrice(rate.getTotal());
        item.setCurrency(rate.getCurrencyCode());
        item.setRateKey(room.getRateCode());
        item.setEmail(email);
        item.setCity(hotelIntent.getStringExtra("city"));

        // Taken here, while the fragment is surely attached.
        final DatabaseHelper helper = getHelper();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The booking row is created first so it has its generated id before the
                    // history row refers to it.
                    helper.getDao(BookingResponse.class).create(booking);
                    item.setBookingResponseId(booking.getId());
                    item.setBookingResponse(booking);
                    helper.getDao(HotelHistoryItem.class).create(item);
                    Dao<Traveler, ?> travelers = helper.getDao(Traveler.class);
                    // The guest is saved only if no row has both the same first and last name, so
                    // booking again for the same person adds no duplicate.
                    if (travelers.queryBuilder().where().eq("first_name", firstName).and()
                            .eq("last_name", lastName).queryForFirst() == null) {
                        travelers.create(new Traveler(firstName, lastName));
                    }
                } catch (SQLException e) {
                    // A failure is only logged; the booking is still shown below from the objects
                    // in memory.
                    e.printStackTrace();
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view can be gone when the thread finishes; nothing is updated
                            // then.
                            if (getView() == null) {
                                return;
                            }
                            showLoading(false);
                            // Setting historyId lets the Cancel button and cancel broadcasts refer
                            // to the new row; a null id, as when the row was not stored, leaves
                            // -1.
                            historyId = item.getId() != null ? item.getId() : -1;
                            showHistoryItem(item);
                        }
                    });
                }
            }
        }.start();
    }

    // ----- a stored booking -----

    private void loadHistoryItem(final int id) {
        // Switches to the stored-booking section at once and shows loading while the row is read
        // off the UI thread.
        showSection(R.id.layoutBookingInfo);
        showLoading(true);
        // Taken here, while the fragment is surely attached.
        final DatabaseHelper helper = getHelper();
        new Thread() {
            @Override
            public void run() {
                HotelHistoryItem found = null;
                try {
                    // queryForFirst gives null when no row has this id.
                    found = helper.getDao(HotelHistoryItem.class).queryBuilder().where().eq("id", id).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can read it.
                final HotelHistoryItem item = found;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            showLoading(false);
                            // A missing row, or a failed query, hides the section and shows the
                            // not-found message instead.
                            if (item == null) {
                                getView().findViewById(R.id.layoutBookingInfo).setVisibility(View.GONE);
                                showNoResults(true, getString(R.string.hotel_booking_not_found),
                                        getResources().getColor(android.R.color.black));
                            } else {
                                showHistoryItem(item);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Fills the stored-booking section from a HotelHistoryItem; called both after a saved row is
     * loaded and right after saveBooking.
     */
    private void showHistoryItem(HotelHistoryItem item) {
        showSection(R.id.layoutBookingInfo);
        View view = getView();
        ImageView ivThumb = (ImageView) view.findViewById(R.id.ivBookingThumb);
        EWLoader.load(getActivity(), R.drawable.bg_hotel_placeholder, item.getImgUrl(), ivThumb);
        setText(R.id.tvBookingHotelName, item.getHotelName());
        Utils.fillRating(getActivity(), (LinearLayout) view.findViewById(R.id.layoutBookingStars), item.getStars(),
                R.drawable.ic_star_yellow, R.drawable.ic_half_star, R.drawable.ic_star_white);
        // Uses the same two-decimal format as the form; a missing currency leaves only the number
        // and a trailing space, as in "149.5 ".
        setText(R.id.tvBookingPrice, new DecimalFormat("##.##").format(item.getPrice()) + " "
                + (item.getCurrency() != null ? item.getCurrency() : ""));
        setText(R.id.tvBookingEmail, item.getEmail());

        BookingResponse booking = item.getBookingResponse();
        TextView tvStatus = (TextView) view.findViewById(R.id.tvBookingStatus);
        View btnCancel = view.findViewById(R.id.btnBookingCancel);
        // Without a booking reply, the room, dates, status and Cancel button are all hidden.
        if (booking != null) {
            setText(R.id.tvBookingRoom, booking.getRoomDescription());
            setText(R.id.tvBookingDates, formatStay(booking));
            BookingResponse.ReservationStatusCode status = booking.getReservationStatusCode();
            tvStatus.setText(status.getNameResId());
            tvStatus.setVisibility(View.VISIBLE);
            // Cancel is offered for every status except CX, DT and ER.
            boolean active = status != BookingResponse.ReservationStatusCode.CX
                    && status != BookingResponse.ReservationStatusCode.DT
                    && status != BookingResponse.ReservationStatusCode.ER;
            btnCancel.setVisibility(active ? View.VISIBLE : View.GONE);
        } else {
            view.findViewById(R.id.tvBookingRoom).setVisibility(View.GONE);
            view.findViewById(R.id.tvBookingDates).setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
        // Inside the hotel's own screen the hotel is already open.
        view.findViewById(R.id.btnBookingOpenHotel).setVisibility(
                getActivity() instanceof HotelDetailsActivity || item.getHotelId() == null ? View.GONE : View.VISIBLE);
        // The item is kept on the button's tag so openHotel can read it later without another
        // field.
        view.findViewById(R.id.btnBookingOpenHotel).setTag(item);
    }

    /**
     * "12 Mar 2024 - 15 Mar 2024 (3 nights)"; the raw texts when they cannot be read.
     */
    private String formatStay(BookingResponse booking) {
        // Missing dates give an empty text instead of a parse error.
        if (booking.getArrivalDate() == null || booking.getDepartureDate() == null) {
            return "";
        }
        try {
            Date from = BookingResponse.dateFormat.parse(booking.getArrivalDate());
            Date to = BookingResponse.dateFormat.parse(booking.getDepartureDate());
            // The gap is divided by HotelsDatesValidator.MILIS_IN_DAY and rounded rather than cut
            // off, so a gap slightly short of a whole number of those units still counts in full.
            long nights = Math.round((to.getTime() - from.getTime()) / (double) HotelsDatesValidator.MILIS_IN_DAY);
            return STAY_FORMAT.format(from) + " - " + STAY_FORMAT.format(to) + " (" + nights + " "
                    + getString(R.string._nights) + ")";
        } catch (ParseException e) {
            return booking.getArrivalDate() + " - " + booking.getDepartureDate();
        }
    }

    private void openHotel() {
        // Only showHistoryItem sets the tag; before that it is null and the tap does nothing.
        Object tag = getView().findViewById(R.id.btnBookingOpenHotel).getTag();
        if (!(tag instanceof HotelHistoryItem)) {
            return;
        }
        HotelHistoryItem item = (HotelHistoryItem) tag;
        // Writes the same extras keys that saveBooking reads, so a booking made from the opened
        // screen gets this hotel's name, stars, picture and city.
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        intent.putExtra("hotelId", item.getHotelId().longValue());
        intent.putExtra("name", item.getHotelName());
        intent.putExtra("hotelRating", item.getStars());
        intent.putExtra("thumb", item.getImgUrl());
        intent.putExtra("city", item.getCity());
        startActivity(intent);
    }
}
