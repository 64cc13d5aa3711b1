/*
 * Background loader that fills a query object with the categories flagged as checked. The
 * constructor takes the QueryEventsCategory from the argument Bundle under
 * EVENTS_CATEGORY_QUERY_TAG. loadInBackground reads the Category rows whose "checked" column is
 * true, stores them on that same object and returns it as the result.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.async.query.QueryEventsCategory;

public class EventsCategoryLoader extends AsyncTaskLoader {

    public static final int ID = 126289799;
    public static final String EVENTS_CATEGORY_QUERY_TAG = "EVENTS_CATEGORY_QUERY_TAG";

    private QueryEventsCategory queryEventsCategory;

    public EventsCategoryLoader(Context context, Bundle args) {
        super(context);

        if (args.containsKey(EVENTS_CATEGORY_QUERY_TAG)) {
            queryEventsCategory = (QueryEventsCategory) args.getSerializable(EVENTS_CATEGORY_QUERY_TAG);
        }

    }

    @Override
    public Object loadInBackground() {
        List<Category> categoryList = new ArrayList<Category>();

        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        try {

            // Only rows with checked = true are kept. On SQLException the list stays empty, and
            // the query object still receives that empty category list.
            categoryList.addAll(databaseHelper.getDao(Category.class).queryForEq("checked", true));


        } catch (SQLException e) {
            e.printStackTrace();
        }

        queryEventsCategory.setCategoryList(categoryList);
        return queryEventsCategory;
    }
}
