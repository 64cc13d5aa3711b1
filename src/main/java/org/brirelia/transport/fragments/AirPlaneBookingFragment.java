/*
 * Collects passengers for a flight chosen in the search and sends one booking for them. initView
 * reads the flight and search session from the arguments, draws the route summary, fills the
 * fare-type spinner and restores any passengers kept in the instance state. Each add turns the
 * form into an AirplanePassenger in the passengers list. book first adds a form that is still
 * filled in, then checks for at least one adult, a flight and a session, and posts the list as
 * JSON. A reply with a locator removes this screen from the back stack and hands the locator to
 * the activity listener.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.hotels.IRequest;
import org.brirelia.transport.AirPlanePassengerAdapter;
import org.brirelia.transport.api.entities.AirPlaneBooking;
import org.brirelia.transport.api.entities.AirplanePassenger;
import org.brirelia.transport.api.entities.Flight;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.SegmentsUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Books a flight found by the search: the user adds the passengers (fare type, names, birth date,
 * document) and books them in the search session (RestUrls.AIRPLANE_BOOKING, body AirPlaneBooking).
 * The booking's locator then opens its details (code 123) in place of this screen.
 */
public class AirPlaneBookingFragment extends BaseFragment {

    private static final String TAG = AirPlaneBookingFragment.class.getSimpleName();

    private static final String ARG_FLIGHT = "flight";
    private static final String ARG_SESSION_ID = "session_id";

    /**
     * Fare codes sent as the passenger type. An adult is required in every booking, and it is also
     * the fallback when the spinner has no selection.
     */
    private static final String TYPE_ADULT = "ADT";
    private static final String TYPE_CHILD = "CHD";
    private static final String TYPE_INFANT = "INF";

    /**
     * A fare type a passenger can be booked with, as the passenger spinner shows it.
     */
    public static class Pass {
        private final String type;
        private final String title;
        private final int iconId;

        public Pass(String type, String title, int iconId) {
            this.type = type;
            this.title = title;
            this.iconId = iconId;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getIconId() {
            return iconId;
        }
    }

    private Flight flight;
    private String sessionId;
    private final List<Pass> passTypes = new ArrayList<Pass>();
    /**
     * Declared as ArrayList, which is Serializable, so it can be put in the saved instance state
     * as it is.
     */
    private final ArrayList<AirplanePassenger> passengers = new ArrayList<AirplanePassenger>();
    private Spinner spinnerType;
    private LinearLayout layoutPassengers;
    /**
     * Locale.US keeps parsing independent of the device language; initView makes the format
     * strict.
     */
    private final SimpleDateFormat birthDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public static AirPlaneBookingFragment newInstance(Flight flight, String sessionId) {
        AirPlaneBookingFragment fragment = new AirPlaneBookingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FLIGHT, flight);
        args.putString(ARG_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_air_booking;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(Bundle savedInstanceState) {
        flight = (Flight) getArguments().getSerializable(ARG_FLIGHT);
        sessionId = getArguments().getString(ARG_SESSION_ID);
        // Strict parsing rejects dates such as 31.02.2000 instead of rolling them over to 2 March.
        birthDateFormat.setLenient(false);

        showFlight();

        // Cleared first so that a repeated initView on the same instance does not list each type
        // twice.
        passTypes.clear();
        passTypes.add(new Pass(TYPE_ADULT, getString(R.string.transport_passenger_adult), R.drawable.transport_passenger_adult));
        passTypes.add(new Pass(TYPE_CHILD, getString(R.string.transport_passenger_child), R.drawable.transport_passenger_child));
        passTypes.add(new Pass(TYPE_INFANT, getString(R.string.transport_passenger_infant), R.drawable.transport_passenger_infant));
        spinnerType = (Spinner) getView().findViewById(R.id.airBookingPassengerType);
        spinnerType.setAdapter(new AirPlanePassengerAdapter(passTypes, getActivity()));

        layoutPassengers = (LinearLayout) getView().findViewById(R.id.airBookingPassengers);
        // Passengers saved by onSaveInstanceState replace the current list; without saved state
        // the list keeps its contents.
        if (savedInstanceState != null && savedInstanceState.containsKey("passengers")) {
            passengers.clear();
            passengers.addAll((ArrayList<AirplanePassenger>) savedInstanceState.getSerializable("passengers"));
        }
        showPassengers();

        getView().findViewById(R.id.airBookingAddPassenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPassenger(true);
            }
        });
        getView().findViewById(R.id.airBookingBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
        // No request runs at start, so the loading state is hidden.
        showLoading(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that initView reads back.
        outState.putSerializable("passengers", passengers);
    }

    /**
     * Every route of the flight with its times and stops, and the price in USD.
     */
    private void showFlight() {
        StringBuilder text = new StringBuilder();
        if (flight != null) {
            for (Flight.Routes route : flight.getRoutes()) {
                // Routes are separated by a line break, so a round trip shows two blocks. Each
                // block has its cities and, when the route has segments, its times.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(route.getDepartureCityName()).append(" - ").append(route.getArrivalCityName());
                if (!route.getSegments().isEmpty()) {
                    // The time line array is read through the SegmentsUtils indices. The stop text
                    // is added in brackets only when it is not empty, giving for example "A - B"
                    // and then "08:00 - 12:30 (C)".
                    String[] timeLine = SegmentsUtils.getAirPlaneTimeLine(route.getSegments());
                    text.append('\n').append(timeLine[SegmentsUtils.DEPART_TIME])
                            .append(" - ").append(timeLine[SegmentsUtils.ARRIVE_TIME]);
                    if (!TextUtils.isEmpty(timeLine[SegmentsUtils.SEGMENT_STATION])) {
                        text.append(" (").append(timeLine[SegmentsUtils.SEGMENT_STATION]).append(')');
                    }
                }
            }
            // Without a price the price view keeps its layout text; with a null flight the route
            // text is empty.
            if (flight.getPrice() != null) {
                setText(R.id.airBookingPrice, String.format(getString(R.string.transport_air_booking_price),
                        String.valueOf(flight.getPrice().getUsd())));
            }
        }
        setText(R.id.airBookingRoute, text.toString());
    }

    /**
     * Adds the passenger of the form; with showErrors false an empty form is skipped quietly.
     * Returns whether one was added.
     */
    private boolean addPassenger(boolean showErrors) {
        String firstName = getEditValue(R.id.airBookingFirstName);
        String lastName = getEditValue(R.id.airBookingLastName);
        String birthDate = getEditValue(R.id.airBookingBirthDate);
        String document = getEditValue(R.id.airBookingDocument);
        // All four fields are required; this empty check is the only case that showErrors can
        // silence.
        if (firstName.isEmpty() || lastName.isEmpty() || birthDate.isEmpty() || document.isEmpty()) {
            if (showErrors) {
                showMessage(R.string.please_enter_empty_fields_);
            }
            return false;
        }
        Date birth;
        try {
            birth = birthDateFormat.parse(birthDate);
        } catch (ParseException e) {
            birth = null;
        }
        // A parse failure, or a date later than now, shows the birth date error even when
        // showErrors is false, so book stops with a message.
        if (birth == null || birth.getTime() > System.currentTimeMillis()) {
            showMessage(R.string.transport_air_booking_birth_date_error);
            return false;
        }
        Pass pass = (Pass) spinnerType.getSelectedItem();
        // The birth date is formatted again from the parsed value, so "1.2.2000" is stored as
        // "01.02.2000".
        passengers.add(new AirplanePassenger(pass != null ? pass.getType() : TYPE_ADULT, firstName, lastName,
                birthDateFormat.format(birth), document));
        // The form is emptied only after a passenger was added, ready for the next one.
        setEditValue(R.id.airBookingFirstName, "");
        setEditValue(R.id.airBookingLastName, "");
        setEditValue(R.id.airBookingBirthDate, "");
        setEditValue(R.id.airBookingDocument, "");
        showPassengers();
        return true;
    }

    /**
     * One row per passenger; a long press removes it.
     */
    private void showPassengers() {
        // The rows are rebuilt from the list each time, so the rows always match the list after an
        // add or a removal.
        layoutPassengers.removeAllViews();
        for (int i = 0; i < passengers.size(); i++) {
            final AirplanePassenger passenger = passengers.get(i);
            Pass pass = findPass(passenger.getType());
            TextView row = new TextView(getActivity());
            row.setPadding(0, 8, 0, 8);
            // A type with no matching Pass shows only the names, without a title or icon.
            row.setText((pass != null ? pass.getTitle() + ": " : "") + passenger.getFirstName() + " "
                    + passenger.getLastName());
            if (pass != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(pass.getIconId(), 0, 0, 0);
            }
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Removes the passenger captured for this row and redraws the whole list.
                    passengers.remove(passenger);
                    showPassengers();
                    return true;
                }
            });
            layoutPassengers.addView(row);
        }
    }

    private Pass findPass(String type) {
        for (Pass pass : passTypes) {
            if (pass.getType().equals(type)) {
                return pass;
            }
        }
        return null;
    }

    /**
     * Runs the checks in order and stops at the first failure: a half-filled form, then an empty
     * list, then no adult, then a missing flight or session. Example: one infant and an empty form
     * stop at the adult check.
     */
    private void book() {
        // A filled form that was not added yet is booked too.
        if (!(getEditValue(R.id.airBookingFirstName).isEmpty() && getEditValue(R.id.airBookingLastName).isEmpty()
                && getEditValue(R.id.airBookingBirthDate).isEmpty() && getEditValue(R.id.airBookingDocument).isEmpty())
                && !addPassenger(true)) {
            return;
        }
        if (passengers.isEmpty()) {
            showMessage(R.string.transport_air_booking_no_passengers);
            return;
        }
        boolean hasAdult = false;
        for (AirplanePassenger passenger : passengers) {
            hasAdult |= TYPE_ADULT.equals(passenger.getType());
        }
        if (!hasAdult) {
            showMessage(R.string.transport_air_booking_adult_required);
            return;
        }
        if (flight == null || TextUtils.isEmpty(sessionId)) {
            showMessage(R.string.transport_air_booking_error);
            return;
        }
        // The booking gets its own copy of the list, so passengers removed after the request
        // starts do not change the body.
        final AirPlaneBooking booking = new AirPlaneBooking();
        booking.setSessionId(sessionId);
        booking.setFlightId(flight.getFlight_id());
        booking.setPassenger(new ArrayList<AirplanePassenger>(passengers));
        IRequest body = new IRequest() {
            @Override
            public JSONObject build() {
                try {
                    // Gson writes the booking and the text is parsed into a JSONObject. On failure
                    // build returns null, and the error is only logged.
                    return new JSONObject(GsonUtils.getGson(false).toJson(booking));
                } catch (JSONException e) {
                    Log.e(TAG, "booking not written : " + e);
                    return null;
                }
            }
        };
        showLoading(true);
        // Disabled while the request runs so that a second tap cannot send the same booking again;
        // both the error path and onBooked enable it again.
        getView().findViewById(R.id.airBookingBook).setEnabled(false);
        requestQueue.add(new JSONObjectRequest(RestUrls.AIRPLANE_BOOKING, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onBooked(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null) {
                    getView().findViewById(R.id.airBookingBook).setEnabled(true);
                }
                showLoading(false);
                // The base fragment's error listener reports the failure after the button and the
                // loading state are restored.
                getErrorListener().onErrorResponse(error);
            }
        }));
    }

    /**
     * The answer is the new booking; its locator opens the booking details.
     */
    private void onBooked(JSONObject response) {
        showLoading(false);
        if (getView() != null) {
            getView().findViewById(R.id.airBookingBook).setEnabled(true);
        }
        // A JSON null and a missing locator both end up empty here, since optString gives "" for a
        // missing key, and both show the booking error.
        String locator = response.isNull("locator") ? null : response.optString("locator");
        if (TextUtils.isEmpty(locator)) {
            showMessage(R.string.transport_air_booking_error);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AirPlaneBookingDetailsFragment.ARG_LOCATOR, locator);
        if (getFragmentManager() != null) {
            // This screen is popped before code 123 is sent, so the details screen takes its place
            // instead of stacking on top of it.
            getFragmentManager().popBackStack();
        }
        if (mListener != null) {
            mListener.onFragmentInteraction(123, bundle);
        }
    }
}
