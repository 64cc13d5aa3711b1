/*
 * A long sort key for departure, arrival or time in road.
 */
package org.brirelia.transport.fragments;

public interface ITransportSortType {

    enum TransportSortType {
        DEPART,
        ARRIVE,
        TIMEINROAD
    }

    long getSortValue(TransportSortType type);

}
