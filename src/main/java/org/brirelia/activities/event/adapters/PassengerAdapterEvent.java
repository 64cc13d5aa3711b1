/*
 * Adds no behaviour: the constructor only passes the context and list to PassengerAdapter, so rows
 * and holders work exactly as they do there.
 */
package org.brirelia.activities.event.adapters;

import android.content.Context;

import java.util.List;

import org.brirelia.domain.Passenger;
import org.brirelia.event.PassengerAdapter;

/**
 * The checked-in people of an event. The rows, and the Holder whose needInflate flag makes a
 * removed row be inflated afresh, are those of org.brirelia.event.PassengerAdapter.
 */
public class PassengerAdapterEvent extends PassengerAdapter {

    public PassengerAdapterEvent(Context context, List<Passenger> items) {
        super(context, items);
    }
}
