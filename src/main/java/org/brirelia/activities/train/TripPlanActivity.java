/*
 * Lets the user choose what fills a trip-plan row, with the mode read once from the screen extra
 * in onCreate. In hotel and transport modes a list of stored check-ins sits over the fragment
 * container. onBackStackChanged hides the list while any search fragment is stacked and reloads it
 * from the database each time it shows again. Transport mode also fetches check-ins with Volley,
 * stores them through the Checkin DAO and reloads, so stored rows show first and are refreshed
 * when the reply lands. Taxi mode hosts a single fragment and no list. The database helper and
 * request queue are made on first use and let go in onDestroy.
 */
package org.brirelia.activities.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.hotels.fragments.FilterFragment;
import org.brirelia.hotels.fragments.HotelsFragment;
import org.brirelia.hotels.fragments.SortDialog;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterTrain;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeTrain;
import org.brirelia.taxi.utility.contract.CallTaxiContract;
import org.brirelia.transport.api.GetCheckinsJSONRequest;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.fragments.AirPlaneBookingDetailsFragment;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.tripplan.model.TripPlanTransport;
import org.brirelia.useractivity.HotelsAdapter;
import org.brirelia.useractivity.TransportAdapter;
import org.brirelia.utils.GsonUtils;

/**
 * Picks the item a trip plan row gets (EventTripPlanFragment, FinishPaymentScreen). The row's type
 * comes as "open.screen.CheckinListActivity" and is also the request code:
 * <ul>
 * <li>2, a hotel: the user's hotel check-ins, newest first, and the hotel search
 * (HotelsFragment) to check in somewhere new;</li>
 * <li>3, transport: the user's train and flight check-ins (refreshed from the server) and the
 * transport search (TransportFragment);</li>
 * <li>5, a taxi: the taxi screen named by "taxiVariant" in trip-plan mode; its order form
 * (OrderTaxiFragment) answers the trip plan itself with the created ride.</li>
 * </ul>
 * A tapped check-in goes back as "TRIP_PLAN_CHECKIN" (a HotelHistoryItem or a Checkin) with
 * "fromCheckin" and the caller's "isBefore"; leaving without a pick returns no data.
 */
public class TripPlanActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = TripPlanActivity.class.getSimpleName();

    private static final String EXTRA_SCREEN = "open.screen.CheckinListActivity";
    private static final String EXTRA_TAXI_VARIANT = "taxiVariant";
    /**
     * Read only by putTrain, for the two train taxi variants.
     */
    private static final String EXTRA_TRIP_ELEMENT = "tripElement";
    /**
     * Fallback check-in id for putTrain when the trip element carries none.
     */
    private static final String EXTRA_CHECKIN_ID = "checkinId";
    /**
     * Copied unchanged into every result this activity sets; -1 when the caller did not send it.
     */
    private static final String EXTRA_IS_BEFORE = "isBefore";

    private static final String RESULT_CHECKIN = "TRIP_PLAN_CHECKIN";
    /**
     * 0: the check-in is in RESULT_CHECKIN; 1: the caller takes the newest stored Checkin.
     */
    private static final String RESULT_FROM_CHECKIN = "fromCheckin";

    private static final int SCREEN_HOTEL = 2;
    private static final int SCREEN_TRANSPORT = 3;
    private static final int SCREEN_TAXI = 5;

    /**
     * Server check-ins arriving before 2000 or more than a year ahead are dropped, as the "my
     * activity" transport list drops them.
     */
    private static final long EARLIEST_ARRIVAL_MS = 946684800000L;

    /**
     * Set once in onCreate; 0 when the extra is absent, which finishes the activity. Every later
     * branch tests it.
     */
    private int screen;
    /**
     * Opened lazily by getHelper and released in onDestroy; null means there is nothing to
     * release.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Created only by loadServerCheckins, so hotel and taxi modes never start a queue.
     */
    private RequestQueue requestQueue;

    /**
     * Holds the title, list, empty text and search button; hidden in taxi mode and whenever a
     * search fragment is stacked.
     */
    private View pickerView;
    /**
     * The adapter's backing list: it is final, so the adapter keeps seeing the same object while
     * loadCheckins clears and refills it.
     */
    private final List<HotelHistoryItem> hotelCheckins = new ArrayList<HotelHistoryItem>();
    private final List<Checkin> transportCheckins = new ArrayList<Checkin>();
    /**
     * Non-null only in hotel and transport modes, which is how onRestart tells whether there is a
     * list to refresh.
     */
    private BaseAdapter checkinAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the theme must be chosen before the window and layout
        // are built.
        screen = getIntent().getIntExtra(EXTRA_SCREEN, 0);
        if (screen == SCREEN_TAXI) {
            // The taxi screens set their own toolbar as the action bar.
            setTheme(R.style.TaxiTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_plan);
        pickerView = findViewById(R.id.tripPlanPicker);
        // Registered before any fragment is added, so the list's visibility follows every push and
        // pop; removed again in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        switch (screen) {
            case SCREEN_TAXI:
                pickerView.setVisibility(View.GONE);
                // After recreation the fragment manager restores the taxi fragment itself; adding
                // it again would stack a second copy.
                if (savedInstanceState == null) {
                    addFragment(createTaxiScreen(getIntent()), false);
                }
                break;
            case SCREEN_HOTEL:
            case SCREEN_TRANSPORT:
                // Runs on every creation, because the list views are plain views that must be set
                // up again, while a restored search fragment stays on the back stack.
                initPicker();
                break;
            default:
                Log.e(TAG, "nothing to pick for screen " + screen);
                // No result was set, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a hotel or a train where the user may have checked in.
        if (checkinAdapter != null) {
            // Rereads only the database; the server fetch runs once per creation, from initPicker.
            loadCheckins();
        }
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (requestQueue != null) {
            // Drops pending requests tagged in loadServerCheckins so their listeners do not run
            // after the activity is gone.
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        if (databaseHelper != null) {
            // Pairs the one acquisition made in getHelper; clearing the field keeps a second pass
            // from releasing twice.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * The transport results answer RESULT_OK when the user, asked after checking in to a train
     * found from here, goes back to the trip plan: the caller then takes the newest stored
     * check-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a data-less OK in transport mode counts; any other result leaves this activity open
        // on its list.
        if (screen == SCREEN_TRANSPORT && resultCode == RESULT_OK && data == null) {
            Intent result = new Intent();
            result.putExtra(RESULT_FROM_CHECKIN, 1);
            result.putExtra(EXTRA_IS_BEFORE, getIntent().getIntExtra(EXTRA_IS_BEFORE, -1));
            // The row with the highest checkin_id; if the query fails or the table is empty, the
            // result carries only the two flags.
            Checkin newest = queryNewestCheckin();
            if (newest != null) {
                result.putExtra(RESULT_CHECKIN, newest);
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackStackChanged() {
        if (screen == SCREEN_TAXI) {
            return;
        }
        // The list shows while no search screen is open over it.
        boolean searching = getSupportFragmentManager().getBackStackEntryCount() > 0;
        pickerView.setVisibility(searching ? View.GONE : View.VISIBLE);
        if (!searching) {
            loadCheckins();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back: it pops the top search fragment, or closes with no result when
            // nothing is stacked.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Codes the hosted search screens send, opened as the main screen opens them.
     */
    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        // Each known code stacks its screen over the current one so Back returns to it; the sort
        // dialog is shown rather than stacked, and unknown codes are ignored.
        switch (code) {
            case 108:
                addFragment(TicketDetailsFragment.newInstance(data), true);
                break;
            case 109:
                addFragment(TripOfferFragment.newInstance(data), true);
                break;
            case 112:
                addFragment(FilterFragment.newInstance(data), true);
                break;
            case 123:
                addFragment(AirPlaneBookingDetailsFragment.newInstance(data), true);
                break;
            case 126:
                SortDialog.newInstance(data).show(getSupportFragmentManager(), SortDialog.class.getName());
                break;
            default:
                break;
        }
    }

    // ---- hotel and transport ----

    private void initPicker() {
        // Captured by the click listener below, so the button always opens the search matching the
        // mode fixed at creation.
        final boolean hotels = screen == SCREEN_HOTEL;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(hotels ? R.string.hotels : R.string.transport);
        }
        ((TextView) findViewById(R.id.tripPlanPickerTitle)).setText(
                hotels ? R.string.trip_plan_pick_hotel : R.string.trip_plan_pick_transport);
        TextView emptyView = (TextView) findViewById(R.id.tripPlanEmpty);
        emptyView.setText(hotels ? R.string.trip_plan_no_hotels : R.string.trip_plan_no_transport);

        Button searchButton = (Button) findViewById(R.id.tripPlanSearchButton);
        searchButton.setText(hotels ? R.string.trip_plan_find_hotel : R.string.trip_plan_find_transport);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added to the back stack, which is what makes onBackStackChanged hide the list
                // during the search.
                addFragment(hotels ? HotelsFragment.newInstance() : TransportFragment.newInstance(), true);
            }
        });

        ListView checkinListView = (ListView) findViewById(R.id.tripPlanCheckinList);
        // The empty text replaces the list whenever the adapter has no rows, including before the
        // first load finishes.
        checkinListView.setEmptyView(emptyView);
        if (hotels) {
            checkinAdapter = new HotelsAdapter(this, hotelCheckins);
        } else {
            checkinAdapter = new TransportAdapter(this, transportCheckins);
        }
        checkinListView.setAdapter(checkinAdapter);
        checkinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped row's item, a HotelHistoryItem or a Checkin depending on the
                // adapter, straight back to the caller.
                returnCheckin((Serializable) parent.getItemAtPosition(position));
            }
        });

        if (!hotels) {
            // Started once per creation; its reply reloads the list by itself when it arrives.
            loadServerCheckins();
        }
        // Shows and fills the list, unless a search screen is open again over it after a restart.
        onBackStackChanged();
    }

    private void returnCheckin(Serializable checkin) {
        Intent result = new Intent();
        // Unlike onActivityResult, which sends 1, this path always carries the picked item.
        result.putExtra(RESULT_FROM_CHECKIN, 0);
        result.putExtra(RESULT_CHECKIN, checkin);
        result.putExtra(EXTRA_IS_BEFORE, getIntent().getIntExtra(EXTRA_IS_BEFORE, -1));
        setResult(RESULT_OK, result);
        finish();
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // Acquired only on first use, so modes that never touch the database hold no helper.
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Fills the list from the local database: hotels the user checked in to (a booking without a
     * check-in cannot go into a trip plan), or train and flight check-ins.
     */
    private void loadCheckins() {
        try {
            if (screen == SCREEN_HOTEL) {
                // Newest rows first by id; the checkin_id > 0 condition keeps only rows linked to
                // a check-in.
                List<HotelHistoryItem> stored = getHelper().getDao(HotelHistoryItem.class).queryBuilder()
                        .orderBy("id", false).where().gt("checkin_id", 0).query();
                hotelCheckins.clear();
                hotelCheckins.addAll(stored);
            } else if (screen == SCREEN_TRANSPORT) {
                // Latest passenger departure first.
                List<Checkin> stored = getHelper().getCheckinDao().queryBuilder()
                        .orderBy("depart_time_passenger", false).query();
                transportCheckins.clear();
                for (Checkin checkin : stored) {
                    // A row is titled by its number and stations; one without them is no trip.
                    if (checkin.getFullNumber() != null && checkin.getDepartStationPassenger() != null
                            && checkin.getArriveStationPassenger() != null) {
                        transportCheckins.add(checkin);
                    }
                }
            }
        } catch (SQLException e) {
            // The clear comes after the query, so a failed query leaves the previous rows in
            // place.
            Log.e(TAG, "loadCheckins : " + e);
        }
        // Reached on every path, so the list always redraws from the shared lists.
        checkinAdapter.notifyDataSetChanged();
    }

    private Checkin queryNewestCheckin() {
        try {
            // queryForFirst gives null on an empty table, which onActivityResult tolerates.
            return getHelper().getCheckinDao().queryBuilder().orderBy("checkin_id", false).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "queryNewestCheckin : " + e);
            return null;
        }
    }

    /**
     * The user's check-ins on the server, stored like the "my activity" list stores them; the
     * stored ones show meanwhile.
     */
    private void loadServerCheckins() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        GetCheckinsJSONRequest request = new GetCheckinsJSONRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                saveServerCheckins(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "check-ins not loaded : " + error);
            }
        });
        // The tag lets onDestroy cancel the request by activity.
        request.setTag(this);
        requestQueue.add(request);
    }

    private void saveServerCheckins(JSONArray response) {
        // The reply can arrive after a row was picked or the screen was left; nothing is stored
        // then.
        if (isFinishing()) {
            return;
        }
        List<Checkin> checkins;
        try {
            // A malformed reply throws before anything is stored, so a bad answer changes nothing.
            checkins = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Checkin>>() {
            }.getType());
        } catch (JsonParseException e) {
            Log.e(TAG, "check-ins not read : " + e);
            return;
        }
        if (checkins == null) {
            return;
        }
        // Upper bound recomputed on each reply: the current time plus 365 days.
        long latestArrival = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365);
        try {
            Dao<Checkin, Integer> dao = getHelper().getCheckinDao();
            for (Checkin checkin : checkins) {
                // The arrive time is treated as seconds, and multiplying by 1000L keeps the
                // product in long; e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms, which must
                // fall strictly between the two bounds.
                long arrival = checkin.getArriveTime() * 1000L;
                if (arrival > EARLIEST_ARRIVAL_MS && arrival < latestArrival) {
                    // createOrUpdate works by the DAO's Integer id, so a check-in fetched again
                    // overwrites its stored row instead of adding one; an SQL error ends the loop,
                    // but the list is still reloaded.
                    dao.createOrUpdate(checkin);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "check-ins not stored : " + e);
        }
        loadCheckins();
    }

    // ---- taxi ----

    /**
     * The taxi screen of the variant, in trip-plan mode ("TRIP PLAN"): train taxis get the train
     * of the trip plan row, event taxis use the open event; hotel taxis and any other variant get
     * the general ride board.
     */
    private Fragment createTaxiScreen(Intent intent) {
        // A missing variant becomes empty, which matches no constant, so the ride board opens with
        // "" as its variant.
        String variant = intent.getStringExtra(EXTRA_TAXI_VARIANT);
        if (variant == null) {
            variant = "";
        }
        Bundle args = new Bundle();
        // Set for every variant, so each taxi screen runs in trip-plan mode.
        args.putBoolean(CallTaxiContract.TRIP_PLAN, true);

        if (CallTaxiContract.TAXI_TRAIN_BEFORE.equals(variant)) {
            putTrain(args, intent);
            return TaxiBeforeTrain.newInstance(variant, args);
        }
        if (CallTaxiContract.TAXI_TRAIN_AFTER.equals(variant)) {
            putTrain(args, intent);
            return TaxiAfterTrain.newInstance(variant, args);
        }
        if (CallTaxiContract.TAXI_EVENT_BEFORE.equals(variant)) {
            return TaxiBeforeEventFragment.newInstance(variant, args);
        }
        if (CallTaxiContract.TAXI_EVENT_AFTER.equals(variant)) {
            return TaxiAfterEventFragment.newInstance(variant, args);
        }
        return BoardTaxiFragment.newInstance(variant, args);
    }

    /**
     * The train keys the train taxi screens read; the passenger's own stations come before the
     * train's end stations.
     */
    private void putTrain(Bundle args, Intent intent) {
        // Used when the trip element is not a TripPlanTransport or has no check-in id; 0 when
        // neither is given.
        int checkinId = intent.getIntExtra(EXTRA_CHECKIN_ID, 0);
        Serializable element = intent.getSerializableExtra(EXTRA_TRIP_ELEMENT);
        if (element instanceof TripPlanTransport) {
            TripPlanTransport transport = (TripPlanTransport) element;
            args.putString("full_number", transport.getFull_number());
            // A null or empty passenger station falls back to the train's from value, which is
            // sent as is even when it is empty too.
            args.putString("from", firstNonEmpty(transport.getDepart_station(), transport.getFrom()));
            args.putString("to", firstNonEmpty(transport.getArrive_station(), transport.getTo()));
            args.putLong("depart_time", transport.getDepart_time());
            args.putLong("arrive_time", transport.getArrive_time());
            // A non-zero id on the element wins over the plain extra.
            if (transport.getCheckin_id() != 0) {
                checkinId = transport.getCheckin_id();
            }
        }
        args.putInt("checkin_id", checkinId);
    }

    private static String firstNonEmpty(String first, String second) {
        // TextUtils.isEmpty treats null and "" alike.
        return TextUtils.isEmpty(first) ? second : first;
    }
}
