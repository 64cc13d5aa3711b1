/*
 * Stores checkins in the checkins table of wmf.db, following the same pattern as the ticket DAO:
 * rows are looked up by checkin_id, and _id is the key column. saveOrUpdateSafe opens the facade
 * around saveOrUpdate. containsData, and the insert or update it chooses, run on the already open
 * facade.
 */
package org.brirelia.train;

import android.database.Cursor;

import org.quaderex.db.AbstractEntityDAO;
import org.quaderex.db.ILAPIDBFacade;
import org.brirelia.Checkin;
import org.brirelia.utils.L;

public class CheckinDao extends AbstractEntityDAO<Checkin, Long> {

    @Override
    protected String getTableName() {
        return "checkins";
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected Checkin newInstance() {
        return new Checkin();
    }

    @Override
    protected String getSearchCondition() {
        return TABLE.CHECKIN_ID + " = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        return new String[]{theId.toString()};
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[]{TABLE._ID};
    }

    /**
     * Closing in finally runs even when the save or update throws.
     */
    @Override
    public void saveOrUpdateSafe(Checkin theObj) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            saveOrUpdate(theObj);
        } finally {
            facade.close();
        }
    }

    @Override
    public void saveOrUpdate(Checkin theObj) {
        // containsData runs once here for the log and once more for the branch, so each call
        // queries the table twice.
        L.d("containsData : " + containsData(theObj));
        if (!containsData(theObj)) {
            saveData(theObj);
        } else {
            updateData(theObj);
        }

    }

    /**
     * Counts the rows with the same checkin_id, closing the cursor first. A count of zero leads
     * saveOrUpdate to insert.
     */
    @Override
    public boolean containsData(Checkin theObj) {
        ILAPIDBFacade facade = getFacade();
        Cursor cursor = facade.getAllRecords(getTableName(), null, TABLE.CHECKIN_ID + " = " + theObj.getCheckinId());
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

    public interface TABLE {
        String _ID = "_id";
        String CHECKIN_ID = "checkin_id";
    }

    /**
     * Returns an empty Checkin rather than null when no row matches. When several rows match, only
     * the first initializes the result.
     */
    public Checkin getCheckin(long checkinId) {
        Cursor cursor = null;
        Checkin result = new Checkin();
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            String selectCondition = TABLE.CHECKIN_ID + " = " + checkinId;
            cursor = facade.getAllRecords(getTableName(), null, selectCondition);
            if (cursor.moveToFirst()) {
                result.initialize(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            facade.close();
        }
        return result;
    }

}
