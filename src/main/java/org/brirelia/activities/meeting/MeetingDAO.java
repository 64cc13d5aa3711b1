/*
 * The base AbstractEntityDAO is driven by the overrides: the database and table names, newInstance
 * for rows, the key columns, and a search condition with its arguments for id lookups. The range
 * queries, getMeetingById and the updates reuse that same request_id condition. Every outside
 * value is bound as a "?" argument. Updates open the facade, write, and always close it again.
 */
package org.brirelia.activities.meeting;

import android.content.ContentValues;

import java.util.Collections;
import java.util.List;

import org.quaderex.db.AbstractEntityDAO;
import org.quaderex.db.ILAPIDBFacade;

/**
 * DAO for the meeting table of wmf.db. Lookups by id match request_id; the row key _id holds the
 * same value (see MeetingVO.setRequestId). Meeting times are epoch seconds.
 */
public class MeetingDAO extends AbstractEntityDAO<MeetingVO, Long> {

    /**
     * Shared by the base lookups, getMeetingById and every update, so all of them match
     * request_id.
     */
    private static final String BY_REQUEST_ID = MeetingVO.DB.REQUEST_ID + " = ?";

    @Override
    protected String getSearchCondition() {
        return BY_REQUEST_ID;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        // theId must not be null, since it is turned into the single bound argument.
        return new String[]{
                theId.toString()
        };
    }

    @Override
    protected String getTableName() {
        return MeetingVO.DB.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected MeetingVO newInstance() {
        return new MeetingVO();
    }

    @Override
    protected String[] getKeyColumns() {
        // The key column is ID, while lookups match REQUEST_ID; both stay consistent only while
        // the two columns hold the same value.
        return new String[]{
                MeetingVO.DB.ID
        };
    }

    /**
     * Meetings the current user asked for, starting within [startDate, endDate], earliest first.
     */
    public List<MeetingVO> getOwnerMeetingList(long startDate, long endDate) {
        // IS_OWNER holds 1 for requests the user sent and 0 for requests received.
        return getMeetingsInRange(MeetingVO.DB.IS_OWNER + " = 1", startDate, endDate);
    }

    /**
     * Meetings the current user was invited to, starting within [startDate, endDate], earliest
     * first.
     */
    public List<MeetingVO> getMeetingList(long startDate, long endDate) {
        return getMeetingsInRange(MeetingVO.DB.IS_OWNER + " = 0", startDate, endDate);
    }

    /**
     * Accepted meetings of either side, the ones that take place, starting within
     * [startDate, endDate], earliest first.
     */
    public List<MeetingVO> getHoldingList(long startDate, long endDate) {
        // Only the user's own state is checked: a row with MY_STATUS 1 (DONE) counts whoever sent
        // it.
        return getMeetingsInRange(MeetingVO.DB.MY_STATUS + " = " + MeetingEnum.DONE.getKey(), startDate, endDate);
    }

    /**
     * Every stored meeting of the request id; empty when the id is null or unknown.
     */
    public List<MeetingVO> getMeetingById(String requestId) {
        if (requestId == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + BY_REQUEST_ID;
        // A list is returned because several rows may share one request_id.
        return getDataBySqlQuerySafe(sql, new String[]{requestId});
    }

    public void deleteMeetingByRequesId(long requestId) {
        deleteDataSafe(requestId);
    }

    /**
     * Stores the invitee's answer to the request: response 1 (accepted) makes the meeting DONE,
     * any other response INGNORE.
     */
    public void updateMeetingStatus(int requestId, int response) {
        // Only response 1 accepts: 0, 2 or any other value stores INGNORE, key 2.
        MeetingEnum status = response == 1 ? MeetingEnum.DONE : MeetingEnum.INGNORE;
        ContentValues values = new ContentValues();
        values.put(MeetingVO.DB.MY_STATUS, status.getKey());
        updateByRequestId(requestId, values);
    }

    /**
     * Whether the meeting's owner shares the location: 1 yes, 0 no.
     */
    public void updateMeetingOwnerGpsStatus(int requestId, int status) {
        ContentValues values = new ContentValues();
        values.put(MeetingVO.DB.OWNER_GEOLOCATION, status);
        updateByRequestId(requestId, values);
    }

    /**
     * Whether the invited user shares the location: 1 yes, 0 no.
     */
    public void updateMeetingInvitedStatus(int requestId, int status) {
        ContentValues values = new ContentValues();
        values.put(MeetingVO.DB.INVITED_GEOLOCATION, status);
        updateByRequestId(requestId, values);
    }

    private void updateByRequestId(int requestId, ContentValues values) {
        ILAPIDBFacade facade = getFacade();
        try {
            // open must come before update, and the finally block closes the facade even when the
            // update throws.
            facade.open();
            facade.update(getTableName(), BY_REQUEST_ID, new String[]{String.valueOf(requestId)}, values);
        } finally {
            facade.close();
        }
    }

    /**
     * condition is a fixed SQL condition without values from outside.
     */
    private List<MeetingVO> getMeetingsInRange(String condition, long startDate, long endDate) {
        // Both bounds are inclusive: for the range 1000 to 2000, a meeting starting at 2000 is
        // returned, one at 2001 is not.
        String sql = "SELECT * FROM " + getTableName()
                + " WHERE " + condition
                + " AND " + MeetingVO.DB.START_DATE + " >= ?"
                + " AND " + MeetingVO.DB.START_DATE + " <= ?"
                + " ORDER BY " + MeetingVO.DB.START_DATE + " ASC";
        return getDataBySqlQuerySafe(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
    }
}
