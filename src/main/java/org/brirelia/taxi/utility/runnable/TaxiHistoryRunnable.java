/*
 * Parses a JSON response of taxi rides, writes them to the local database through ORMLite DAOs,
 * and shows the stored rides in the history list. run() parses first; if that fails, it only stops
 * the swipe refresh indicator. Otherwise saveTaxiRidesToDB creates or replaces each ride with its
 * coordinates, city and passengers. The rides it returns are sorted with status 1 first and newest
 * first. Then the adapter update and the end of refreshing are posted through the handler. The
 * rides are kept in a field so the posted Runnable reads the final list.
 */
package org.brirelia.taxi.utility.runnable;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.google.common.collect.ComparisonChain;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.taxi.adapter.TaxiHistoryListAdapter;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.json.AllTaxiGroupDeserializer;
import org.brirelia.taxi.utility.AllGroupResponse;

public class TaxiHistoryRunnable implements Runnable {

    /**
     * The is_save value of a stored ride that keeps saveTaxiRidesToDB from writing the incoming
     * copy of that ride.
     */
    private int DONT_SAVE = 1;
    private Context mContext;
    private Handler mHandler;
    private TaxiHistoryListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JSONObject mResponse;
    private Collection<TaxiRide> taxiRides;

    // Rides with status 1 come first
    Comparator byState = new Comparator<TaxiRide>() {

        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            // Two rides that both have status 1, or both do not, give 0, leaving the order to
            // byTime in getComparatorDesc.
            return lhs.getStatus() == 1 && rhs.getStatus() != 1 ? -1 :
                    lhs.getStatus() != 1 && rhs.getStatus() == 1 ? 1 : 0;
        }
    };

    // Newest rides first
    Comparator byTime = new Comparator<TaxiRide>() {
        @Override
        public int compare(TaxiRide lhs, TaxiRide rhs) {
            // Larger getTime values sort earlier; e.g. times 200 and 100 give -1, putting 200
            // first.
            return lhs.getTime() > rhs.getTime() ? -1 :
                    lhs.getTime() < rhs.getTime() ? 1 : 0;

        }
    };

    public TaxiHistoryRunnable(Context context, JSONObject response, Handler uiHandler,
                               TaxiHistoryListAdapter adapter, SwipeRefreshLayout swipeRefreshLayout) {
        mContext = context;
        mResponse = response;
        mHandler = uiHandler;
        mAdapter = adapter;
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void run() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AllGroupResponse.class, new AllTaxiGroupDeserializer(mContext));
        Gson gson = gsonBuilder.create();
        AllGroupResponse allResponse = null;
        try {
            // Any exception thrown while parsing is logged here and leaves allResponse null.
            allResponse = gson.fromJson(mResponse.toString(), AllGroupResponse.class);
        } catch (Exception e) {
            Log.e("AllGroupResponse", "AllGroupResponse: " + e);
        }
        // If parsing failed above, allResponse is still null here, so only the refresh indicator is stopped.
        if (allResponse == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            return;
        }
        taxiRides = allResponse.getTaxiRides();
        try {
            // If saving throws, this assignment never happens, so taxiRides keeps the parsed
            // rides, unsorted, and those are still shown.
            taxiRides = saveTaxiRidesToDB(taxiRides);
            try {
                Collections.sort((List) taxiRides, getComparatorDesc());
            } catch (IllegalArgumentException e) {
                // If the sort throws, the rides are shown in whatever order the list holds.
                Log.e(TaxiHistoryRunnable.class.getSimpleName(), e.toString());
            }
        } catch (SQLException e) {
            Log.e(TaxiHistoryRunnable.class.getSimpleName(), "Error write in the database");
        }
        // Posted whenever parsing succeeded, including after a database error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();
                mAdapter.addAll(taxiRides);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Writes each ride with its coordinates, city and passengers. It returns the rides it stored:
     * the new ones and the replaced ones, but not those the user deleted (is_save 1).
     */
    private Collection<TaxiRide> saveTaxiRidesToDB(Collection<TaxiRide> taxiRides) throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        Dao<Passenger, Integer> passengerDao = helper.getTaxiPassengerDao();
        Dao<TaxiRide, Long> rideDao = helper.getTaxiRideDao();
        Dao<Coordinates, Long> coordinatesDao = helper.getCoordinatesDao();
        Dao<RideCity, Long> cityDao = helper.getCityDao();
        Collection<TaxiRide> dontDelitedRides = new ArrayList<>();
        for (TaxiRide ride : taxiRides) {
            Coordinates coordinates = ride.getCoordinates();
            RideCity city = ride.getCity();
            // An existing city row with this ride's id is removed first, so the city created later
            // does not clash with it.
            if (cityDao.idExists(city.getRideId()))
                cityDao.delete(city);
            ArrayList<Passenger> passengers = (ArrayList<Passenger>) ride.getPassengers();
            // A ride id already in the table takes the replace path; a new id goes to the create
            // branch below.
            if (rideDao.idExists(ride.getId())) {
                QueryBuilder<TaxiRide, Long> queryBuilder = rideDao.queryBuilder();
                Where<TaxiRide, Long> where = queryBuilder.where();
                where.eq("id", ride.getId());
                PreparedQuery<TaxiRide> query = queryBuilder.prepare();
                List<TaxiRide> rideList = rideDao.query(query);
                if (!rideList.isEmpty()) {
                    TaxiRide oldRide = rideList.get(0);

                    try {
                        // When the stored ride is flagged DONT_SAVE, it stays and the incoming
                        // ride is not written. Its old coordinates and passengers are still
                        // deleted below, and the ride is left out of the result.
                        if (oldRide.getIsSave() != DONT_SAVE)
                            rideDao.delete(oldRide);
                        coordinatesDao.delete(oldRide.getCoordinates());
                        // Keep the locally stored passenger flags before replacing the passengers
                        for (Passenger passenger : oldRide.getPassengers()) {
                            for (Passenger pas : passengers) {
                                // Passengers are matched by passenger id, and each stored
                                // passenger's rating and show-location flags are copied onto the
                                // incoming one; e.g. if passenger 7 was already rated locally, the
                                // new passenger 7 stays rated.
                                if (passenger.getPassengerId().equals(pas.getPassengerId())) {
                                    pas.setIsRating(passenger.isRating());
                                    pas.setShowLocation(passenger.getShowLocation());
                                }
                            }
                            passengerDao.delete(passenger);
                        }
                        // The ride-info-sent flag is carried over from the stored ride in the same
                        // way.
                        ride.setIsRideInfoSend(oldRide.getIsRideInfoSend());
                        if (oldRide.getIsSave() != DONT_SAVE) {
                            rideDao.create(ride);
                            coordinatesDao.create(coordinates);
                            city.setTaxiRide(ride);
                            cityDao.create(city);
                            dontDelitedRides.add(ride);
                            // Gives the ride an empty foreign passengers collection before each
                            // passenger is created with its link back to this ride.
                            rideDao.assignEmptyForeignCollection(ride, "passengers");
                            for (Passenger passenger : passengers) {
                                passenger.setTaxiRide(ride);
                                passengerDao.create(passenger);
                            }
                        }
                    } catch (SQLException e) {
                        // A database error while replacing one ride is logged and the loop goes on
                        // to the next ride; this ride is not added to the result.
                        Log.e("SQLException", e.toString());
                    }
                }
            } else {
                // Errors in this branch are not caught here, so one leaves the method and ends the
                // save for all remaining rides.
                rideDao.create(ride);
                coordinatesDao.create(coordinates);
                city.setTaxiRide(ride);
                cityDao.create(city);
                dontDelitedRides.add(ride);
                rideDao.assignEmptyForeignCollection(ride, "passengers");
                for (Passenger passenger : passengers) {
                    passenger.setTaxiRide(ride);
                    // New rides save passengers with createOrUpdate, so a passenger id already in
                    // the table is updated instead of inserted.
                    passengerDao.createOrUpdate(passenger);
                }
            }
        }
        // Holds only the rides written in this call; rides on the DONT_SAVE path or ones whose
        // replacement failed are not in it.
        return dontDelitedRides;
    }

    public Comparator<TaxiRide> getComparatorDesc() {
        return new Comparator<TaxiRide>() {

            @Override
            public int compare(TaxiRide lhs, TaxiRide rhs) {
                // byState decides first and byTime only breaks ties; e.g. a status-1 ride at time
                // 100 comes before a status-0 ride at time 200, and two status-0 rides at 100 and
                // 200 put 200 first.
                return ComparisonChain.start().compare(lhs, rhs, byState)
                        .compare(lhs, rhs, byTime).result();
            }
        };
    }

}
