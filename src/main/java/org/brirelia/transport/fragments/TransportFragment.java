/*
 * Collects a transport search: two city fields, a first day and an optional last day. search
 * checks the names and resolves each field to a City with a place code. It then stores both cities
 * in SearchCityHolder and starts TransportSearchResultsActivity with the names, codes and dates.
 * Dates are held as local-midnight milliseconds and survive recreation through the saved state,
 * where endDate 0 means no last day. A fresh form is prefilled with the last search's cities, and
 * each opening sends one analytics event.
 */
package org.brirelia.transport.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.core.BaseFragment;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.utils.SearchCityHolder;
import org.brirelia.utils.DateFormatUtil;

/**
 * The transport search form: departure and arrival cities (with server autocomplete), the first
 * day of departure and an optional last day (the search covers the days between). The search
 * opens TransportSearchResultsActivity; the chosen cities are kept in SearchCityHolder for the
 * next search. The form also leads to the user's tickets and to offering a ride (code 109).
 */
public class TransportFragment extends BaseFragment {

    /**
     * The place code of a city typed but not picked from the list.
     */
    private static final long NO_CODE = -1;

    private SearchCitiesEditView cityFrom;
    private SearchCitiesEditView cityTo;
    private TextView tvStartDate;
    private TextView tvEndDate;
    /**
     * Midnight, local time, of the first day, in milliseconds.
     */
    private long startDate;
    /**
     * 0 means no last day. The pickers keep a set value on or after startDate.
     */
    private long endDate;

    public static TransportFragment newInstance() {
        return new TransportFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tracker is built from the tracking-id resource every time the view is created, and one
        // screen-open event is sent.
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("TransportFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Transport Fragment").build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        cityFrom = (SearchCitiesEditView) root.findViewById(R.id.transportCityFrom);
        cityTo = (SearchCitiesEditView) root.findViewById(R.id.transportCityTo);
        tvStartDate = (TextView) root.findViewById(R.id.transportStartDate);
        tvEndDate = (TextView) root.findViewById(R.id.transportEndDate);

        // After recreation only the dates are read back. The cities are prefilled from
        // SearchCityHolder only on a fresh start.
        if (savedInstanceState != null) {
            startDate = savedInstanceState.getLong("start_date");
            endDate = savedInstanceState.getLong("end_date");
        } else {
            // A fresh form starts at today's midnight, the same value the start picker uses as its
            // minimum.
            startDate = startOfToday();
            restoreCity(cityFrom, SearchCityHolder.getCityFrom());
            restoreCity(cityTo, SearchCityHolder.getCityTo());
        }
        showDates();

        root.findViewById(R.id.transportSwapCities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String from = cityFrom.getText().toString();
                cityFrom.setText(cityTo.getText().toString());
                cityTo.setText(from);
            }
        });
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        // A long press takes the last day away again.
        tvEndDate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 0 is the no-last-day value that showDates and the results intent expect.
                endDate = 0;
                showDates();
                return true;
            }
        });
        root.findViewById(R.id.transportSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        root.findViewById(R.id.transportMyTickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(MyTicketsFragment.newInstance(), true);
            }
        });
        root.findViewById(R.id.transportOfferRide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(TripOfferFragment.ARG_TRANSPORT_TYPE,
                            TransportResultsFragment.TransportEnum.CAR.ordinal());
                    // The offer form opens with car preselected; code 109 is routed by the
                    // listener.
                    mListener.onFragmentInteraction(109, bundle);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("start_date", startDate);
        outState.putLong("end_date", endDate);
    }

    private static void restoreCity(SearchCitiesEditView view, City city) {
        if (city != null && city.getCity() != null) {
            view.setText(city.getCity());
            // Setting text on an autocomplete field may open its suggestions, so the list is
            // closed after a restored name.
            view.dismissDropDown();
        }
    }

    /**
     * Example: 14:35:20.500 today becomes 00:00:00.000 today, in the device's time zone.
     */
    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void pickDate(final boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        // The last-day picker opens on the last day, or on the first day when none is set. A value
        // of 0 falls back to now.
        long current = isStart ? startDate : (endDate > 0 ? endDate : startDate);
        calendar.setTimeInMillis(current > 0 ? current : System.currentTimeMillis());
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // Seeding with midnight zeroes the time fields, so the chosen day is also a
                // midnight value, comparable with startDate and startOfToday.
                chosen.setTimeInMillis(startOfToday());
                chosen.set(year, month, dayOfMonth);
                if (isStart) {
                    startDate = chosen.getTimeInMillis();
                    // A new first day after the last day removes the last day instead of moving
                    // it. Example: last day the 10th, new first day the 12th, so endDate becomes
                    // 0.
                    if (endDate > 0 && endDate < startDate) {
                        endDate = 0;
                    }
                } else {
                    endDate = chosen.getTimeInMillis();
                }
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Nothing before today, and no last day before the first.
        dialog.getDatePicker().setMinDate(isStart ? startOfToday() : startDate);
        dialog.show();
    }

    private void showDates() {
        tvStartDate.setText(DateFormatUtil.getDdMmmYyyy().format(new Date(startDate)));
        if (endDate > 0) {
            tvEndDate.setText(DateFormatUtil.getDdMmmYyyy().format(new Date(endDate)));
        } else {
            tvEndDate.setText(R.string.transport_search_no_end_date);
        }
    }

    /**
     * A city picked from the list (or kept from the last search under the same name) sends its
     * id as place code; a typed name alone sends NO_CODE.
     */
    private City resolveCity(SearchCitiesEditView view, City kept) {
        String name = view.getText().toString().trim();
        City city = view.getCity();
        // Example: the kept city has id 42, and the field shows its name in any letter case but
        // nothing was picked. The kept city is reused, so code 42 is sent.
        if (city == null && kept != null && kept.getId() != NO_CODE && name.equalsIgnoreCase(kept.getCity())) {
            city = kept;
        }
        if (city == null) {
            city = new City();
            city.setId(NO_CODE);
            city.setCity(name);
        }
        return city;
    }

    private void search() {
        String from = cityFrom.getText().toString().trim();
        String to = cityTo.getText().toString().trim();
        // A name that is empty after trimming fails, for either field.
        if (from.isEmpty() || to.isEmpty()) {
            showMessage(R.string.train_city_hint_error);
            return;
        }
        // Only the names are compared, ignoring case, not the place codes.
        if (from.equalsIgnoreCase(to)) {
            showMessage(R.string.transport_search_same_cities);
            return;
        }
        City departure = resolveCity(cityFrom, SearchCityHolder.getCityFrom());
        City arrival = resolveCity(cityTo, SearchCityHolder.getCityTo());
        // Stored before the activity starts, so the next fresh form and the next resolveCity call
        // see these cities.
        SearchCityHolder.setCityFrom(departure);
        SearchCityHolder.setCityTo(arrival);

        Intent intent = new Intent(getActivity(), TransportSearchResultsActivity.class);
        intent.putExtra(TransportSearchResultsActivity.EXTRA_FROM_PLACE, departure.getCity());
        intent.putExtra(TransportSearchResultsActivity.EXTRA_TO_PLACE, arrival.getCity());
        intent.putExtra(TransportSearchResultsActivity.EXTRA_FROM_CODE, departure.getId());
        intent.putExtra(TransportSearchResultsActivity.EXTRA_TO_CODE, arrival.getId());
        // Both dates are milliseconds; an end of 0 asks for the first day alone.
        intent.putExtra(TransportSearchResultsActivity.EXTRA_START_DATE, startDate);
        intent.putExtra(TransportSearchResultsActivity.EXTRA_END_DATE, endDate);
        startActivity(intent);
    }
}
