/*
 * Reads and writes the city search history table through a database facade, on top of a generic
 * entity DAO that supplies saving and key lookup. Each public method opens the facade, runs its
 * query or save, and then closes the cursor and the facade in a finally block, so the connection
 * is closed even when a query throws. History rows come back as value objects, while the frequency
 * queries return one city with its count.
 */
package org.brirelia.useractivity.citysearch;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.AbstractEntityDAO;
import org.quaderex.db.ILAPIDBFacade;

public class CitySearchDao extends AbstractEntityDAO<CitySearchVO, Long> {

    private static final String TAG = CitySearchDao.class.getName();

    @Override
    protected String getSearchCondition() {
        // Single-row lookup is by the _id column, with the id bound as the one argument that
        // getSearchConditionArguments returns.
        return CitySearchVO.DB.ID + " = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {        return new String[]{theId.toString()};
    }

    @Override
    protected String getTableName() {
        return CitySearchVO.DB.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected CitySearchVO newInstance() {
        return new CitySearchVO();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[] { CitySearchVO.DB.ID};
    }

    public List<CitySearchVO> getHistory(int type) {
        List<CitySearchVO> result = new ArrayList<>();
        Cursor cursor = null;
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            // The int type is written straight into the clause; for example, 1 yields "type = 1".
            String whereClause = CitySearchVO.DB.TYPE + " = " + type;
            cursor = facade.getAllRecords(CitySearchVO.DB.TABLE_NAME, null, whereClause);

            // Each matching row becomes one value object, in cursor order; an empty result leaves
            // the list empty.
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                CitySearchVO obj = new CitySearchVO();
                obj.initialize(cursor);
                result.add(obj);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            facade.close();
        }
        return result;
    }

    public CitySearch getCityFrom(int type) {
        return getCity(type, CitySearchVO.DB.CITY_FROM);
    }

    public CitySearch getCityTo(int type) {
        return getCity(type, CitySearchVO.DB.CITY_TO);
    }

    private CitySearch getCity(int type, String rowName) {
        CitySearch result = new CitySearch();
        Cursor cursor = null;
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            // Groups rows by the requested column and keeps only the largest group; for example,
            // rows Paris, Paris, Rome give Paris with 2.
            String query = "SELECT " + rowName + ", COUNT(city_from) AS occurrences " +
                    "FROM search_cities_history " +
                    "WHERE type = " + type + " " +
                    "GROUP BY " + rowName + " " +
                    "ORDER BY occurrences DESC LIMIT    1;";
            cursor = facade.query(query, null);
            // LIMIT 1 means this loop runs at most once; with no matching rows the returned object
            // keeps a null city and zero occurrences.
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                int indexCity = cursor.getColumnIndex(rowName);
                int indexOccurences = cursor.getColumnIndex("occurrences");
                result.setCity(cursor.getString(indexCity));
                result.setOccurences(cursor.getInt(indexOccurences));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            facade.close();
        }
        return result;
    }

    public void saveSafe(CitySearchVO theObj) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            // saveData runs while the facade is open, and the finally block closes the facade even
            // if the save throws.
            long savedId = saveData(theObj);
            Log.e(TAG, "savedId : " + savedId);
        } finally {
            facade.close();
        }
    }
}
