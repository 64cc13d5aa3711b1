/*
 * Loads the events that count as the user's own from the local database in the background. Which
 * rows qualify depends on the app flavor: flavor type 4 selects events by company id, and any
 * other type selects rows whose is_my column is true. A SQLException is printed and leaves the
 * returned list empty.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.AppContract;

public class MyEventLoader extends AsyncTaskLoader {

    public static final int ID = 1057;

    public MyEventLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        List<Event> eventList = new ArrayList<Event>();

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {

            // Flavor type 4 filters by "company_id", compared against the app's company ids, not
            // against "is_my".
            if(4 == AppContract.getOneAppFlavorType(getContext()).intValue()){

                // Company ids arrive as strings, and each is trimmed before Integer.valueOf, so "
                // 12" parses to 12. A non-numeric entry throws NumberFormatException, which the
                // SQLException handler does not catch.
                List<Integer> companyIds = new ArrayList<Integer>();
                for (String companyId : AppContract.getOneAppFlavorCompanyId(getContext())) {
                    companyIds.add(Integer.valueOf(companyId.trim()));
                }
                eventList.addAll(databaseHelper.getDao(Event.class).queryBuilder().where().in("company_id", companyIds).query());

            } else {
                eventList.addAll(databaseHelper.getDao(Event.class).queryBuilder().where().eq("is_my", true).query());

            }

                   } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }
}
