/*
 * Builds ride offers, posts them to the server and lists the user's own offers below the form.
 * initView restores the dates, fills the transport spinner from the argument and then loads the
 * offers. Offline, or without a user id, they come from the local ORMLite table. Otherwise they
 * come from the server, and the answer replaces that table. createOffer checks the form, converts
 * dates to seconds and queues the post, and the answer is saved and put first. Deleting asks for
 * confirmation, sends the request, then drops the offer from the list and the table. myOffers is
 * the list showMyOffers redraws each time.
 */
package org.brirelia.transport.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.core.OnItemSelectedListener;
import org.brirelia.taxi.utility.util.OnlineUtil;
import org.brirelia.transport.MyTripOffersAdapter;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.transport.TransportType;
import org.brirelia.transport.TransportTypesAdapter;
import org.brirelia.transport.api.TripOfferCreateJSONRequest;
import org.brirelia.transport.api.TripOfferDeleteJSONRequest;
import org.brirelia.transport.api.TripOfferMyJSONRequest;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.utils.GsonUtils;

/**
 * Offers a ride: cities, departure and arrival, the kinds of transport (the argument
 * "transportType", a TransportResultsFragment.TransportEnum ordinal, is chosen at first), free
 * seats, car, price per seat and a message, posted to RestUrls.TRIP_OFFER. Below the form the
 * user's own offers (from the server, or the saved copies when offline): a tap opens an offer with
 * its requests, a long press deletes it.
 */
public class TripOfferFragment extends BaseDBFragment {

    private static final String TAG = TripOfferFragment.class.getSimpleName();

    public static final String ARG_TRANSPORT_TYPE = "transportType";

    /**
     * Milliseconds per second, since offer dates travel as epoch seconds.
     */
    private static final long MILLIS = 1000;

    /**
     * One entry per TransportEnum value in ordinal order, because isSelected indexes this list by
     * ordinal.
     */
    private final List<TransportType> transportTypes = new ArrayList<TransportType>();
    /**
     * The owned offers shown under the form. Each load clears and refills it, create and delete
     * edit it, and showMyOffers then redraws the rows.
     */
    private final List<TripOffer> myOffers = new ArrayList<TripOffer>();
    /**
     * Uses the device's default locale and serves display only.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    private MyTripOffersAdapter offersAdapter;
    private LinearLayout layoutMyOffers;
    private SearchCitiesEditView cityFrom;
    private SearchCitiesEditView cityTo;
    /**
     * Departure in milliseconds, 0 while unset.
     */
    private long startDate;
    /**
     * Arrival in milliseconds. 0 means unset, and the offer then uses the departure time.
     */
    private long endDate;
    /**
     * True when the shown offers are the saved copies. Offline rows open their details in offline
     * mode and cannot be deleted.
     */
    private boolean isOffline;

    public static TripOfferFragment newInstance(Bundle data) {
        TripOfferFragment fragment = new TripOfferFragment();
        // The caller's bundle is used as is, and a null one gets an empty bundle, so getArguments
        // is set for initTransportTypes.
        fragment.setArguments(data != null ? data : new Bundle());
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_trip_offer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        cityFrom = (SearchCitiesEditView) root.findViewById(R.id.tripOfferCityFrom);
        cityTo = (SearchCitiesEditView) root.findViewById(R.id.tripOfferCityTo);
        layoutMyOffers = (LinearLayout) root.findViewById(R.id.tripOfferMyList);

        // Only the dates are read back here after recreation.
        if (savedInstanceState != null) {
            startDate = savedInstanceState.getLong("start_date");
            endDate = savedInstanceState.getLong("end_date");
        }
        showDates();
        root.findViewById(R.id.tripOfferStartDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateTime(true);
            }
        });
        root.findViewById(R.id.tripOfferEndDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDateTime(false);
            }
        });

        initTransportTypes();

        root.findViewById(R.id.tripOfferCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOffer();
            }
        });

        // The adapter exists before loadMyOffers, so showMyOffers can draw rows as soon as any
        // load path finishes.
        offersAdapter = new MyTripOffersAdapter(getActivity(), myOffers);
        loadMyOffers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("start_date", startDate);
        outState.putLong("end_date", endDate);
    }

    /**
     * The spinner entries follow the order of TransportResultsFragment.TransportEnum.
     */
    private void initTransportTypes() {
        // Car is the default when the argument is absent.
        int chosen = getArguments().getInt(ARG_TRANSPORT_TYPE, TransportResultsFragment.TransportEnum.CAR.ordinal());
        transportTypes.clear();
        // Example: with chosen equal to CAR.ordinal(), only the entry at that index starts
        // selected. isSelected reads entries by the same ordinal, so this array's order must match
        // the enum.
        int[] labels = {R.string.transport_type_plane, R.string.transport_type_train,
                R.string.transport_type_bus, R.string.transport_type_car};
        for (int i = 0; i < labels.length; i++) {
            transportTypes.add(new TransportType(getString(labels[i]), i == chosen));
        }
        Spinner spinner = (Spinner) getView().findViewById(R.id.tripOfferTransport);
        spinner.setAdapter(new TransportTypesAdapter(getActivity(), transportTypes,
                R.string.transport_trip_offer_choose_transport, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The listener only logs; createOffer reads the choice from the TransportType
                // entries themselves.
                Log.v(TAG, "transport " + position + " : " + transportTypes.get(position).isSelected());
            }
        }));
    }

    private boolean isSelected(TransportResultsFragment.TransportEnum type) {
        // Assumes the list holds all four entries in enum order, as initTransportTypes builds
        // them.
        return transportTypes.get(type.ordinal()).isSelected();
    }

    // ---------------------------------------------------------------- dates

    private void pickDateTime(final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();
        // The end picker opens on the end time, or on the start when no end is set. With neither
        // set, the calendar stays at now.
        long current = isStart ? startDate : (endDate > 0 ? endDate : startDate);
        if (current > 0) {
            calendar.setTimeInMillis(current);
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The date is written into the calendar, then the time dialog opens. The fields
                // change only in onTimeSet, so cancelling the time dialog keeps the old value.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed, so the value converts to
                        // whole-minute epoch seconds.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (isStart) {
                            startDate = calendar.getTimeInMillis();
                        } else {
                            endDate = calendar.getTimeInMillis();
                        }
                        showDates();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        TextView tvStart = (TextView) getView().findViewById(R.id.tripOfferStartDate);
        TextView tvEnd = (TextView) getView().findViewById(R.id.tripOfferEndDate);
        if (startDate > 0) {
            tvStart.setText(dateFormat.format(new Date(startDate)));
        } else {
            tvStart.setText(R.string.transport_trip_offer_start_hint);
        }
        if (endDate > 0) {
            tvEnd.setText(dateFormat.format(new Date(endDate)));
        } else {
            tvEnd.setText(R.string.transport_trip_offer_end_hint);
        }
    }

    // ---------------------------------------------------------------- create

    private void createOffer() {
        String from = cityFrom.getText().toString().trim();
        String to = cityTo.getText().toString().trim();
        if (from.isEmpty() || to.isEmpty()) {
            showMessage(R.string.train_city_hint_error);
            return;
        }
        // An unset startDate of 0 also fails here, so a departure must be picked and must lie in
        // the future.
        if (startDate <= System.currentTimeMillis()) {
            showMessage(R.string.transport_trip_offer_date_error);
            return;
        }
        // An arrival before the departure is refused, while no arrival at all is allowed.
        if (endDate > 0 && endDate < startDate) {
            showMessage(R.string.transport_trip_offer_date_error);
            return;
        }
        boolean plane = isSelected(TransportResultsFragment.TransportEnum.PLANE);
        boolean train = isSelected(TransportResultsFragment.TransportEnum.TRAIN);
        boolean bus = isSelected(TransportResultsFragment.TransportEnum.BUS);
        boolean car = isSelected(TransportResultsFragment.TransportEnum.CAR);
        // At least one kind of transport must be chosen.
        if (!plane && !train && !bus && !car) {
            showMessage(R.string.transport_trip_offer_choose_transport);
            return;
        }
        // An empty seats or price field stays null, so the offer carries no value for it.
        Integer seats = null;
        Float price = null;
        try {
            String seatsText = getEditValue(R.id.tripOfferSeats);
            if (!seatsText.isEmpty()) {
                seats = Integer.valueOf(seatsText);
            }
            // A decimal comma is accepted: "12,5" becomes 12.5.
            String priceText = getEditValue(R.id.tripOfferPrice).replace(',', '.');
            if (!priceText.isEmpty()) {
                price = Float.valueOf(priceText);
            }
        } catch (NumberFormatException e) {
            showMessage(R.string.transport_trip_offer_number_error);
            return;
        }
        // Zero or negative seats are refused, and so is a negative price. A price of 0 passes.
        if ((seats != null && seats <= 0) || (price != null && price < 0)) {
            showMessage(R.string.transport_trip_offer_number_error);
            return;
        }

        TripOffer offer = new TripOffer();
        offer.setCityFrom(from);
        offer.setCityTo(to);
        // The server keeps epoch seconds.
        offer.setStartDate(startDate / MILLIS);
        // Without an arrival, the arrival equals the departure. Example: startDate 90 000 ms gives
        // 90 s for both.
        offer.setEndDate((endDate > 0 ? endDate : startDate) / MILLIS);
        offer.setSeats(seats);
        offer.setPricePerSeat(price);
        String carModel = getEditValue(R.id.tripOfferCarModel);
        // An empty car model is sent as null, while an empty message is sent as an empty string.
        offer.setCarModel(carModel.isEmpty() ? null : carModel);
        offer.setMessage(getEditValue(R.id.tripOfferMessage));
        offer.setTransport(new TripOffer.Transport(train, plane, bus, car));

        showLoading(true);
        // The button stays disabled until an answer comes; both the success and error paths enable
        // it again.
        getView().findViewById(R.id.tripOfferCreate).setEnabled(false);
        requestQueue.add(new TripOfferCreateJSONRequest(offer, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onOfferCreated(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The view can be gone by the time the error arrives.
                if (getView() != null) {
                    getView().findViewById(R.id.tripOfferCreate).setEnabled(true);
                }
                showLoading(false);
                getErrorListener().onErrorResponse(error);
            }
        }));
    }

    /**
     * The answer is the stored offer; it is saved and put first in the user's offers.
     */
    private void onOfferCreated(JSONObject response) {
        showLoading(false);
        // If the view is gone, the created offer is neither saved nor listed.
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.tripOfferCreate).setEnabled(true);
        try {
            TripOffer created = GsonUtils.getGson(false).fromJson(response.toString(), TripOffer.class);
            // Only offers with an owner are saved and listed, the same filter both loaders apply.
            if (created != null && created.getOwner() != null) {
                saveOffer(created);
                myOffers.add(0, created);
                showMyOffers();
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "offer not read : " + e);
        }
        // The form is cleared even when the answer could not be read, since the server call itself
        // succeeded.
        cityFrom.setText("");
        cityTo.setText("");
        setEditValue(R.id.tripOfferSeats, "");
        setEditValue(R.id.tripOfferPrice, "");
        setEditValue(R.id.tripOfferCarModel, "");
        setEditValue(R.id.tripOfferMessage, "");
        startDate = 0;
        endDate = 0;
        showDates();
        showMessage(R.string.transport_trip_offer_created);
    }

    // ---------------------------------------------------------------- my offers

    private void loadMyOffers() {
        // Connectivity is checked once per load. A failed server load also switches to the saved
        // copies.
        isOffline = !OnlineUtil.isOnline(getActivity());
        if (isOffline) {
            loadSavedOffers();
            return;
        }
        TripOfferMyJSONRequest request;
        try {
            // Building the request may throw before loading is shown, so a missing user id goes to
            // the saved offers without a spinner.
            request = new TripOfferMyJSONRequest(UserPreferences.getUserId(), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    onMyOffersLoaded(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "offers not loaded : " + error);
                    // Marking offline here makes the rows open in offline mode and refuses
                    // deletes.
                    isOffline = true;
                    loadSavedOffers();
                }
            });
        } catch (NumberFormatException e) {
            // No signed-in user id: only the saved offers can be shown.
            loadSavedOffers();
            return;
        }
        showLoading(true);
        requestQueue.add(request);
    }

    private void onMyOffersLoaded(JSONArray response) {
        showLoading(false);
        List<TripOffer> offers;
        try {
            offers = GsonUtils.getGson(false).fromJson(response.toString(),
                    new TypeToken<List<TripOffer>>() {
                    }.getType());
        } catch (JsonParseException e) {
            Log.e(TAG, "offers not read : " + e);
            offers = null;
        }
        // The list is cleared even when the answer cannot be read. The table is then left as it
        // was and the list shows empty.
        myOffers.clear();
        if (offers != null) {
            // A readable answer replaces the whole table, so the offline list mirrors the last
            // server list.
            getHelper().clearTable(TripOffer.class);
            for (TripOffer offer : offers) {
                if (offer.getOwner() != null) {
                    saveOffer(offer);
                    myOffers.add(offer);
                }
            }
        }
        showMyOffers();
    }

    private void loadSavedOffers() {
        showLoading(false);
        myOffers.clear();
        try {
            Dao<TripOffer, Integer> dao = getHelper().getDao(TripOffer.class);
            // Saved copies come newest departure first, while the server's list keeps the order
            // received.
            for (TripOffer offer : dao.queryBuilder().orderBy("start_date", false).query()) {
                if (offer.getOwner() != null) {
                    myOffers.add(offer);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "saved offers not read : " + e);
        }
        showMyOffers();
    }

    private void saveOffer(TripOffer offer) {
        try {
            Dao<TripOffer, Integer> dao = getHelper().getDao(TripOffer.class);
            // createOrUpdate is keyed on the offer's id, so a reloaded offer overwrites its saved
            // copy.
            dao.createOrUpdate(offer);
        } catch (SQLException e) {
            Log.e(TAG, "offer not saved : " + e);
        }
    }

    /**
     * The rows come from MyTripOffersAdapter; the form and the list scroll together.
     */
    private void showMyOffers() {
        if (getView() == null) {
            return;
        }
        // All rows are rebuilt on each call, since they sit in a plain LinearLayout that scrolls
        // with the form.
        layoutMyOffers.removeAllViews();
        // Rows come from the adapter's positions but offers from myOffers by index, so the adapter
        // must hold the same offers in the same order.
        for (int i = 0; i < offersAdapter.getCount(); i++) {
            final TripOffer offer = myOffers.get(i);
            // No view is recycled: each row is built fresh.
            View row = offersAdapter.getView(i, null, layoutMyOffers);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFragment(TripOfferDetailsFragment.newInstance(offer, isOffline), true);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(offer);
                    return true;
                }
            });
            layoutMyOffers.addView(row);
        }
        TextView tvEmpty = (TextView) getView().findViewById(R.id.tripOfferMyEmpty);
        tvEmpty.setVisibility(myOffers.isEmpty() ? View.VISIBLE : View.GONE);
        tvEmpty.setTextColor(Color.DKGRAY);
    }

    private void confirmDelete(final TripOffer offer) {
        // The server copy cannot be deleted offline, so nothing is asked.
        if (isOffline) {
            showMessage(R.string.no_internet_connection);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.transport_trip_offer_delete_question)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOffer(offer);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A DELETE answered with an empty body still counts as done.
     */
    private void deleteOffer(final TripOffer offer) {
        showLoading(true);
        requestQueue.add(new TripOfferDeleteJSONRequest(offer.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onOfferDeleted(offer);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any other error leaves the offer in both the list and the table.
                if (error instanceof ParseError) {
                    onOfferDeleted(offer);
                } else {
                    showLoading(false);
                    getErrorListener().onErrorResponse(error);
                }
            }
        }));
    }

    private void onOfferDeleted(TripOffer offer) {
        showLoading(false);
        // offer is the object the row captured, so it is found in the list either by identity or
        // through equals.
        myOffers.remove(offer);
        try {
            Dao<TripOffer, Integer> dao = getHelper().getDao(TripOffer.class);
            // The saved copy is removed by id, so the offline list matches the server.
            dao.deleteById(offer.getId());
        } catch (SQLException e) {
            Log.e(TAG, "offer not deleted : " + e);
        }
        showMyOffers();
    }
}
