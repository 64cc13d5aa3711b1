/*
 * Shows one flight booking identified by its locator. initView first draws any rows saved in the
 * local ticket table, showing the loading state only when there are none. It then always asks the
 * server, and a matching booking from the answer redraws the header and the segment list over the
 * saved copy. When the answer has no match or fails, the saved rows stay, and the no-results text
 * appears only if the segment list is still empty.
 */
package org.brirelia.transport.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.transport.api.AirPlaneBookingDetailsJSONRequest;
import org.brirelia.transport.api.entities.AirPlaneUserBooking;
import org.brirelia.transport.api.entities.TicketAirPlane;

/**
 * One flight booking, by the locator in the argument "air.plane.locator.value": its state, date,
 * price and flight segments. The copy saved by the tickets list shows first (and offline); the
 * server's booking replaces it.
 */
public class AirPlaneBookingDetailsFragment extends BaseDBFragment {

    private static final String TAG = AirPlaneBookingDetailsFragment.class.getSimpleName();

    public static final String ARG_LOCATOR = "air.plane.locator.value";

    private String locator;
    private LinearLayout layoutLocations;

    /**
     * A null bundle becomes an empty one, so getArguments() is never null in initView. The locator
     * is then null, and only a single booking without a locator can match.
     */
    public static AirPlaneBookingDetailsFragment newInstance(Bundle data) {
        AirPlaneBookingDetailsFragment fragment = new AirPlaneBookingDetailsFragment();
        fragment.setArguments(data != null ? data : new Bundle());
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_air_booking_details;
    }

    /**
     * Builds a new tracker on each view creation and sends one open_screen event under the
     * ui_action category.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("AirPlaneBookingDetailsFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("AirPlane Booking Details Fragment").build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The locator is shown at once, before any saved or server data arrives.
        locator = getArguments().getString(ARG_LOCATOR);
        layoutLocations = (LinearLayout) getView().findViewById(R.id.airDetailsLocations);
        setText(R.id.airDetailsLocator, locator);
        if (!showCachedTickets()) {
            showLoading(true);
        }
        requestQueue.add(new AirPlaneBookingDetailsJSONRequest(locator,
                new VolleySuccessListener<AirPlaneUserBooking, JSONObject>() {
                    @Override
                    public void onResult(AirPlaneUserBooking result) {
                        showLoading(false);
                        AirPlaneUserBooking.Booking booking = findBooking(result.getBookings());
                        if (booking != null) {
                            showBooking(booking);
                        } else if (layoutLocations.getChildCount() == 0) {
                            showNoResults(true, getString(R.string.no_results), Color.DKGRAY);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "booking not loaded : " + error);
                        showLoading(false);
                        if (layoutLocations.getChildCount() == 0) {
                            showNoResults(true, getString(R.string.no_results), Color.DKGRAY);
                        }
                    }
                }));
    }

    /**
     * The booking with this locator; the only one when the answer has no locators.
     */
    private AirPlaneUserBooking.Booking findBooking(List<AirPlaneUserBooking.Booking> bookings) {
        // Example: with locator "X1" and bookings with locators "X2" and "X1", the second is
        // returned. A list holding one booking whose locator is null returns that booking. Two
        // bookings without locators, or an empty list, return null.
        for (AirPlaneUserBooking.Booking booking : bookings) {
            if (locator != null && locator.equals(booking.getLocator())) {
                return booking;
            }
        }
        return bookings.size() == 1 && bookings.get(0).getLocator() == null ? bookings.get(0) : null;
    }

    /**
     * Returns whether a saved copy was shown.
     */
    private boolean showCachedTickets() {
        try {
            // The rows are the booking's segments, filtered by locator and ordered by their index
            // column ascending. The header takes the first row's reservation, status, date and
            // price.
            List<TicketAirPlane> tickets = getHelper().getTicketsAirPlaneDao().queryBuilder()
                    .orderBy("index", true).where().eq("locator", locator).query();
            if (tickets.isEmpty()) {
                return false;
            }
            TicketAirPlane first = tickets.get(0);
            showHeader(first.getReservationId(), first.getStatus(), first.getBookingDate(), first.getPrice());
            // Cleared first so that a repeated call does not append the segments twice.
            layoutLocations.removeAllViews();
            for (TicketAirPlane ticket : tickets) {
                addLocation(ticket.getDepartureCityName(), ticket.getDepartureTime(),
                        ticket.getArrivalCityName(), ticket.getArrivalTime());
            }
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "saved booking not read : " + e);
        }
        return false;
    }

    private void showBooking(AirPlaneUserBooking.Booking booking) {
        // The answer can arrive after the view is gone; then nothing is drawn.
        if (getView() == null) {
            return;
        }
        showNoResults(false);
        // Only the USD amount of the server price is shown.
        showHeader(booking.getReservationId(), booking.getStatus(), booking.getBookingDate(),
                booking.getPrice().getUsd());
        // Replaces the saved rows drawn by showCachedTickets rather than adding to them.
        layoutLocations.removeAllViews();
        for (AirPlaneUserBooking.Location location : booking.getLocations()) {
            addLocation(location.getDepartureCityName(), location.getDepartureTime(),
                    location.getArrivalCityName(), location.getArrivalTime());
        }
    }

    private void showHeader(String reservationId, String status, String bookingDate, float priceUsd) {
        setText(R.id.airDetailsReservation, reservationId);
        // The raw status goes through AirPlaneUserBooking.getTicketStatus to get display text. The
        // price is the float's String.valueOf, so 120.5f shows as "120.5" inside the format.
        setText(R.id.airDetailsStatus, AirPlaneUserBooking.getTicketStatus(status, getActivity()));
        setText(R.id.airDetailsBookingDate, bookingDate);
        setText(R.id.airDetailsPrice, String.format(getString(R.string.transport_air_booking_price),
                String.valueOf(priceUsd)));
    }

    private void addLocation(String departureCity, String departureTime, String arrivalCity, String arrivalTime) {
        TextView row = new TextView(getActivity());
        row.setPadding(0, 8, 0, 8);
        row.setTextColor(Color.BLACK);
        // Example row: "A (08:00) - B (10:30)". The text is built from the four values as given,
        // with no formatting of the times.
        row.setText(departureCity + " (" + departureTime + ") - " + arrivalCity + " (" + arrivalTime + ")");
        layoutLocations.addView(row);
    }
}
