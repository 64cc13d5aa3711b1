/*
 * Row mapping for one ticket order: initialize fills the fields from a Cursor, and
 * getContentValues turns them back into column values for an insert or update. The row id is the
 * id inherited from AbstractEntity, and all column names come from TicketDao.TABLE. Every field
 * except the payment URL is read and written unconditionally, so an update replaces all of them,
 * and toString lists every field except paymentUrl.
 */
package org.brirelia.tickets.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;

/**
 * A train ticket order kept in the tickets_orders table of wmf.db. Times are epoch milliseconds;
 * transactionStartTime marks when the purchase began, which limits how long it can be paid.
 * <p>
 * getContentValues reads through the getters, so a subclass that keeps its own copies of the
 * values stores those.
 */
public class TicketVO extends AbstractEntity<Long> {

    private long orderId;
    private String bookingId;
    private int status;
    /**
     * Kept in the TICKET_NUMBER column; initialize and getContentValues map the two names onto
     * each other.
     */
    private String trainNumber;
    private String departStation;
    private String arriveStation;
    private long departTime;
    private long arriveTime;
    private long transactionStartTime;
    /**
     * Only initialize sets this in this class, so a newly built TicketVO has a null URL and
     * getContentValues leaves the column out.
     */
    private String paymentUrl;

    /**
     * All of this class's own fields start at 0 or null until setters or initialize fill them.
     */
    public TicketVO() {
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getDepartStation() {
        return departStation;
    }

    public void setDepartStation(String departStation) {
        this.departStation = departStation;
    }

    public String getArriveStation() {
        return arriveStation;
    }

    public void setArriveStation(String arriveStation) {
        this.arriveStation = arriveStation;
    }

    public long getDepartTime() {
        return departTime;
    }

    public void setDepartTime(long departTime) {
        this.departTime = departTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public long getTransactionStartTime() {
        return transactionStartTime;
    }

    public void setTransactionStartTime(long transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    /**
     * _id is written only once the row id is known, so a new order gets its id from the database
     * and an update never touches it. The payment URL is written only when there is one, so an
     * update keeps a URL stored earlier.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put(TicketDao.TABLE._ID, id);
        }
        // Primitive fields are always written, so an order with no value stores 0, never SQL NULL.
        values.put(TicketDao.TABLE.ORDER_ID, getOrderId());
        // ContentValues stores a null String as SQL NULL, so an update overwrites these columns
        // with NULL when the field is unset.
        values.put(TicketDao.TABLE.BOOKING_ID, getBookingId());
        values.put(TicketDao.TABLE.STATUS, getStatus());
        values.put(TicketDao.TABLE.TICKET_NUMBER, getTrainNumber());
        values.put(TicketDao.TABLE.DEPART_STATION, getDepartStation());
        values.put(TicketDao.TABLE.ARRIVE_STATION, getArriveStation());
        values.put(TicketDao.TABLE.DEPART_TIME, getDepartTime());
        values.put(TicketDao.TABLE.ARRIVE_TIME, getArriveTime());
        values.put(TicketDao.TABLE.TRANSACTION_START_TIME, getTransactionStartTime());
        if (getPaymentUrl() != null) {
            values.put(TicketDao.TABLE.PAYMENT_URL, getPaymentUrl());
        }
        return values;
    }

    /**
     * Reads the row the cursor points to; it must carry every column of tickets_orders.
     */
    @Override
    public void initialize(Cursor theCursor) {
        // getColumnIndex gives -1 for an absent column, and reading index -1 fails, which is why
        // every column must be present.
        id = theCursor.getLong(theCursor.getColumnIndex(TicketDao.TABLE._ID));
        // On SQLite cursors a NULL in a numeric column reads back as 0, so unset numbers come back
        // as 0.
        orderId = theCursor.getLong(theCursor.getColumnIndex(TicketDao.TABLE.ORDER_ID));
        bookingId = theCursor.getString(theCursor.getColumnIndex(TicketDao.TABLE.BOOKING_ID));
        status = theCursor.getInt(theCursor.getColumnIndex(TicketDao.TABLE.STATUS));
        trainNumber = theCursor.getString(theCursor.getColumnIndex(TicketDao.TABLE.TICKET_NUMBER));
        departStation = theCursor.getString(theCursor.getColumnIndex(TicketDao.TABLE.DEPART_STATION));
        arriveStation = theCursor.getString(theCursor.getColumnIndex(TicketDao.TABLE.ARRIVE_STATION));
        departTime = theCursor.getLong(theCursor.getColumnIndex(TicketDao.TABLE.DEPART_TIME));
        arriveTime = theCursor.getLong(theCursor.getColumnIndex(TicketDao.TABLE.ARRIVE_TIME));
        transactionStartTime = theCursor.getLong(theCursor.getColumnIndex(TicketDao.TABLE.TRANSACTION_START_TIME));
        // A row stored without a URL gives null here, matching the optional write in
        // getContentValues.
        paymentUrl = theCursor.getString(theCursor.getColumnIndex(TicketDao.TABLE.PAYMENT_URL));
    }

    @Override
    public String toString() {
        return "TicketVO [id=" + id + ", orderId=" + orderId + ", bookingId=" + bookingId + ", status=" + status
                + ", trainNumber=" + trainNumber + ", departStation=" + departStation + ", arriveStation="
                + arriveStation + ", departTime=" + departTime + ", arriveTime=" + arriveTime
                + ", transactionStartTime=" + transactionStartTime + "]";
    }
}
