/*
 * Train ticket model that extends TicketVO with in-memory fields for type, seat, passenger, route,
 * times, price, booking state and seat list. The setters for train number, booking id, stations
 * and times pass the value to TicketVO and also keep a local copy, and the matching overridden
 * getters read only the local copy. Those values therefore stay in step only when they are set
 * through this class, because a value stored on TicketVO alone is not returned by these getters.
 */
package org.brirelia.tickets;

import java.util.ArrayList;

import org.brirelia.people.User;
import org.brirelia.tickets.db.TicketVO;
import org.brirelia.train.Train;

public class Ticket extends TicketVO {

    public static enum TicketType {
        KEY_1,
        KEY_2,
        KEY_3,
        KEY_4,
        KEY_5,
        KEY_11,
        KEY_12,
        KEY_13,
        KEY_14,
        KEY_15
    }

    /**
     * Records whether the ticket was issued as a general or an electronic operation, and
     * getOperationType reads it back.
     */
    public static enum OperationType {
        GENERAL,
        ELECTRONIC
    }

    public static enum TicketStatus {
        KEY_0,
        KEY_1,
        KEY_3,
        KEY_4,
        KEY_7,
        KEY_8,
        KEY_10
    }

    private TicketType mType;
    private String     mNumber; //a train number
    private String     mSeat;
    private User       mUser;
    private int        mVehicleNumber;
    private long       mDepartTime;
    private long       mArriveTime;
    private String     mDepartStation;
    private String     mArriveStation;
    private String     mBookingId;
    /**
     * Created empty in the constructor, so getSeats returns null only if setSeats was given null.
     */
    private ArrayList<Integer> mSeats;
    private Train.VehicleClassEnum mVehicleClass;
    private TicketStatus       mStatus;
    private OperationType mOperationType;
    private long mExpirationTime;
    private String mFrom;
    private String mTo;

    private String mOrderId;
    private String mCurrency;
    private String mCost;
    /**
     * False for a new ticket, and bookTicket both sets and clears it.
     */
    private boolean            mIsBooked = false;

    public Ticket() {
        super();
        mSeats = new ArrayList<Integer>();
    }

    /**
     * Sets a ticket type
     * @param type - see {@link TicketType}
     */
    public void setType(TicketType type) {
        mType = type;
    }
    /**
     * Returns a type of ticket
     * @return Ticket type {@link TicketType}
     */
    public TicketType getType() {
        return mType;
    }
    /**
     * Sets a position of a user
     * @param number A number of a place in current vehicle
     */
    public void setSeat(String number) {
        mSeat = number;
    }
    /**
     * Returns a user position
     * @return a seat number
     */
    public String getSeat() {
        return mSeat;
    }
    /**
     * Sets a user
     * @see User
     * @param user A passenger
     */
    public void setUser(User user) {
        mUser = user;
    }
    /**
     * Returns a passenger
     */
    public User getUser() {
        return mUser;
    }
    /**
     * Sets a train number
     * @param number A train number
     */
    @Override
    public void setTrainNumber(String number) {
        // The value goes to TicketVO as well as to mNumber, while getTrainNumber below reads only
        // mNumber.
        super.setTrainNumber(number);
        mNumber = number;
    }
    /**
     * Returns a train number as String
     * @return Train Number
     */
    @Override
    public String getTrainNumber() {
        return mNumber;
    }

    public void setFrom(String from){
        mFrom = from;
    }

    public String getFrom(){
        return mFrom;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public String getTo() {
        return mTo;
    }

    public void setOrderId(String orderId){
        mOrderId = orderId;
    }

    /**
     * Returns the id stored by setOrderId, or null if it was never set.
     */
    public String getOrderIdAsString(){
        return mOrderId;
    }

    public void setCurrency(String currency){
        mCurrency = currency;
    }

    public String getCurrency(){
        return mCurrency;
    }

    public void setCost(String cost){
        mCost = cost;
    }

    public String getCost(){
        return mCost;
    }

    public void setOperationType(OperationType type){
        mOperationType = type;
    }

    public OperationType getOperationType(){
        return mOperationType;
    }

    /**
     * Stores the expiration moment as a long and returns it unchanged; the class never compares it
     * with the current time.
     */
    public void setExperationTime(long time){
        mExpirationTime = time;
    }

    public long getExperationTime(){
        return mExpirationTime;
    }

    /**
     * Clears the list held so far before replacing the reference, so a list passed in an earlier
     * call, or one obtained from getSeats, is emptied; the new list is kept by reference, not
     * copied.
     */
    public void setSeats(ArrayList<Integer> seats){
        mSeats.clear();
        mSeats = seats;
    }

    /**
     * Returns the live list, so changes the caller makes are seen by this ticket.
     */
    public ArrayList<Integer> getSeats(){
        return mSeats;
    }

    @Override
    public void setBookingId(String bookingId){
        // Like the other overridden setters, this one gives the id to TicketVO and keeps its own
        // copy for getBookingIdAsString.
        super.setBookingId(bookingId);
        mBookingId = bookingId;
    }

    public String getBookingIdAsString(){
        return mBookingId;
    }

    public void setStatus(TicketStatus status){
        mStatus = status;
    }

    public TicketStatus getStatusAsEnum(){
        return mStatus;
    }

    @Override
    public void setDepartStation(String departStation) {
        super.setDepartStation(departStation);
        mDepartStation = departStation;
    }

    @Override
    public String getDepartStation() {
        return mDepartStation;
    }

    @Override
    public void setArriveStation(String arriveStation) {
        super.setArriveStation(arriveStation);
        mArriveStation = arriveStation;
    }

    @Override
    public String getArriveStation() {
        return mArriveStation;
    }

    /**
     * Stored both here and in TicketVO, while getDepartTime reads only the local value.
     */
    @Override
    public void setDepartTime(long departTime){
        super.setDepartTime(departTime);
        mDepartTime = departTime;
    }

    @Override
    public long getDepartTime(){
        return mDepartTime;
    }

    @Override
    public void setArriveTime(long arriveTime){
        super.setArriveTime(arriveTime);
        mArriveTime = arriveTime;
    }

    @Override
    public long getArriveTime(){
        return mArriveTime;
    }

    public void setVehicleNumber(int num){
        mVehicleNumber = num;
    }

    public int getVehicleNumber(){
        return mVehicleNumber;
    }

    public void setVehicleClass(Train.VehicleClassEnum vehicleClass){
        mVehicleClass = vehicleClass;
    }

    public Train.VehicleClassEnum getVehicleClass(){
        return mVehicleClass;
    }

    public boolean isBooked(){
        return mIsBooked;
    }

    /**
     * Passing false marks the ticket as not booked again.
     */
    public void bookTicket(boolean book){
        mIsBooked = book;
    }

}
