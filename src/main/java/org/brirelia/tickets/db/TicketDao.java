/*
 * Stores ticket orders in the tickets_orders table of wmf.db, on top of the generic
 * AbstractEntityDAO. Rows are found and updated by order_id, while _id is declared as the key
 * column. The *Safe methods open the facade, do their work and close it in finally. saveOrUpdate,
 * updateData and containsData use the facade without opening it, so they rely on a caller such as
 * saveOrUpdateSafe to open it first.
 */
package org.brirelia.tickets.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntityDAO;
import org.quaderex.db.AvailableSpaceHandler;
import org.quaderex.db.ILAPIDBFacade;
import org.brirelia.utils.L;

public class TicketDao extends AbstractEntityDAO<TicketVO, Long> {

    @Override
    protected String getTableName() {
        return "tickets_orders";
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected TicketVO newInstance() {
        return new TicketVO();
    }

    /**
     * The placeholder is filled by getSearchConditionArguments with the id's decimal text, so 42L
     * becomes "42".
     */
    @Override
    protected String getSearchCondition() {
        return TABLE.ORDER_ID + " = ?";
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
     * Closing in finally runs even when the insert or update throws.
     */
    @Override
    public void saveOrUpdateSafe(TicketVO theObj) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            saveOrUpdate(theObj);
        } finally {
            facade.close();
        }
    }

    @Override
    public void saveOrUpdate(TicketVO theObj) {
        if (!containsData(theObj)) {
            saveData(theObj);
        } else {
            updateData(theObj);
        }
    }

    /**
     * A null object throws IllegalArgumentException. When under 3 MB of external space is free, it
     * writes nothing and returns -1. Otherwise it updates every row whose order_id matches and
     * returns the facade's result.
     */
    @Override
    protected int updateData(TicketVO theObj) {
        if (theObj == null)
            throw new IllegalArgumentException("Object can't be null");

        ContentValues values = theObj.getContentValues();

        ILAPIDBFacade facade = getFacade();
        if (AvailableSpaceHandler.getExternalAvailableSpaceInMB() < 3) {
            L.e("Storoge space empty");
            return -1;
        } else {
            // The order id is concatenated straight into the clause rather than bound as an
            // argument.
            String whereClause = TABLE.ORDER_ID + " = " + theObj.getOrderId();
            return facade.update(getTableName(), whereClause, values);
        }
    }

    /**
     * Counts the rows with a matching order_id and closes the cursor before returning. Any count
     * above zero means the row exists.
     */
    @Override
    public boolean containsData(TicketVO theObj) {
        ILAPIDBFacade facade = getFacade();
        Cursor cursor = facade.getAllRecords(getTableName(), null, TABLE.ORDER_ID + " = " + theObj.getOrderId());
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

    /**
     * TICKET_NUMBER names the "train_numer" column, and saveTicketSafe fills it from
     * getTrainNumber.
     */
    public interface TABLE {
        String _ID = "_id";
        String ARRIVE_STATION = "arrive_station";
        String ARRIVE_TIME = "arrive_time";
        String BOOKING_ID = "booking_id";
        String DEPART_STATION = "depart_station";
        String DEPART_TIME = "depart_time";
        String ORDER_ID = "order_id";
        String PAYMENT_URL = "payment_url";
        String STATUS = "status";
        String TICKET_NUMBER = "train_numer";
        String TRANSACTION_START_TIME = "transaction_start_time";
    }

    /**
     * Always returns a TicketVO. When no row matches, it is a fresh, uninitialized instance rather
     * than null. When several rows match, only the first one is read.
     */
    public TicketVO getTicket(long orderId) {
        Cursor cursor = null;
        TicketVO result = new TicketVO();
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            String selectCondition = TABLE.ORDER_ID + " = " + orderId;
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

    /**
     * Changes only the payment_url column of the rows with this order id and returns the facade's
     * update result.
     */
    public int updateOrderUrlSafe(long order_id, String paymentUrl) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            String whereClause = TABLE.ORDER_ID + " = " + order_id;
            ContentValues values = new ContentValues();
            values.put(TABLE.PAYMENT_URL, paymentUrl);
            return facade.update(getTableName(), whereClause, values);
        } finally {
            facade.close();
        }
    }

    /**
     * Always inserts and never checks containsData first. It writes the nine listed columns and
     * leaves _id and payment_url unset.
     */
    public long saveTicketSafe(TicketVO ticketVO) {
        ILAPIDBFacade facade = getFacade();
        try {
            facade.open();
            ContentValues cv = new ContentValues();
            cv.put(TABLE.ARRIVE_STATION, ticketVO.getArriveStation());
            cv.put(TABLE.ARRIVE_TIME, ticketVO.getArriveTime());
            cv.put(TABLE.BOOKING_ID, ticketVO.getBookingId());
            cv.put(TABLE.DEPART_STATION, ticketVO.getDepartStation());
            cv.put(TABLE.DEPART_TIME, ticketVO.getDepartTime());
            cv.put(TABLE.ORDER_ID, ticketVO.getOrderId());
            cv.put(TABLE.STATUS, ticketVO.getStatus());
            cv.put(TABLE.TICKET_NUMBER, ticketVO.getTrainNumber());
            cv.put(TABLE.TRANSACTION_START_TIME, ticketVO.getTransactionStartTime());

            return facade.save(getTableName(), cv);
        } finally {
            facade.close();
        }
    }

}
