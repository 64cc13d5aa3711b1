/*
 * Gson-mapped coupon record (event, count, discount, date) that also enters ticket lists through
 * ITickets as a COUPON entry; its ticket id and action time are returned as 0.
 */
package org.brirelia.payment.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.brirelia.activities.event.api.ETickets;
import org.brirelia.activities.event.api.ITickets;

public class Coupon implements Serializable, ITickets {
@SerializedName("id") @Expose(serialize = false)
private int id;
@SerializedName("event_id") @Expose(serialize = false)
private long event_id;
@SerializedName("count") @Expose(serialize = false)
private int count;
@SerializedName("discount") @Expose(serialize = false)
private int discount;
@SerializedName("date") @Expose(serialize = false)
private String date;

public Coupon(){
}

@Override
public long getTicketId() {
    return 0;
}

@Override
public ETickets getActivityType() {
    return ETickets.COUPON;
}

@Override
public long getActionTime() {
    return 0;
}
}
