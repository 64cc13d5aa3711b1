/*
 * Volley success listener that writes the show-location flag to the local passenger table once the
 * server accepts a request. It builds one ORMLite update of the show_location column, limited to
 * rows whose id equals the given passenger id, so the stored value matches what was sent.
 */
package org.brirelia.taxi.volley_listeners;

import android.content.Context;

import com.android.volley.Response;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.taxi.entity.Passenger;

public class SetTrackingLocationSuccessResponse implements Response.Listener<JSONObject> {
    private int passengerId;
    private Context context;
    private short isShowLocation;

    public SetTrackingLocationSuccessResponse(int passengerId, Context context,
                                              short isShowLocation) {
        this.passengerId = passengerId;
        this.context = context;
        this.isShowLocation = isShowLocation;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {
            // The helper comes from OpenHelperManager for the context passed to the constructor,
            // and an SQLException during the lookup or the update ends the method without further
            // work.
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Passenger, Integer> passengerDAO = databaseHelper.getTaxiPassengerDao();
            UpdateBuilder<Passenger, Integer> statementBuilder = passengerDAO.updateBuilder();

            Where<Passenger, Integer> where = statementBuilder.where();

            where.eq("id", passengerId);

            statementBuilder.updateColumnValue("show_location", isShowLocation);

            statementBuilder.update();

        } catch (SQLException e) {
        }

    }
}
