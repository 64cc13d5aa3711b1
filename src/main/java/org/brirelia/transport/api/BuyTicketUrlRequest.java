/*
 * Wraps an order id for Gson, which writes it under the key order_id.
 */
package org.brirelia.transport.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyTicketUrlRequest {
    @Expose(serialize = true)
    @SerializedName("order_id")
    private int orderId;

    public BuyTicketUrlRequest(int orderId){
        this.orderId = orderId;
    }
}
