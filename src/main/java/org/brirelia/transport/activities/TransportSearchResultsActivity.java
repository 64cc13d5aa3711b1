/*
 * Reads the trip from the intent extras and, once per instance in onStart, starts four independent
 * network jobs: trains, flights, paged rides and the departure region. Every result goes through
 * deliver, which waits until the TransportResultsFragment and its tabs exist before handing it
 * over. All requests share one tag, so onDestroy cancels them together. The station lookup reads
 * the ORMLite station table first and writes new stations back. isRussia is set by the region job
 * and read through getIsRussia, and the event bus, registered between onStart and onStop, brings
 * the buy event.
 */
package org.brirelia.transport.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.transport.api.AirplaneSearchRequest;
import org.brirelia.transport.api.SearchTrainsJSONRequest;
import org.brirelia.transport.api.StationsJSONRequest;
import org.brirelia.transport.api.TripOfferSearchJSONRequest;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;
import org.brirelia.transport.api.entities.Station;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.transport.events.RussiaTrainTicketEvent;
import org.brirelia.transport.fragments.AirPlaneBookingDetailsFragment;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TransportResultsFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Searches trains, flights and BlaBlaCar rides between two places and shows them in a
 * TransportResultsFragment. The extras name the places (and their codes, -1 when unknown), the
 * first and last day in ms, and optionally one train number ("train.number.date", from a scanned
 * ticket or a train of the trip plan) whose trains are then the only ones shown. The departure
 * station, looked up at tickets.ua and kept in the database, tells whether the trip starts in
 * Russia, where tickets are bought on the outside ticket site.
 */
public class TransportSearchResultsActivity extends BaseFragmentActivity {

    private static final String TAG = TransportSearchResultsActivity.class.getSimpleName();

    public static final String EXTRA_TRAIN_NUMBER = "train.number.date";
    public static final String EXTRA_QR_CODE = "train.qrcode";
    public static final String EXTRA_FROM_PLACE = "extra.from.place";
    public static final String EXTRA_TO_PLACE = "extra.to.place";
    public static final String EXTRA_START_DATE = "extra.start.date";
    public static final String EXTRA_END_DATE = "extra.end.date";
    public static final String EXTRA_FROM_CODE = "extra.from.code.place";
    public static final String EXTRA_TO_CODE = "extra.to.code.place";
    public static final String EXTRA_IS_TRIPPLAN = "is_tripplan";

    /**
     * The outside ticket site for trips that start in Russia.
     */
    private static final String OZON_TRAVEL_URL = "https://ozon.travel.example/";

    /**
     * Railway station codes of Russia start with these digits.
     */
    private static final String RUSSIAN_STATION_PREFIX = "20";

    /**
     * BlaBlaCar rides are read page by page, at most this many pages.
     */
    private static final int MAX_OFFER_PAGES = 5;

    /**
     * The results screen has five tabs; results are handed over once all of them exist.
     */
    private static final int RESULT_PAGES = 5;
    /**
     * 100 ms between tries and at most 50 retries, so a result waits about five seconds for the
     * tabs.
     */
    private static final long DELIVERY_RETRY_MS = 100;
    private static final int MAX_DELIVERY_ATTEMPTS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on every request by add, so onDestroy's cancelAll stops all of this screen's searches at
     * once.
     */
    private final Object requestTag = new Object();
    private RequestQueue requestQueue;
    /**
     * Fetched lazily by getHelper and released once in onDestroy; stays null if the station table
     * was never read.
     */
    private DatabaseHelper databaseHelper;

    private String from;
    private String to;
    private long fromCode;
    private long toCode;
    private long startDate;
    private long endDate;
    private String trainNumber;
    /**
     * Read from EXTRA_QR_CODE; it changes only the no-match case of filterByTrainNumber.
     */
    private boolean fromScannedTicket;
    private boolean searchStarted;
    /**
     * Stays false until setRegion runs, including when the station request fails.
     */
    private boolean isRussia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);

        Intent intent = getIntent();
        from = intent.getStringExtra(EXTRA_FROM_PLACE);
        to = intent.getStringExtra(EXTRA_TO_PLACE);
        // Codes default to -1 and dates to 0 when an extra is missing. The searches get these
        // values unchanged, and the outside-site link uses today for a 0 start.
        fromCode = intent.getLongExtra(EXTRA_FROM_CODE, -1);
        toCode = intent.getLongExtra(EXTRA_TO_CODE, -1);
        startDate = intent.getLongExtra(EXTRA_START_DATE, 0);
        endDate = intent.getLongExtra(EXTRA_END_DATE, 0);
        trainNumber = intent.getStringExtra(EXTRA_TRAIN_NUMBER);
        fromScannedTicket = intent.getBooleanExtra(EXTRA_QR_CODE, false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(nullToEmpty(from) + " - " + nullToEmpty(to));
        }

        // One queue per screen, stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        // After recreation the restored results fragment is reused; adding another would put a
        // second one on top.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_IS_TRIPPLAN, intent.getBooleanExtra(EXTRA_IS_TRIPPLAN, false));
            addFragment(TransportResultsFragment.newInstance(args), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every return from the background, so registration is checked to
        // avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Results do not survive a new instance of the screen, so each instance searches once.
        if (!searchStarted) {
            searchStarted = true;
            // The four jobs run in parallel and finish in any order; each reports on its own
            // through deliver.
            searchTrains();
            searchFlights();
            searchRides(1);
            resolveRegion();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending delivery retries and in-flight requests are dropped first, so no callback
        // reaches a destroyed screen. The helper release balances the single getHelper call.
        handler.removeCallbacksAndMessages(null);
        requestQueue.cancelAll(requestTag);
        requestQueue.stop();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * True when the trip starts in Russia; known once the departure station is found.
     */
    public boolean getIsRussia() {
        return isRussia;
    }

    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        switch (code) {
            // The same three detail screens as the search-form activity, opened over the results
            // with the Bundle they were sent; other codes are ignored.
            case 108:
                addFragment(TicketDetailsFragment.newInstance(data), true);
                break;
            case 109:
                addFragment(TripOfferFragment.newInstance(data), true);
                break;
            case 123:
                addFragment(AirPlaneBookingDetailsFragment.newInstance(data), true);
                break;
            default:
                break;
        }
    }

    /**
     * The buy button of a train sold outside the app.
     */
    public void onEventMainThread(RussiaTrainTicketEvent event) {
        // The event's content is not read. The link is always the rail search for this screen's
        // places and start day.
        openUrl(buildOzonUrl("rail"));
    }

    // ---------------------------------------------------------------- searches

    private void add(Request<?> request) {
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    private void searchTrains() {
        add(new SearchTrainsJSONRequest(from, to, fromCode, toCode, startDate, endDate,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A parse failure leaves trains null, so the fragment is told the same as
                        // after a network error.
                        List<Transport> trains = null;
                        try {
                            trains = GsonUtils.getGson(false).fromJson(response.toString(),
                                    new TypeToken<List<Transport>>() {
                                    }.getType());
                        } catch (JsonParseException e) {
                            Log.e(TAG, "trains not read : " + e);
                        }
                        final List<Transport> shown = filterByTrainNumber(trains);
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                fragment.updateTrains(shown, from, to, startDate);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "trains not loaded : " + error);
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                fragment.updateTrains(null, from, to, startDate);
                            }
                        });
                    }
                }));
    }

    /**
     * With a train number only the trains of that number are kept. When none has it, a scanned
     * ticket shows no train (the ticket is for that train only), any other search all trains.
     */
    private List<Transport> filterByTrainNumber(List<Transport> trains) {
        // Example: trainNumber "12A" over trains 12A and 14B keeps only 12A. Over 14B and 16C it
        // keeps both, or none for a scanned ticket. Numbers are compared trimmed and ignoring
        // case, and trains without a full number never match.
        if (trains == null || TextUtils.isEmpty(trainNumber)) {
            return trains;
        }
        List<Transport> matching = new ArrayList<Transport>();
        for (Transport train : trains) {
            if (train.getFullNumber() != null && trainNumber.trim().equalsIgnoreCase(train.getFullNumber().trim())) {
                matching.add(train);
            }
        }
        return matching.isEmpty() && !fromScannedTicket ? trains : matching;
    }

    private void searchFlights() {
        // The same class carries the search out and is the type that the answer is read into.
        AirplaneSearchRequest search = new AirplaneSearchRequest(from, to, fromCode, toCode, startDate, endDate);
        add(new JSONObjectRequest(RestUrls.AIRPLANE_SEARCH, search,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AirplaneSearchRequest result = null;
                        try {
                            result = GsonUtils.getGson(false).fromJson(response.toString(), AirplaneSearchRequest.class);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "flights not read : " + e);
                        }
                        final AirplaneSearchRequest flights = result;
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                // A parse failure reaches the fragment as the no-result state,
                                // like a network error.
                                if (flights == null) {
                                    fragment.showNoResultForAirPlaneRequest();
                                } else {
                                    fragment.updateAirPlane(flights, from, to, startDate, buildOzonUrl("flight"));
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "flights not loaded : " + error);
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                fragment.showNoResultForAirPlaneRequest();
                            }
                        });
                    }
                }));
    }

    /**
     * One page of BlaBlaCar rides: {"trips":[BlaBlaCarOfferTrip], "page": n, "pages": n}. The first
     * page is always shown (an empty one shows the no-results state); the next pages add their
     * rides.
     */
    private void searchRides(final int page) {
        // buildURL always gets a bundle, empty when the intent has no extras; only the page number
        // changes between calls.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        add(new TripOfferSearchJSONRequest(TripOfferSearchJSONRequest.buildURL(extras, page),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        final List<BlaBlaCarOfferTrip> rides = readRides(response);
                        int pages = response.optInt("pages", 1);
                        // Example: "pages" 3 shows pages 1, 2 and 3 and stops after page 3;
                        // "pages" 9 stops after page 5; a missing "pages" counts as 1. An empty
                        // page ends the chain early, and stopProgress runs only with the last
                        // page.
                        final boolean last = page >= pages || page >= MAX_OFFER_PAGES || rides.isEmpty();
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                if (page == 1 || !rides.isEmpty()) {
                                    fragment.updateOffers(rides);
                                }
                                if (last) {
                                    fragment.stopProgress();
                                }
                            }
                        });
                        // The next page is requested at once, without waiting for this page's
                        // delivery.
                        if (!last) {
                            searchRides(page + 1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "rides not loaded : " + error);
                        deliver(new ResultAction() {
                            @Override
                            public void run(TransportResultsFragment fragment) {
                                // A failed later page keeps the rides already shown and only ends
                                // the progress; a failed first page passes null.
                                if (page == 1) {
                                    fragment.updateOffers(null);
                                }
                                fragment.stopProgress();
                            }
                        });
                    }
                }));
    }

    /**
     * Always returns a list, empty when "trips" is missing or unreadable, so callers never get
     * null.
     */
    private static List<BlaBlaCarOfferTrip> readRides(JSONObject response) {
        List<BlaBlaCarOfferTrip> rides = new ArrayList<BlaBlaCarOfferTrip>();
        JSONArray trips = response.optJSONArray("trips");
        if (trips == null) {
            return rides;
        }
        try {
            List<BlaBlaCarOfferTrip> read = GsonUtils.getGson(false).fromJson(trips.toString(),
                    new TypeToken<List<BlaBlaCarOfferTrip>>() {
                    }.getType());
            if (read != null) {
                rides.addAll(read);
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "rides not read : " + e);
        }
        return rides;
    }

    // ---------------------------------------------------------------- region

    /**
     * Finds the departure station among the saved stations, else asks tickets.ua for it and saves
     * the stations of the answer.
     */
    private void resolveRegion() {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        // A station saved by an earlier search answers without a request. A database error reads
        // as no saved station and falls through to the request.
        Station saved = findStation(getStations(), from);
        if (saved != null) {
            setRegion(saved.getCode());
            return;
        }
        add(new StationsJSONRequest(from, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<Station> stations = readStations(response);
                // All returned stations are saved, not only the departure one, so later searches
                // from those places skip the request.
                saveStations(stations);
                Station station = findStation(stations, from);
                // Without an exact name match, the first station of the answer decides the region.
                // An empty answer gives null, which means not Russia.
                if (station == null && !stations.isEmpty()) {
                    station = stations.get(0);
                }
                setRegion(station != null ? station.getCode() : null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure setRegion is not called, so isRussia stays false and the fragment is
                // not told.
                Log.e(TAG, "station not found : " + error);
            }
        }));
    }

    /**
     * The answer holds the stations as "stations", at the top or inside "response".
     */
    private static List<Station> readStations(JSONObject response) {
        JSONArray array = response.optJSONArray("stations");
        if (array == null && response.optJSONObject("response") != null) {
            array = response.optJSONObject("response").optJSONArray("stations");
        }
        List<Station> stations = new ArrayList<Station>();
        if (array == null) {
            return stations;
        }
        try {
            List<Station> read = GsonUtils.getGson(false).fromJson(array.toString(),
                    new TypeToken<List<Station>>() {
                    }.getType());
            if (read != null) {
                for (Station station : read) {
                    // Stations without a code are dropped, since the region is read from the code.
                    if (station != null && station.getCode() != null) {
                        stations.add(station);
                    }
                }
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "stations not read : " + e);
        }
        return stations;
    }

    private static Station findStation(List<Station> stations, String name) {
        // The trimmed name is matched, ignoring case, against getNameEn, getNameRu and getNameUa
        // in that order; the first station that matches wins, and null names never match.
        String wanted = name.trim();
        for (Station station : stations) {
            if (wanted.equalsIgnoreCase(station.getNameEn()) || wanted.equalsIgnoreCase(station.getNameRu())
                    || wanted.equalsIgnoreCase(station.getNameUa())) {
                return station;
            }
        }
        return null;
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // ORMLite counts each getHelper call; caching the helper keeps it to one call,
            // matching the single releaseHelper in onDestroy.
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    private List<Station> getStations() {
        try {
            Dao<Station, String> dao = getHelper().getDao(Station.class);
            return dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "stations not read : " + e);
        }
        return new ArrayList<Station>();
    }

    private void saveStations(List<Station> stations) {
        try {
            Dao<Station, String> dao = getHelper().getDao(Station.class);
            for (Station station : stations) {
                // createOrUpdate updates a row with the same id instead of adding a second one. An
                // error stops the loop and leaves the earlier stations saved.
                dao.createOrUpdate(station);
            }
        } catch (SQLException e) {
            Log.e(TAG, "stations not saved : " + e);
        }
    }

    private void setRegion(String stationCode) {
        // Example: a code starting with "20" sets isRussia; any other code, or null, clears it. It
        // is set before the fragment is told, so getIsRussia already reflects this station when
        // the fragment acts on the calls.
        isRussia = stationCode != null && stationCode.startsWith(RUSSIAN_STATION_PREFIX);
        deliver(new ResultAction() {
            @Override
            public void run(TransportResultsFragment fragment) {
                fragment.buyOnOzonTravelTrain();
                fragment.buyOnOzonTravelAirPlane();
            }
        });
    }

    // ---------------------------------------------------------------- outside site

    /**
     * The outside site's search for this trip, e.g.
     * https://ozon.travel.example/rail/search/?from=Moscow&to=Kazan&date=2024-05-01
     */
    private String buildOzonUrl(String kind) {
        // kind becomes the path segment ("rail" or "flight" in this class). The places are
        // URL-encoded, so a space becomes "+".
        StringBuilder url = new StringBuilder(OZON_TRAVEL_URL).append(kind).append("/search/?");
        try {
            url.append("from=").append(URLEncoder.encode(nullToEmpty(from), "utf-8"));
            url.append("&to=").append(URLEncoder.encode(nullToEmpty(to), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
        // A missing start date (0) means today; the day is formatted in the device's default time
        // zone.
        long date = startDate > 0 ? startDate : System.currentTimeMillis();
        url.append("&date=").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        return url.toString();
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to open the link, the user sees a toast instead of a crash.
            Toast.makeText(this, R.string.can_t_parse_url, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- delivery

    private interface ResultAction {
        void run(TransportResultsFragment fragment);
    }

    /**
     * Hands a result to the results screen once its tabs exist (they are made with the first
     * layout); until then it is tried again shortly, for a few seconds at most. Nothing is handed
     * over after the screen closes.
     */
    private void deliver(ResultAction action) {
        // Every result starts at attempt 0, an immediate try.
        deliver(action, 0);
    }

    private void deliver(final ResultAction action, final int attempt) {
        // This check also ends a retry chain that outlives a closing screen.
        if (isFinishing()) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TransportResultsFragment.class.getName());
        // Ready means a fragment exists under its class name as tag and already has a view.
        boolean ready = fragment instanceof TransportResultsFragment && fragment.getView() != null;
        // The child fragment manager has no list until the pager adds its first page.
        List<Fragment> pages = ready ? fragment.getChildFragmentManager().getFragments() : null;
        // Example: with 5 tabs the action runs at once. With 3 tabs it retries every 100 ms; on
        // attempt 50 it runs anyway if the fragment is ready, and otherwise the result is dropped.
        if (ready && ((pages != null && pages.size() >= RESULT_PAGES) || attempt >= MAX_DELIVERY_ATTEMPTS)) {
            action.run((TransportResultsFragment) fragment);
            return;
        }
        if (attempt >= MAX_DELIVERY_ATTEMPTS) {
            Log.e(TAG, "results screen not ready, result dropped");
            return;
        }
        // Each retry is a new message on the main-thread handler, so onDestroy's
        // removeCallbacksAndMessages ends it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(action, attempt + 1);
            }
        }, DELIVERY_RETRY_MS);
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }
}
