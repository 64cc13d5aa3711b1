/*
 * After a successful rating call, records the vote locally. A background thread bumps the
 * passenger's plus or minus count, writes the passenger through the passenger DAO, then refreshes
 * the ride from the ride DAO. The response body itself is not read.
 */
package org.brirelia.taxi.api;

import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;

public class RatingSuccessListener implements Response.Listener<JSONObject> {

    /**
     * Values accepted as the mark; any other mark leaves both counts unchanged, but the passenger
     * is still written.
     */
    public static int PLUS = 0;
    public static int MINUS = 1;

    private Passenger mPassenger;
    private TaxiRide mTaxiRide;
    private Dao<TaxiRide, Long> mDao;
    private DatabaseHelper mHelper;
    private int MARK; //0 - plus, 1 - minus

    public RatingSuccessListener(Passenger passenger, TaxiRide taxiRide, Dao<TaxiRide, Long> dao,
                                 DatabaseHelper databaseHelper, int mark) {
        mPassenger = passenger;
        MARK = mark;
        mTaxiRide = taxiRide;
        mDao = dao;
        mHelper = databaseHelper;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The database work runs off the calling thread, with one new thread per response. If
        // update throws SQLException the refresh is skipped, yet the in-memory count stays
        // incremented; e.g. mark PLUS with rankPlus 4 leaves 5 on the object either way.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Dao<Passenger, Integer> taxiPassengerDao;
                try {
                    taxiPassengerDao = mHelper.getTaxiPassengerDao();
                    if (MARK == PLUS) {
                        mPassenger.setRankPlus(mPassenger.getRankPlus() + 1);
                    } else if (MARK == MINUS) {
                        mPassenger.setRankMinus(mPassenger.getRankMinus() + 1);
                    }

                    taxiPassengerDao.update(mPassenger);
                    mDao.refresh(mTaxiRide);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
