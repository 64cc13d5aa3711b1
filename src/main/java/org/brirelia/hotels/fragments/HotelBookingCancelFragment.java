/*
 * Loads one stored booking, shows it, and cancels it on the server with a reason the user picks.
 * initView builds one radio button per reason and starts loadHistoryItem, which queries the
 * database off the UI thread and returns through showItem. cancelBooking sends the request. On
 * success, onCancelled marks the booking cancelled in the database on another thread and then
 * broadcasts, toasts and pops the back stack. The confirm button stays disabled until a booking is
 * shown and again while a request is running.
 */
package org.brirelia.hotels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.hotels.api.HotelBookingCancelJSONRequest;
import org.brirelia.hotels.api.entities.BookingResponse;
import org.brirelia.hotels.model.HotelsError;
import org.brirelia.hotels.model.HotelsVolleyErrorListenerImpl;
import org.brirelia.hotels.model.local.HotelCancelReason;
import org.brirelia.hotels.model.local.HotelCancelReasonCollection;
import org.brirelia.hotels.model.local.HotelHistoryItem;

/**
 * Cancels a stored hotel booking (code 128, argument "hotelHistoryId"): the user picks one of the
 * reasons of HotelCancelReasonCollection and confirms. When the server accepts, the stored booking
 * becomes cancelled (CX), the local broadcast ACTION_BOOKING_CANCELLED (extra "hotelHistoryId")
 * tells the booking screen, and this screen closes.
 */
public class HotelBookingCancelFragment extends BaseDBFragment {

    public static final String ACTION_BOOKING_CANCELLED = "org.brirelia.hotels.BOOKING_CANCELLED";
    private static final String KEY_HISTORY_ID = "hotelHistoryId";

    /**
     * Follows the order of the radio buttons, so button id i + 1 maps to reasons.get(i).
     */
    private final List<HotelCancelReason> reasons = new ArrayList<HotelCancelReason>();
    private HotelHistoryItem historyItem;
    private RadioGroup radioReasons;

    public static HotelBookingCancelFragment newInstance(Bundle data) {
        HotelBookingCancelFragment fragment = new HotelBookingCancelFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.hotel_booking_cancel_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        radioReasons = (RadioGroup) getView().findViewById(R.id.radioCancelReasons);
        // Clearing first keeps the list from doubling if initView runs again for a new view.
        reasons.clear();
        reasons.addAll(HotelCancelReasonCollection.INSTANCE.getAllObjects());
        for (int i = 0; i < reasons.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            // The position doubles as the button id, so the checked id names the reason.
            button.setId(i + 1);
            button.setText(reasons.get(i).getTitleResId());
            radioReasons.addView(button);
        }
        getView().findViewById(R.id.btnCancelConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBooking();
            }
        });
        // Disabled until showItem finds a booking to cancel.
        getView().findViewById(R.id.btnCancelConfirm).setEnabled(false);
        // A missing argument queries id -1, which shows the not-found message when no row has that
        // id.
        loadHistoryItem(getArguments() != null ? getArguments().getInt(KEY_HISTORY_ID, -1) : -1);
    }

    /**
     * Runs the query on a plain thread and posts the result to the UI thread. A SQLException is
     * printed and handled like a missing row.
     */
    private void loadHistoryItem(final int id) {
        showLoading(true);
        // Taken here, while the fragment is surely attached.
        final DatabaseHelper helper = getHelper();
        new Thread() {
            @Override
            public void run() {
                HotelHistoryItem found = null;
                try {
                    found = helper.getDao(HotelHistoryItem.class).queryBuilder().where().eq("id", id).queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                final HotelHistoryItem item = found;
                FragmentActivity activity = getActivity();
                // The result is dropped if the fragment lost its activity or its view while the
                // query ran.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                showLoading(false);
                                showItem(item);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void showItem(HotelHistoryItem item) {
        historyItem = item;
        // Without a booking response there is nothing to cancel, so the message shows and the
        // confirm button stays disabled.
        if (item == null || item.getBookingResponse() == null) {
            showMessage(R.string.hotel_booking_not_found);
            return;
        }
        setText(R.id.tvCancelHotelName, item.getHotelName());
        BookingResponse booking = item.getBookingResponse();
        setText(R.id.tvCancelStay, booking.getArrivalDate() + " - " + booking.getDepartureDate());
        getView().findViewById(R.id.btnCancelConfirm).setEnabled(true);
    }

    private void cancelBooking() {
        int checked = radioReasons.getCheckedRadioButtonId();
        // Rejects -1 (nothing checked) and any id outside 1..reasons.size().
        if (checked < 1 || checked > reasons.size()) {
            showMessage(R.string.hotel_cancel_choose_reason);
            return;
        }
        if (historyItem == null || historyItem.getBookingResponse() == null) {
            return;
        }
        // The server receives the reason's title text, not its position.
        String reason = reasons.get(checked - 1).getTitle();
        final BookingResponse booking = historyItem.getBookingResponse();
        // Disabled while the request runs so a second tap cannot send it twice; the error path
        // enables it again.
        getView().findViewById(R.id.btnCancelConfirm).setEnabled(false);
        showLoading(true);
        HotelBookingCancelJSONRequest request = new HotelBookingCancelJSONRequest(booking.getItineraryId(),
                historyItem.getEmail(), reason, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onCancelled(booking);
                    }
                }, new HotelsVolleyErrorListenerImpl(this) {
                    @Override
                    protected void onError(HotelsError error) {
                        super.onError(error);
                        showLoading(false);
                        if (getView() != null) {
                            getView().findViewById(R.id.btnCancelConfirm).setEnabled(true);
                        }
                    }
                });
        requestQueue.add(request);
    }

    private void onCancelled(final BookingResponse booking) {
        // -1 goes out in the broadcast when the stored item has no id.
        final int historyId = historyItem.getId() != null ? historyItem.getId() : -1;
        // Taken here, while the fragment is surely attached.
        final DatabaseHelper helper = getHelper();
        new Thread() {
            @Override
            public void run() {
                // The status is set on the in-memory booking before the update writes it. A failed
                // write is only printed, and the broadcast and close still follow.
                booking.setReservationStatusCode(BookingResponse.ReservationStatusCode.CX);
                try {
                    helper.getDao(BookingResponse.class).update(booking);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can detach between posting and
                            // running.
                            FragmentActivity current = getActivity();
                            if (current == null) {
                                return;
                            }
                            showLoading(false);
                            Intent intent = new Intent(ACTION_BOOKING_CANCELLED);
                            intent.putExtra(KEY_HISTORY_ID, historyId);
                            LocalBroadcastManager.getInstance(current).sendBroadcast(intent);
                            Toast.makeText(current, R.string.hotel_booking_cancelled, Toast.LENGTH_SHORT).show();
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            }
        }.start();
    }
}
