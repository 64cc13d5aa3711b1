/*
 * Callback for adding a check-in tied to a flight, or deleting one.
 */
package org.brirelia.transport.fragments;

import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Flight;

public interface IAirPlaneCheckin {

    void checkin(AirPlaneCheckin result, Flight flight);

    void deleteCheckin(AirPlaneCheckin result);
}
