/*
 * Reads every Checkin row through the ORMLite DAO of DatabaseHelper, sorted by
 * depart_time_passenger in descending order, and hands the list to onResult. If the query throws
 * SQLException, the trace is printed and onResult is not called at all.
 */
package org.brirelia.train;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.model.Task;
import org.brirelia.transport.api.entities.Checkin;

public abstract class LoadCheckinTrainTask extends Task<List<Checkin>> {

    private Context context;

    public LoadCheckinTrainTask(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        try {
            onResult(getHelper().getDao(Checkin.class).queryBuilder().orderBy("depart_time_passenger", false).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call asks OpenHelperManager for the helper bound to the stored context.
     */
    private DatabaseHelper getHelper(){
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
