/*
 * Builds an event search filter screen: a header holding a city search, a locate button, a
 * free-text field and from/to date pickers sits above a list of categories loaded from the
 * database. Ticking a category flips its flag and writes it back to the database straight away. A
 * location service is bound on demand, and its results arrive through EventBus either as a city
 * name, which fills the city field, or as an error, which opens a settings dialog. Accepting the
 * menu action stores the dates and city in the application, then returns the query, dates, city id
 * and checked categories to the host activity as a RESULT_OK intent and finishes it.
 */
package org.brirelia.activities.event.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.fragment.adapter.CategoriesAdapter;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.event.user_location.event_bus_pojo.CityNameEvent;
import org.brirelia.event.user_location.event_bus_pojo.ErrorEnableLocationEvent;
import org.brirelia.model.LocationService;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;

/**
 * initCategories reads getView() and the activity's views, so initView must run after the content
 * view has been inflated.
 */
public class FilterFragment extends BaseDBFragment implements View.OnClickListener {

    private SearchCitiesEditView searchCity;
    private ProgressBar mProgressBar;
    private EditText searchEvent;

    private LocationService mService;
    /**
     * Tracks whether a binding exists, so that onStop unbinds only when there is something to
     * release.
     */
    private boolean mBound = false;
    /**
     * The first bindToService call, made from initView, only clears this flag. No binding happens
     * until a later call, which comes from a locate tap.
     */
    private boolean mIsFirstCome = true;

    private List<Category> categories;

    /**
     * Epoch milliseconds. A value of 0 means no date was picked; the picker then opens on the
     * current time, and 0 is what gets returned in the result.
     */
    private long fromDate;
    private long toDate;

    public static final SimpleDateFormat dateFormat = DateFormatUtil.getDdMmYyyy();
    /**
     * Created once in the constructor, so the same object registered in onStart is the one
     * unregistered in onStop.
     */
    private final EventBusEventListener mEventBusEventListener;

    public FilterFragment() {
        mEventBusEventListener = new EventBusEventListener();
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.events_filter_fragment;
    }

    public static FilterFragment newInstance(Bundle args) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        initActionBar();
        initCategories();
        // On this first call it binds nothing and only clears mIsFirstCome.
        bindToService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so location events that arrive while the
        // fragment is stopped are not delivered here.
        EventBus.getDefault().register(mEventBusEventListener);
    }

    @Override
    public void onStop() {
        // The binding is released on every stop and mService is cleared. A later locate tap
        // rebinds.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        // Clearing mService makes the next locate tap go through bindToService rather than use a
        // released service.
        mService = null;
        EventBus.getDefault().unregister(mEventBusEventListener);

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the filter_events items, dropping any items added earlier.
        menu.clear();
        inflater.inflate(R.menu.filter_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                SystemUtils.hideKeyboard(searchCity);
                getActivity().onBackPressed();
                return true;
            case R.id.action_accept:
                // applyFilter sets the activity result and finishes the activity; the super call
                // still runs afterwards, and its return value is returned.
                applyFilter();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locationBtn:
                startLocationService();
                break;
            case R.id.from:


                Log.v(",", "");
                // When fromDate is unset (0), the picker opens on the current time. The picked
                // value is stored and shown formatted in the from field.
                openDateDialog(fromDate == 0 ? System.currentTimeMillis() : fromDate, new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(long date) {
                        fromDate = date;
                        setText(R.id.from, dateFormat.format(new Date(fromDate)));
                    }
                });
                break;
            case R.id.to:

                Log.v(",", "");
                // Same flow as the from field, but it stores into toDate and the to field.
                openDateDialog(toDate == 0 ? System.currentTimeMillis() : toDate, new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(long date) {
                        toDate = date;
                        setText(R.id.to, dateFormat.format(new Date(toDate)));
                    }
                });
                break;
        }
    }

    // Init action bar
    private void initActionBar() {
        ActionBar actionBar = null;
        // If the activity is neither type, or has no support action bar, the bar is left as it is.
        if (getActivity() instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        } else if (getActivity() instanceof ActionBarActivity) {
            actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.search_event));
        }
    }

    // Bind to location service
    private void bindToService() {
        // Later calls show the progress bar and bind with BIND_AUTO_CREATE, which creates the
        // service if needed. mService is only set once onServiceConnected runs.
        if (!mIsFirstCome) {
            setProgressVisibility(View.VISIBLE);
            Intent intent = new Intent(getActivity(), LocationService.class);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mIsFirstCome = false;
        }
    }

    // Initialization of categories
    private void initCategories() {
        try {
            categories = getHelper().getDao(Category.class).queryForAll();
            ListView listView = (ListView) getView().findViewById(R.id.listView);
            // The header is added before setAdapter, which ListView required before API 19. It
            // takes list position 0.
            listView.addHeaderView(inflateHeaderView());
            final CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), categories);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Header clicks would give an index of -1, so they are ignored.
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The header sits at position 0, so list positions are shifted by one. For
                    // example, position 3 maps to categories.get(2), and a header click returns
                    // early.
                    if (position < 1) {
                        return;
                    }
                    boolean isChecked = categories.get(position - 1).isChecked();
                    categories.get(position - 1).setChecked(!isChecked);
                    adapter.notifyDataSetChanged();
                    // Each toggle is persisted at once rather than when the filter is applied.
                    updateCategory(categories.get(position - 1));
                }
            });
        } catch (SQLException e) {
            // The error is only logged, and the header, adapter and click listener set up above
            // are skipped.
            L.e("Error SQL: " + e.toString());
        }
    }

    private View inflateHeaderView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.event_filter_header, null, false);
        initSearchCityView(view);
        initSearchEventView(view);
        // The click listener goes on the activity's filter_container, not on the header. Tapping
        // it pops the fragment back stack.
        getActivity().findViewById(R.id.filter_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.from).setOnClickListener(this);
        view.findViewById(R.id.to).setOnClickListener(this);
        return view;
    }

    // Start location service check
    private void startLocationService() {
        // With a connected service, the tap shows progress and asks for a location. The answer
        // comes back as a CityNameEvent or an ErrorEnableLocationEvent. Without one, the tap only
        // starts binding.
        if (mService != null) {
            setProgressVisibility(View.VISIBLE);
            mService.requestLocation();
        } else {
            bindToService();
        }
    }

    // Initialization of search city view
    private void initSearchCityView(View view) {
        searchCity = (SearchCitiesEditView) view.findViewById(R.id.location_search_view);
        searchCity.setListItemResId(R.layout.simple_dropdown_item_1line_dark);
        mProgressBar = (ProgressBar) view.findViewById(R.id.taxi_progress_bar);
        view.findViewById(R.id.locationBtn).setOnClickListener(this);
    }

    private void setProgressVisibility(int visibility) {
        // The bar exists only after the header has been inflated, so calls made before that are
        // ignored.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    // Initialization of search event view
    private void initSearchEventView(View view) {
        searchEvent = (EditText) view.findViewById(R.id.search_field);
        searchEvent.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // The Done action hides the keyboard and consumes the event. Other actions return
                // false, so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    View view = FilterFragment.this.getView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    // Update category
    private void updateCategory(Category data) {
        try {
            getHelper().getDao(Category.class).update(data);
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    // Apply filter
    private void applyFilter() {
        ArrayList<Category> categories = getCheckedCategories();
        String searchQuery = searchEvent.getText().toString();
        City city = searchCity.getCity();
        ((BaseApplication) getActivity().getApplication()).setEventsFilterStore(new EventsFilter(fromDate, toDate, city));
        // -1 stands for no selected city. Otherwise the chosen city's id is used.
        long cityIndex = -1;
        if (city != null) {
            cityIndex = city.getId();
        }
        setResultToActivity(searchQuery, fromDate, toDate, cityIndex, categories);
    }

    private void setResultToActivity(String searchQuery, long fromDate, long toDate, long cityIndex, ArrayList<Category> categories) {
        Intent i = new Intent();
        i.putExtra("SEARCH_QUERY", searchQuery);
        i.putExtra("SEARCH_FROM", fromDate);
        i.putExtra("SEARCH_TO", toDate);
        i.putExtra("SEARCH_CITY_INDEX", cityIndex);
        // The list is passed through putExtra's Serializable overload, since ArrayList is
        // Serializable.
        i.putExtra("SEARCH_CATEGORY_LIST", categories);
        Activity activity = getActivity();
        // The result is set before finish, so the caller's onActivityResult receives it.
        activity.setResult(Activity.RESULT_OK, i);
        SystemUtils.hideKeyboard(searchCity);
        activity.finish();
    }

    // Get checked categories
    private ArrayList<Category> getCheckedCategories() {
        // Keeps list order. The list is empty when nothing is checked.
        ArrayList<Category> categories = new ArrayList<Category>();
        for (Category category : this.categories) {
            if (category.isChecked()) categories.add(category);
        }
        return categories;
    }

    private void openDateDialog(long timestamp, DatePickerFragment.OnDateSetListener dateSetListener) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // The initial picker value is passed under the key "date" in the arguments.
        args.putLong("date", timestamp);
        newFragment.setArguments(args);
        newFragment.setDateSetListener(dateSetListener);
        newFragment.show(getActivity().getSupportFragmentManager(), DatePickerFragment.class.getName());
    }

    /**
     * OK opens the system location settings. Any exception from starting them is logged, and the
     * dialog is dismissed in finally either way. Cancel just closes the dialog.
     */
    private void initDialog() {
        final Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS");
        builder.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(i);
                } catch (Exception e) {
                    Log.e("GPS_ENABLED_CHANGE", e.toString());
                } finally {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Public, so that EventBus may call its methods by reflection on a JVM, which checks the
     * class's access as well (Android's runtime checks only the method's).
     */
    public class EventBusEventListener {

        /**
         * EventBus finds these handlers by the onEventMainThread name and calls them on the main
         * thread. The city field is filled and searched only for a non-empty name while the view
         * exists, but the progress bar is hidden in every case.
         */
        public void onEventMainThread(CityNameEvent event) {
            String city = event.getCityName();

            if (!TextUtils.isEmpty(city) && searchCity != null) {
                searchCity.setText(event.getCityName());
                searchCity.loadStations(event.getCityName());
            }

            setProgressVisibility(View.GONE);
        }

        /**
         * A location error hides the progress bar and offers to open the location settings.
         */
        public void onEventMainThread(ErrorEnableLocationEvent event) {
            setProgressVisibility(View.GONE);
            initDialog();
        }
    }


    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocationService, cast the IBinder and get LocationService instance
            LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
            // Only stores the service. No location is requested here, so the next locate tap makes
            // the request.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Holds the dates and city that applyFilter stores on the application. The dates use the same
     * 0-for-unset convention as the fragment's fields.
     */
    public class EventsFilter {
        private long fromDate;
        private long toDate;
        private City city;

        EventsFilter(long fromDate, long toDate, City city) {
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.city = city;
        }

        public long getFromDate() {
            return fromDate;
        }

        public void setFromDate(long fromDate) {
            this.fromDate = fromDate;
        }

        public long getToDate() {
            return toDate;
        }

        public void setToDate(long toDate) {
            this.toDate = toDate;
        }

        public City getCity() {
            return city;
        }

        public void setCity(City city) {
            this.city = city;
        }
    }
}
