/*
 * Reports whether an item is a train or airplane one.
 */
package org.brirelia.transport.fragments;

public interface ITransportType {

    enum TransportType {
        TRAIN,
        AIRPLANE,
    }

    TransportType getTransportType();
}
