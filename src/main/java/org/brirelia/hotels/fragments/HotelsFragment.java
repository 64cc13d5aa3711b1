/*
 * Runs a city hotel search and keeps its results in two lists. foundHotels holds the raw server
 * results, and shownHotels is a filtered, sorted view of them that the adapter draws. search
 * validates the input, stores it, clears both lists and sends one tagged request. Its response
 * fills foundHotels through onHotelsFound, and showHotels rebuilds shownHotels from the stored
 * filter and sort. A local broadcast receiver, registered with the view and unregistered in
 * onDestroyView, reruns the search or only showHotels when the filter or sort screens report a
 * change.
 */
package org.brirelia.hotels.fragments;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.core.BaseFragment;
import org.brirelia.hotels.HotelDetailsActivity;
import org.brirelia.hotels.HotelsListAdapter;
import org.brirelia.hotels.api.HotelsSearchJSONRequest;
import org.brirelia.hotels.api.entities.Hotel;
import org.brirelia.hotels.model.HotelsError;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.HotelsVolleyErrorListenerImpl;
import org.brirelia.hotels.model.SortType;
import org.brirelia.hotels.validation.HotelsDatesValidator;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.SystemUtils;

/**
 * Hotel search (drawer "Hotels"): a city and the stay, checked with HotelsDatesValidator, give
 * the list of hotels with rooms. The list follows the filter (FilterFragment, code 112) and the
 * order (SortDialog, code 126) the user set; a tap opens the hotel in HotelDetailsActivity. The
 * last searched city and the stay are remembered (UserPreferences, HotelsFilterConfig), and a
 * remembered city is searched again when the screen opens.
 */
public class HotelsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Weekday, day and short month only, with no year, in the default locale as it stood at class
     * load.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());

    /** Every hotel the last search found. */
    private final List<Hotel> foundHotels = new ArrayList<Hotel>();
    /** The found hotels that pass the filter, in the chosen order; the adapter shows this list. */
    private final List<Hotel> shownHotels = new ArrayList<Hotel>();

    private HotelsListAdapter adapter;
    private SearchCitiesEditView etCity;
    private long inDate;
    private long outDate;
    /** The city and guests of the last search that was sent, null before the first. */
    private String searchedCity;
    /**
     * Guest count sent with searchedCity, compared against the stored filter when it changes.
     */
    private int searchedAdults;

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a guest count that differs from the last search forces a new request. Searched
            // with 2 and applied with 3 searches again, while applied with 2 or a sort change only
            // refilters the results already held.
            if (FilterFragment.ACTION_FILTER_CHANGED.equals(intent.getAction())
                    && searchedCity != null
                    && HotelsFilterConfig.getConfig(context).getAdults() != searchedAdults) {
                // Rates depend on the number of guests, so the server is asked again.
                search();
            } else {
                showHotels();
            }
        }
    };

    public static HotelsFragment newInstance() {
        return new HotelsFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.hotels_search_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = getView();
        etCity = (SearchCitiesEditView) view.findViewById(R.id.etHotelsCity);
        view.findViewById(R.id.tvHotelsDateIn).setOnClickListener(this);
        view.findViewById(R.id.tvHotelsDateOut).setOnClickListener(this);
        view.findViewById(R.id.btnHotelsSearch).setOnClickListener(this);
        view.findViewById(R.id.btnHotelsFilter).setOnClickListener(this);
        view.findViewById(R.id.btnHotelsSort).setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(R.id.listHotels);
        // The adapter reads shownHotels directly, so that list is changed in place and followed by
        // notifyDataSetChanged.
        adapter = new HotelsListAdapter(getActivity(), shownHotels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes shownHotels, the filtered and sorted list, not foundHotels.
                openHotel(shownHotels.get(position));
            }
        });

        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        // The stay starts from the dates stored by the last successful search check.
        inDate = config.getDateFrom();
        outDate = config.getDateTo();
        showDates();

        IntentFilter filter = new IntentFilter();
        filter.addAction(FilterFragment.ACTION_FILTER_CHANGED);
        filter.addAction(SortDialog.ACTION_SORT_CHANGED);
        // Registered per view. onDestroyView unregisters it, so each initView must be paired with
        // that call.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, filter);

        String lastCity = UserPreferences.getLastHotelsSearch();
        if (lastCity != null && lastCity.trim().length() > 0) {
            etCity.setText(lastCity);
            // Closes any suggestion list so the restored city searches at once.
            etCity.dismissDropDown();
            search();
        } else {
            showSummary();
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHotelsDateIn:
                pickDate(true);
                break;
            case R.id.tvHotelsDateOut:
                pickDate(false);
                break;
            case R.id.btnHotelsSearch:
                search();
                break;
            case R.id.btnHotelsFilter:
                // 112 and 126 ask the host listener for the filter and sort screens, with no data.
                mListener.onFragmentInteraction(112, new Bundle());
                break;
            case R.id.btnHotelsSort:
                mListener.onFragmentInteraction(126, new Bundle());
                break;
        }
    }

    private void pickDate(final boolean isInDate) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(isInDate ? inDate : outDate);
        // With check-in on day 10 and check-out on day 12, moving check-in to day 20 gives
        // check-out on day 22. A picked check-out is kept as is, and search reports a bad order.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (isInDate) {
                    long stay = outDate - inDate;
                    inDate = calendar.getTimeInMillis();
                    // Moving the check-in past the check-out keeps the length of the stay.
                    if (outDate <= inDate) {
                        outDate = inDate + Math.max(stay, HotelsDatesValidator.MILIS_IN_DAY);
                    }
                } else {
                    outDate = calendar.getTimeInMillis();
                }
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        ((TextView) getView().findViewById(R.id.tvHotelsDateIn)).setText(DATE_FORMAT.format(new Date(inDate)));
        ((TextView) getView().findViewById(R.id.tvHotelsDateOut)).setText(DATE_FORMAT.format(new Date(outDate)));
    }

    /**
     * Checks the city and the stay; when they are fine, stores them and asks the server.
     */
    private void search() {
        // Checks run city first, then dates; nothing is stored or sent unless both pass.
        final String city = etCity.getText().toString().trim();
        if (city.length() == 0) {
            etCity.setError(getString(R.string.hotel_error_city));
            return;
        }
        int dateError = HotelDatesCheck.firstError(inDate, outDate);
        if (dateError != 0) {
            showMessage(dateError);
            return;
        }
        SystemUtils.hideKeyboard(etCity);

        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        // Stored only after validation, so the config and the remembered city always describe a
        // search that was sent.
        config.setDateFrom(inDate);
        config.setDateTo(outDate);
        config.save(getActivity());
        UserPreferences.setLastHotelsSearch(city);
        searchedCity = city;
        searchedAdults = config.getAdults();

        City pickedCity = etCity.getCity();
        // 0 is sent when no suggestion was picked, leaving the search to the city text.
        long cityId = pickedCity != null ? pickedCity.getId() : 0L;

        // Old results are cleared before the request, so a failed search shows an empty list
        // rather than the previous city.
        foundHotels.clear();
        shownHotels.clear();
        adapter.notifyDataSetChanged();
        showNoResults(false);
        showLoading(true);
        HotelsSearchJSONRequest request = new HotelsSearchJSONRequest(city, cityId, inDate, outDate,
                config.getAdults(), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        onHotelsFound(response);
                    }
                }, new HotelsVolleyErrorListenerImpl(this) {
                    @Override
                    protected void onError(HotelsError error) {
                        super.onError(error);
                        showLoading(false);
                        showSummary();
                    }
                });
        // Cancelling by tag before adding means only the newest search can deliver a response.
        requestQueue.cancelAll(HotelsSearchJSONRequest.class);
        request.setTag(HotelsSearchJSONRequest.class);
        requestQueue.add(request);
    }

    /**
     * A parse failure shows an error and leaves foundHotels empty, so the no-results text follows.
     */
    private void onHotelsFound(JSONArray response) {
        showLoading(false);
        List<Hotel> hotels = null;
        try {
            hotels = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Hotel>>() {
            }.getType());
        } catch (JsonParseException e) {
            showMessage(R.string.error);
        }
        foundHotels.clear();
        if (hotels != null) {
            foundHotels.addAll(hotels);
        }
        showHotels();
    }

    /**
     * Fills the shown list from the found hotels with the stored filter and order.
     */
    private void showHotels() {
        // Returns when the view is gone, since the method reads views and resources.
        if (getView() == null) {
            return;
        }
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        shownHotels.clear();
        for (Hotel hotel : foundHotels) {
            if (config.accepts(hotel)) {
                shownHotels.add(hotel);
            }
        }
        // Collections.sort is stable, so the comparator alone decides order and equal hotels stay
        // in filter order.
        Collections.sort(shownHotels, comparator(SortDialog.currentSortType()));
        adapter.notifyDataSetChanged();
        // Before any search nothing is shown. Afterwards the message tells an empty server result
        // apart from one emptied by the filter.
        if (searchedCity != null && shownHotels.isEmpty()) {
            showNoResults(true, getString(foundHotels.isEmpty() ? R.string.hotel_no_results
                    : R.string.hotel_no_results_filter), getResources().getColor(android.R.color.black));
        } else {
            showNoResults(false);
        }
        showSummary();
    }

    private void showSummary() {
        TextView tvSummary = (TextView) getView().findViewById(R.id.tvHotelsSummary);
        // Empty until a search has been sent.
        if (searchedCity == null) {
            tvSummary.setText("");
            return;
        }
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        tvSummary.setText(getString(R.string.hotel_search_summary, shownHotels.size(), config.getAdults(),
                getString(SortDialog.getTitleResId(SortDialog.currentSortType()))));
    }

    /**
     * Order of the list for each sort type; ties keep the server's order.
     */
    static Comparator<Hotel> comparator(final SortType type) {
        // PRICE is cheapest first, PRICE_REVERSE dearest first, STARS and RATING highest first,
        // and DISTANCE or any other type nearest first. Under STARS, hotels rated 4 and 3 compare
        // so that the 4 comes first.
        return new Comparator<Hotel>() {
            @Override
            public int compare(Hotel lhs, Hotel rhs) {
                switch (type) {
                    case PRICE:
                        return Float.compare(lhs.getAverageRate(), rhs.getAverageRate());
                    case PRICE_REVERSE:
                        return Float.compare(rhs.getAverageRate(), lhs.getAverageRate());
                    case STARS:
                        return Float.compare(rhs.getHotelRating(), lhs.getHotelRating());
                    case RATING:
                        return Float.compare(rhs.getTripAdvisorRating(), lhs.getTripAdvisorRating());
                    case DISTANCE:
                    default:
                        return Float.compare(lhs.getProximityDistance(), rhs.getProximityDistance());
                }
            }
        };
    }

    private void openHotel(Hotel hotel) {
        Intent intent = new Intent(getActivity(), HotelDetailsActivity.class);
        intent.putExtra("hotelId", hotel.getHotelId());
        intent.putExtra("name", hotel.getName());
        intent.putExtra("hotelRating", hotel.getHotelRating());
        // The average rate travels as a double under the "lowRate" key.
        intent.putExtra("lowRate", (double) hotel.getAverageRate());
        intent.putExtra("currencyCode", hotel.getRateCurrencyCode());
        intent.putExtra("roomsCount", hotel.getCurrentAllotment());
        intent.putExtra("thumb", hotel.getThumbNailUrl());
        // The city of the last sent search, which may differ from what the field shows now.
        intent.putExtra("city", searchedCity);
        startActivity(intent);
    }
}
